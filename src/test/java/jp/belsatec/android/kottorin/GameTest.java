/*
 * Plays whole games through MainActivity, its GameView and the KotorinGameModel that the activity
 * holds. Each test starts at the title screen with App.start, stops the view's threads where it
 * needs control of time, and then drives the model by calling gameProcess and moveProc with chosen
 * milliseconds. Results are read from several places: the model's mode, display strings and
 * private board, the sound pool's shadow, the ranking table in the database, and the shadow of the
 * last MediaPlayer. Together these check modes, score, sounds, storage and music.
 */
package jp.belsatec.android.kottorin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import jp.belsatec.android.kottorin.Consts.GameMode;
import jp.belsatec.android.kottorin.Consts.GameSound;
import jp.belsatec.android.kottorin.Consts.MaitaFaces;
import jp.belsatec.android.kottorin.database.KottorinDatabaseHelper;
import jp.belsatec.android.kottorin.managers.RankingManager;
import jp.belsatec.android.kottorin.models.DispInfo;
import jp.belsatec.android.kottorin.models.KotoriKind;
import jp.belsatec.android.kottorin.models.KotoriModel;
import jp.belsatec.android.kottorin.models.KotorinGameModel;
import jp.belsatec.android.kottorin.models.MaitaModel;

/** The game from the title screen to game over and back, through the activity, view and model. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private ActivityController<MainActivity> mMain;
    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mMain = App.start();
        mActivity = mMain.get();
    }

    @After
    public void tearDown() {
        mMain.pause().stop().destroy();
    }

    /**
     * Read fresh on each call from the pool held by CommonResoureces; its shadow records each
     * resource played until clearPlayed.
     */
    private ShadowSoundPool sounds() {
        return shadowOf(CommonResoureces.getInstance().getSoundPool());
    }

    private void assertTrack(String asset) throws Exception {
        // playerState idles the main looper first, so a track started by posted work has reached
        // its state here. The source is compared with the offset-based name that App.playableMedia
        // gives each asset.
        ShadowMediaPlayer player = App.playerState();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(App.asset(asset), player.getDataSource());
        assertTrue(App.player.isLooping());
    }

    /** Hits maita until it sleeps, as fliers do. */
    private static void knockOut(MaitaModel maita) {
        // An attackPower equal to the current hit points empties them in one wasAttacked call.
        KotoriModel hit = new KotoriModel();
        hit.attackPower = maita.currentHitPoint;
        maita.wasAttacked(hit);
    }

    @Test
    public void gameStartOpensStageOneThenDropsAStableBoard() throws Exception {
        App.tap(App.gameView(mActivity));
        mActivity.findViewById(R.id.btnGameStart).performClick();
        assertEquals(View.GONE, mActivity.findViewById(R.id.MainLayout).getVisibility());
        KotorinGameModel model = App.pauseThreads(mActivity);
        MaitaModel maita = App.maita(model);
        // The view's threads may already have left GAME_START before they were paused, so the 50
        // ms step is taken only if they have not.
        if (model.getGameMode() == GameMode.GAME_START) {
            model.gameProcess(50);
        }
        assertEquals(GameMode.STAGE_OPENING, model.getGameMode());
        assertEquals("STAGE 1", model.getDispInfo().telop1.message);
        assertTrue(maita.face == MaitaFaces.SLEEP01 || maita.face == MaitaFaces.SLEEP02);
        // Each 1001 ms step passes one second of the opening: maita wakes and walks, then shows
        // GRAD01. After five steps the game runs with maita back at its start x, within 0.5.
        model.gameProcess(1001);
        assertEquals(MaitaFaces.WALK01, maita.face);
        model.gameProcess(1001);
        assertEquals(MaitaFaces.GRAD01, maita.face);
        model.gameProcess(1001);
        model.gameProcess(1001);
        model.gameProcess(1001);
        assertEquals(GameMode.GAMEING, model.getGameMode());
        assertEquals(maita.startX, maita.currentX, 0.5f);
        assertEquals("START!!", model.getDispInfo().telop1.message);
        assertTrue(model.isAnimating());

        // Once the drop has animated out, every cell must rest at its original y with no animation
        // left.
        App.animate(model);
        KotoriModel[][] board = App.board(model);
        for (KotoriModel[] row : board) {
            for (KotoriModel cell : row) {
                assertEquals(KotoriModel.AnimeMode.NONE, cell.animeMode);
                assertEquals(cell.originalPosY, cell.currentPosY, 0f);
            }
        }
        // Triples starting at each index 0 to 5 of the 8 cells are tested along rows as
        // board[y][x] and, with the indices turned, along columns, so the dropped board holds no
        // line.
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 6; x++) {
                assertFalse(board[y][x].kotoriKind == board[y][x + 1].kotoriKind
                        && board[y][x].kotoriKind == board[y][x + 2].kotoriKind);
                assertFalse(board[x][y].kotoriKind == board[x + 1][y].kotoriKind
                        && board[x][y].kotoriKind == board[x + 2][y].kotoriKind);
            }
        }
        // checkMatrix returning false here means the board kept at least one move.
        assertFalse("the board has a move", model.checkMatrix());
        assertNull(model.getDispInfo().telop1.message);
    }

    @Test
    public void swapThatMakesALineRemovesItAndFliersHitMaita() throws Exception {
        KotorinGameModel model = App.startGame(mActivity);
        KotoriModel[][] board = App.plainBoard(model);
        board[0][1].kotoriKind = KotoriKind.RED;
        board[1][2].kotoriKind = KotoriKind.RED;
        assertFalse(model.checkMatrix());

        // Dragging [1][2] up onto [0][2] swaps their kinds at once and completes a RED line along
        // row 0.
        App.drag(mActivity, board[1][2], board[0][2]);
        assertEquals(KotoriKind.RED, board[0][2].kotoriKind);
        assertEquals(KotoriKind.PURPLE, board[1][2].kotoriKind);
        MaitaModel maita = App.maita(model);
        // Time runs in 50 ms steps, capped at 400, until a flier reaches maita and takes hit
        // points.
        for (int i = 0; i < 400 && maita.currentHitPoint == maita.maxHitPoint; i++) {
            model.moveProc(50);
        }
        // Damage is counted in units of 600, and each unit needs at least 60 points; for example
        // 1200 hit points lost make 2 hits and need an mPoint of 120 or more.
        int hits = (maita.maxHitPoint - maita.currentHitPoint) / 600;
        assertTrue(hits >= 1);
        assertTrue(model.mPoint >= 60 * hits);
        DispInfo info = model.getDispInfo();
        assertEquals("SCORE " + model.mPoint, info.scoreString);
        assertEquals("STAGE 1", info.stageNoString);
        assertTrue(sounds().wasResourcePlayed(R.raw.nyan));
        // The black part of the HP bar now starts left of the bar's right edge, so the lost hit
        // points are drawn.
        assertTrue(model.hpBarBlackRect.left < model.hpBarRect.right);
    }

    @Test
    public void knockedOutMaitaClearsTheStageAndStageTwoHasHalfTheTime() throws Exception {
        KotorinGameModel model = App.startGame(mActivity);
        // With maita out of hit points, one 50 ms step clears the stage and all 64 cells fly off.
        knockOut(App.maita(model));
        model.gameProcess(50);
        assertEquals(GameMode.STAGE_CLEAR, model.getGameMode());
        assertEquals("STAGE", model.getDispInfo().telop1.message);
        assertEquals("CLEAR!!", model.getDispInfo().telop2.message);
        assertEquals(64, App.field(model, "mFlyingCount"));

        // 5001 ms later stage 2 opens, and five one-second steps plus the drop bring it into play.
        model.gameProcess(5001);
        assertEquals(GameMode.STAGE_OPENING, model.getGameMode());
        assertEquals("STAGE 2", model.getDispInfo().telop1.message);
        for (int i = 0; i < 5; i++) {
            model.gameProcess(1001);
        }
        App.animate(model);
        // Stage 2 is still running after 19000 ms and over by 20500 ms, so its limit lies in
        // between: about half of the 40001 ms that ends a stage-1 game in the tests below.
        model.gameProcess(19000);
        assertEquals(GameMode.GAMEING, model.getGameMode());
        model.gameProcess(1500);
        assertEquals(GameMode.GAME_OVER, model.getGameMode());
    }

    @Test
    public void maitaAtTheEndEndsTheGameStoresTheScoreAndReturnsToTheRanking() throws Exception {
        KotorinGameModel model = App.startGame(mActivity);
        // The score is set directly so that the stored row can be recognised; 40001 ms with no
        // hits lets maita reach the end.
        model.mPoint = 4321;
        model.gameProcess(40001);
        assertEquals(GameMode.GAME_OVER, model.getGameMode());
        assertEquals("GAME", model.getDispInfo().telop1.message);
        assertEquals("OVER!!", model.getDispInfo().telop2.message);
        assertEquals(KotoriModel.AnimeMode.FALL, App.board(model)[3][3].animeMode);
        assertTrue(sounds().wasResourcePlayed(R.raw.gameover));

        // A new helper on the same database reads what game over wrote: this score at stage 1.
        Cursor c = new KottorinDatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("select point, stage from kottorin_rank", null);
        assertTrue(c.moveToFirst());
        assertEquals(4321, c.getInt(0));
        assertEquals(1, c.getInt(1));
        c.close();

        // After 5001 ms, and idling to run the posted return, the game is back in DEMO. The
        // ranking shows the new score first, in red as the newest, and no other entries.
        model.gameProcess(5001);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GameMode.DEMO, model.getGameMode());
        DispInfo info = model.getDispInfo();
        assertEquals("4321", info.rankingPoint[0].message);
        assertEquals(Color.RED, info.rankingPoint[0].color);
        assertEquals("---", info.rankingPoint[1].message);
    }

    @Test
    public void rankedScoreShowsItsRankAndScoreOnReturnOnlyWhenItRanks() throws Exception {
        RankingManager ranking = RankingManager.getInstance();
        // Ten stored scores from 9000 down to 4500 in steps of 500 fill the ranking, each at stage
        // 3 with its own time.
        for (int i = 0; i < 10; i++) {
            ranking.addScore(9000 - i * 500, 3, 1000L + i);
        }
        KotorinGameModel model = App.startGame(mActivity);
        // 8800 falls between 9000 and 8500, so it ranks second, and the dialog must report rank 2
        // with that score.
        model.mPoint = 8800;
        model.gameProcess(40001);
        model.gameProcess(5001);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("NEW HIGH SCORE!", shadowOf(dialog).getTitle().toString());
        assertEquals(mActivity.getString(R.string.gethiscore, 2, 8800), shadowOf(dialog).getMessage().toString());
        assertTrue(sounds().wasResourcePlayed(R.raw.gethiscore));
        dialog.dismiss();

        // Cleared so that getLatestAlertDialog can only find a dialog from the second game.
        ShadowAlertDialog.reset();
        model = App.startGame(mActivity);
        // 10 is below all ten stored scores, so the game returns to DEMO with no dialog.
        model.mPoint = 10;
        model.gameProcess(40001);
        model.gameProcess(5001);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GameMode.DEMO, model.getGameMode());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void eachModeHasItsLoopingTrackAndPauseResumesIt() throws Exception {
        assertTrack("tanosi07.mid");
        KotorinGameModel model = App.startGame(mActivity);
        assertTrack("tanosi09.mid");

        // Game time before the pause is saved. Pausing leaves the player in END, and the two
        // seconds spent paused must not be added to mElapsedTime after resume.
        long played = (Long) App.field(model, "mElapsedTime");
        mMain.pause();
        assertEquals(ShadowMediaPlayer.State.END, App.playerState().getState());
        Thread.sleep(2000);
        mMain.resume();
        assertTrack("tanosi09.mid");

        // The threads are stopped before reading so that the value is fixed; a gain under 2000 ms
        // shows the paused time was left out.
        App.pauseThreads(mActivity);
        assertTrue("the pause counted as game time", (Long) App.field(model, "mElapsedTime") - played < 2000);
        // Game over switches to its own looping track.
        model.gameProcess(40001);
        assertEquals(GameMode.GAME_OVER, model.getGameMode());
        assertTrack("sabisi01.mid");
    }

    @Test
    public void eachSoundThatTheModelAsksForPlaysItsRawResource() {
        // Raw resources listed in the order of GameSound's constants. The length check ties each
        // constant to one entry, and clearPlayed before each call stops an earlier play from
        // passing a later check.
        int[] raw = {R.raw.game, R.raw.start, R.raw.gameover, R.raw.stageclear, R.raw.nextstage,
                R.raw.gethiscore, R.raw.dontmove, R.raw.kottorin, R.raw.pippi, R.raw.chain,
                R.raw.multiple, R.raw.nyan, R.raw.nyaunyau, R.raw.nyannyannyan};
        GameSound[] all = GameSound.values();
        assertEquals(raw.length, all.length);
        for (int i = 0; i < all.length; i++) {
            sounds().clearPlayed();
            App.gameView(mActivity).doSound(all[i]);
            assertTrue(all[i].name(), sounds().wasResourcePlayed(raw[i]));
        }
    }
}
