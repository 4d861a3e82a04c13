/*
 * Uses the title screen's menu as a user does, through taps on the game view, key events, back
 * presses and button clicks on a MainActivity started by App.start. The tests then check which
 * fragment fills MainFrame, whether MainLayout is shown, what mode the model is in and what was
 * stored. Each click is followed by idling the main looper, so that fragment changes and dialogs
 * have run before the checks. The last test inflates each view binding on its own to check how its
 * layout nests.
 */
package jp.belsatec.android.kottorin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import jp.belsatec.android.kottorin.Consts.GameMode;
import jp.belsatec.android.kottorin.databinding.ActivityMainBinding;
import jp.belsatec.android.kottorin.databinding.ActivitySplashBinding;
import jp.belsatec.android.kottorin.databinding.FragmentAboutBinding;
import jp.belsatec.android.kottorin.databinding.FragmentMainMenuBinding;
import jp.belsatec.android.kottorin.databinding.FragmentSettingsBinding;
import jp.belsatec.android.kottorin.fragments.AboutFragment;
import jp.belsatec.android.kottorin.fragments.GetHiscoreDialogFramgen;
import jp.belsatec.android.kottorin.fragments.MainMenuFragment;
import jp.belsatec.android.kottorin.fragments.SettingsFragment;
import jp.belsatec.android.kottorin.managers.RankingManager;
import jp.belsatec.android.kottorin.models.KotorinGameModel;

/** The title screen's menu and the screens that it leads to, used as a user uses them. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private ActivityController<MainActivity> mMain;
    private MainActivity mActivity;
    private View mGameView;
    private View mMenu;

    @Before
    public void setUp() throws Exception {
        mMain = App.start();
        mActivity = mMain.get();
        mGameView = App.gameView(mActivity);
        mMenu = mActivity.findViewById(R.id.MainLayout);
    }

    @After
    public void tearDown() {
        // Skipped when the test has already destroyed the activity.
        if (!mActivity.isDestroyed()) {
            mMain.pause().stop().destroy();
        }
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        idle();
    }

    /**
     * The fragment now held by MainFrame, the container in which the menu screens replace one
     * another.
     */
    private Fragment shown() {
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.MainFrame);
    }

    @Test
    public void tapShowsMenuOverTheGameAndTapOrBackHidesIt() {
        // The view's size is kept to show that the menu lies over the game rather than resizing
        // it.
        int width = mGameView.getWidth();
        int height = mGameView.getHeight();
        assertEquals(View.GONE, mMenu.getVisibility());

        App.tap(mGameView);
        assertEquals(View.VISIBLE, mMenu.getVisibility());
        assertTrue(shown() instanceof MainMenuFragment);
        assertEquals(width, mGameView.getWidth());
        assertEquals(height, mGameView.getHeight());
        // Showing the menu leaves the model in DEMO.
        assertEquals(GameMode.DEMO, App.model(mActivity).getGameMode());

        App.tap(mGameView);
        assertEquals(View.GONE, mMenu.getVisibility());

        // The menu key, sent as a down and up pair, opens the menu as a tap does.
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertEquals(View.VISIBLE, mMenu.getVisibility());

        // A first back hides the open menu without finishing; only a second back, with the menu
        // hidden, finishes the activity.
        mActivity.onBackPressed();
        assertEquals(View.GONE, mMenu.getVisibility());
        assertFalse(mActivity.isFinishing());

        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void outsideDemoTapsGoToTheGameAndBackIsIgnored() {
        App.tap(mGameView);
        click(R.id.btnGameStart);
        assertEquals(View.GONE, mMenu.getVisibility());
        // Once a game has begun, taps no longer open the menu and back does not finish the
        // activity.
        assertTrue(App.model(mActivity).getGameMode() != GameMode.DEMO);

        App.tap(mGameView);
        assertEquals(View.GONE, mMenu.getVisibility());
        mActivity.onBackPressed();
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void bgmToggleStopsAndStartsMusicAndIsStoredForTheNextStart() throws Exception {
        App.tap(mGameView);
        click(R.id.btnSettings);
        assertTrue(shown() instanceof SettingsFragment);
        ToggleButton toggle = mActivity.findViewById(R.id.tglBgmOn);
        // Music is on by default and a track is playing.
        assertTrue(toggle.isChecked());
        assertEquals(ShadowMediaPlayer.State.STARTED, App.playerState().getState());

        toggle.performClick();
        assertEquals(ShadowMediaPlayer.State.END, App.playerState().getState());
        // Reading with a default of true shows that false was actually written, not merely
        // missing.
        assertFalse(mActivity.getSharedPreferences(Consts.PREF_KEY, Context.MODE_PRIVATE)
                .getBoolean(Consts.PREF_BGM, true));

        // Turning music on again restarts the title track.
        toggle.performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, App.playerState().getState());
        assertEquals(App.asset("tanosi07.mid"), App.playerState().getDataSource());

        // Off once more, then a full restart: MainActivity reads the stored flag and creates no
        // player, so App.player stays at the null that App.start set.
        toggle.performClick();
        mMain.pause().stop().destroy();
        mMain = App.start();
        mActivity = mMain.get();
        assertFalse(mActivity.getBgmFlag());
        assertNull(App.player);
    }

    @Test
    public void resetAsksFirstThenEmptiesTheRanking() {
        RankingManager ranking = RankingManager.getInstance();
        ranking.addScore(700, 2, 1000L);
        App.tap(mGameView);
        click(R.id.btnSettings);

        // Reset first asks for confirmation, and the negative button leaves the one stored score
        // in place.
        click(R.id.btnReset);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mActivity.getString(R.string.mes_score_reset),
                shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, ranking.getList().size());

        click(R.id.btnReset);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After the positive button the list is empty and stays empty after init. The title
        // ranking shows ---, and no high-score dialog fragment was added.
        assertEquals(0, ranking.getList().size());
        ranking.init();
        assertEquals(0, ranking.getList().size());
        KotorinGameModel model = App.model(mActivity);
        assertEquals(GameMode.DEMO, model.getGameMode());
        assertEquals("---", model.getDispInfo().rankingPoint[0].message);
        for (Fragment f : mActivity.getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof GetHiscoreDialogFramgen);
        }

        // A confirmation left open must outlive recreate: afterwards the latest dialog again has
        // the confirm title and the reset message.
        click(R.id.btnReset);
        mMain.recreate();
        mActivity = mMain.get();
        idle();
        confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mActivity.getString(R.string.lbl_confirm), shadowOf(confirm).getTitle().toString());
        assertEquals(mActivity.getString(R.string.mes_score_reset),
                shadowOf(confirm).getMessage().toString());
    }

    @Test
    public void aboutShowsVersionOpensTheCreditLinkAndBackReturnsToMenu() {
        App.tap(mGameView);
        click(R.id.btnAbout);
        assertTrue(shown() instanceof AboutFragment);
        assertEquals("version : 1.0", ((TextView) mActivity.findViewById(R.id.version)).getText().toString());

        // Clicking the credit frame starts an ACTION_VIEW intent that carries a data URI.
        click(R.id.konabeFrame);
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertNotNull(link.getData());

        // Back from About returns to the main menu, which is still shown.
        mActivity.onBackPressed();
        idle();
        assertTrue(shown() instanceof MainMenuFragment);
        assertEquals(View.VISIBLE, mMenu.getVisibility());
    }

    @Test
    public void eachBindingInflatesItsLayoutWithEveryView() {
        // bind throws for a view that is missing or of another type than the binding names.
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // Parent checks fix how the layouts nest: MainFrame inside MainLayout, MainLayout beside
        // gameView, the BGM toggle inside layoutBgm and the credit text inside konabeFrame.
        ActivityMainBinding main = ActivityMainBinding.inflate(inflater);
        assertSame(main.MainFrame.getParent(), main.MainLayout);
        assertSame(main.gameView.getParent(), main.MainLayout.getParent());
        assertNotNull(ActivitySplashBinding.inflate(inflater).ivSplashImage);
        assertEquals("GAME START", FragmentMainMenuBinding.inflate(inflater).btnGameStart.getText().toString());
        FragmentSettingsBinding settings = FragmentSettingsBinding.inflate(inflater);
        assertSame(settings.tglBgmOn.getParent(), settings.layoutBgm);
        FragmentAboutBinding about = FragmentAboutBinding.inflate(inflater);
        assertSame(about.tvKonabe.getParent(), about.konabeFrame);
    }
}
