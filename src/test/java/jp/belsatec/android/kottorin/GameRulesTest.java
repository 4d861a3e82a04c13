/*
 * Checks the scoring rules of KotorinGameModel.checkMatrix on boards laid by hand inside a running
 * game. Each test writes kinds straight into the model's matrix, calls checkMatrix once, and reads
 * the points it added and the sounds the pool played. setUp has to start a real game first,
 * because checkMatrix works on the board and state that startGame leaves. Chain state carries from
 * one check to the next unless a board with a move is checked in between.
 */
package jp.belsatec.android.kottorin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

import jp.belsatec.android.kottorin.models.KotoriKind;
import jp.belsatec.android.kottorin.models.KotoriModel;
import jp.belsatec.android.kottorin.models.KotorinGameModel;

/** The board's rules: lines, their bonuses, chains, a board with no move, and swaps that make no line. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
    private ActivityController<MainActivity> mMain;
    private KotorinGameModel mModel;
    private ShadowSoundPool mSounds;

    @Before
    public void setUp() throws Exception {
        mMain = App.start();
        mModel = App.startGame(mMain.get());
        mSounds = shadowOf(CommonResoureces.getInstance().getSoundPool());
    }

    @After
    public void tearDown() {
        mMain.pause().stop().destroy();
    }

    /** A board with a move and no line, checked: that ends any chain and sets the swap flags. */
    private KotoriModel[][] boardWithAMove() {
        KotoriModel[][] board = App.plainBoard(mModel);
        board[0][1].kotoriKind = KotoriKind.RED;
        board[1][2].kotoriKind = KotoriKind.RED;
        assertFalse(mModel.checkMatrix());
        mSounds.clearPlayed();
        return board;
    }

    /** The plain board, with no chain running. */
    private KotoriModel[][] stableBoard() {
        // The checked board with a move ends any chain. Laying the plain board again then leaves
        // neither a line nor a move, so a test that changes a few cells sees only its own line
        // scored.
        boardWithAMove();
        return App.plainBoard(mModel);
    }

    /** Points that one check of the board gives. */
    private int check() {
        // mPoint is read before and after, so points already won in setUp do not count.
        int before = mModel.mPoint;
        assertTrue(mModel.checkMatrix());
        return mModel.mPoint - before;
    }

    @Test
    public void linesScoreByTheirCellsAndChainsScoreByTheirLinks() {
        KotoriModel[][] board = stableBoard();
        // Two ORANGE cells form a line in row 3 with the plain board's own kinds. As the first
        // line after a stable board it adds 0 points here, sets the cell moving and plays
        // kottorin.
        board[3][3].kotoriKind = KotoriKind.ORANGE;
        board[3][4].kotoriKind = KotoriKind.ORANGE;
        assertEquals(0, check());
        assertTrue(board[3][3].animeMode == KotoriModel.AnimeMode.MOVE);
        assertTrue(mSounds.wasResourcePlayed(R.raw.kottorin));

        // The same line laid again, with no stable board in between, keeps the chain going, so
        // this second link scores 1000 and plays chain.
        App.plainBoard(mModel);
        board[3][3].kotoriKind = KotoriKind.ORANGE;
        board[3][4].kotoriKind = KotoriKind.ORANGE;
        assertEquals(1000, check());
        assertTrue(mSounds.wasResourcePlayed(R.raw.chain));

        board = stableBoard();
        // Three BROWN cells at the end of row 0 join the plain kind beside them, a line of four
        // worth 400 with the multiple sound.
        board[0][5].kotoriKind = KotoriKind.BROWN;
        board[0][6].kotoriKind = KotoriKind.BROWN;
        board[0][7].kotoriKind = KotoriKind.BROWN;
        assertEquals("four at the row's end", 400, check());
        assertTrue(mSounds.wasResourcePlayed(R.raw.multiple));

        board = stableBoard();
        // Two RED cells along row 0 and two down column 0 each meet the corner cell [0][0], giving
        // two lines that score 500 together.
        board[0][1].kotoriKind = KotoriKind.RED;
        board[0][2].kotoriKind = KotoriKind.RED;
        board[1][0].kotoriKind = KotoriKind.RED;
        board[2][0].kotoriKind = KotoriKind.RED;
        assertEquals("a row and a column sharing a cell", 500, check());
    }

    @Test
    public void boardWithNoMoveGivesTenThousandAndIsReplaced() {
        stableBoard();
        // With no line and no move, one check scores 10000, plays dontmove and sends all 64 cells
        // flying, each set to MOVE.
        assertEquals(10000, check());
        assertTrue(mSounds.wasResourcePlayed(R.raw.dontmove));
        assertEquals(64, App.field(mModel, "mFlyingCount"));
        for (KotoriModel[] row : App.board(mModel)) {
            for (KotoriModel cell : row) {
                assertEquals(KotoriModel.AnimeMode.MOVE, cell.animeMode);
            }
        }
    }

    @Test
    public void swapThatMakesNoLineTurnsBackAndDiagonalDragsDoNothing() {
        KotoriModel[][] board = boardWithAMove();

        // From [4][4] to [5][5] is diagonal, so no swap and no animation starts.
        App.drag(mMain.get(), board[4][4], board[5][5]);
        assertFalse(mModel.isAnimating());

        // Swapping [4][4] and [4][5] makes no line, so the pair turns as ROTATE and pippi plays.
        // After the animation each cell holds its plain kind again, (4+4)%8 = 0 and (4+5)%8 = 1,
        // sits back at its own x, and no points are given.
        App.drag(mMain.get(), board[4][4], board[4][5]);
        assertEquals(KotoriModel.AnimeMode.ROTATE, board[4][4].animeMode);
        assertTrue(mSounds.wasResourcePlayed(R.raw.pippi));
        App.animate(mModel);
        assertEquals(KotoriKind.valueOf(0), board[4][4].kotoriKind);
        assertEquals(KotoriKind.valueOf(1), board[4][5].kotoriKind);
        assertEquals(board[4][5].originalPosX, board[4][5].currentPosX, 0f);
        assertEquals(0, mModel.mPoint);
    }
}
