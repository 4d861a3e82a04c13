/*
 * Checks the start of the app: SplashActivity's animation and loader, then what loading leaves in
 * CommonResoureces, ImageManager and the ranking database. It also checks that a splash paused
 * before loading ends opens nothing, and that the title screen shows the ranking and a moving
 * maita once MainActivity runs. Tests wait for the loader with sleeps and main-looper idling, so
 * the order of create, resume, focus and pause in each test matters.
 */
package jp.belsatec.android.kottorin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.belsatec.android.kottorin.Consts.GameMode;
import jp.belsatec.android.kottorin.Consts.KotoriFaces;
import jp.belsatec.android.kottorin.Consts.MaitaFaces;
import jp.belsatec.android.kottorin.database.KottorinDatabaseHelper;
import jp.belsatec.android.kottorin.managers.ImageManager;
import jp.belsatec.android.kottorin.managers.RankingManager;
import jp.belsatec.android.kottorin.models.DispInfo;
import jp.belsatec.android.kottorin.models.KotoriKind;

/** The start: splash and loading, then the title screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private ActivityController<MainActivity> mMain;

    @After
    public void tearDown() {
        // Only the title-screen test sets mMain.
        if (mMain != null) {
            mMain.pause().stop().destroy();
        }
    }

    @Test
    public void splashAnimatesLoadsEverythingAndOpensMain() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // After window focus the splash animation must be running.
        splash.windowFocusChanged(true);
        ImageView image = splash.get().findViewById(R.id.ivSplashImage);
        AnimationDrawable anime = (AnimationDrawable) image.getBackground();
        assertTrue(anime.isRunning());

        Intent next = App.awaitNextActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes once it has opened MainActivity.
        assertTrue(splash.get().isFinishing());

        CommonResoureces common = CommonResoureces.getInstance();
        assertNotNull(common.getSoundPool());
        assertNotNull(common.getTypefaceHiscore());
        assertNotNull(common.getTypefaceLabel());

        ImageManager images = ImageManager.getInstance();
        // Bird width is 320 px over 8 cells minus 2, so 38, and maita is twice that, 76.
        assertEquals(320 / 8 - 2, images.getKotoriWidth());
        assertEquals(2 * images.getKotoriWidth(), images.getMaitaWidth());
        // Each kind and face has a bitmap within 1 px of the bird width, made from a resource
        // whose name starts with the kind's lower-case name and an underscore.
        for (int k = 0; k < 8; k++) {
            KotoriKind kind = KotoriKind.valueOf(k);
            for (KotoriFaces face : KotoriFaces.values()) {
                Bitmap bird = images.getKotoriImage(kind, face);
                assertEquals(images.getKotoriWidth(), bird.getWidth(), 1);
                assertTrue(kind + " " + face, shadowOf(bird).getDescription()
                        .contains(kind.name().toLowerCase() + "_"));
            }
        }
        for (MaitaFaces face : MaitaFaces.values()) {
            assertEquals(images.getMaitaWidth(), images.getMaitaImage(face).getWidth(), 2);
        }

        // Loading creates the ranking table and leaves it empty.
        Cursor c = new KottorinDatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("select count(*) from kottorin_rank", null);
        assertTrue(c.moveToFirst());
        assertEquals(0, c.getInt(0));
        c.close();
    }

    @Test
    public void splashPausedBeforeItsLoaderEndsOpensNothing() throws Exception {
        // The shared resources are released first, so this splash still has loading to do when it
        // is paused.
        CommonResoureces.getInstance(RuntimeEnvironment.getApplication()).release();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).create().start();
        // The splash pauses before focus and before loading ends; after 1.5 s and idling, nothing
        // has been started and the splash is not finishing.
        splash.resume().pause();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(splash.get().isFinishing());
    }

    @Test
    public void titleScreenShowsTheStoredRankingWithTheNewestInRed() throws Exception {
        RankingManager ranking = RankingManager.getInstance();
        // Scores are stored before MainActivity starts, with times 1000, 3000 and 2000.
        ranking.setDb(new KottorinDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase());
        ranking.init();
        ranking.addScore(900, 3, 1000L);
        ranking.addScore(1500, 4, 3000L);
        ranking.addScore(1200, 2, 2000L);

        mMain = App.start();
        DispInfo info = App.model(mMain.get()).getDispInfo();
        assertEquals(GameMode.DEMO, App.model(mMain.get()).getGameMode());
        assertEquals("KOTTORIN", info.title);
        assertEquals("HIGH SCORE", info.hiscore);
        assertEquals("TOUCH to MENU", info.touch2menu);
        assertEquals(10, info.rankingListLength);
        assertEquals(" 1st", info.rankingRank[0].message);
        assertEquals("10th", info.rankingRank[9].message);
        // Points are sorted highest first. 1500 has the latest time, 3000, and shows in red; the
        // next, 1200, is magenta; unused ranks show ---.
        assertEquals("1500", info.rankingPoint[0].message);
        assertEquals(Color.RED, info.rankingPoint[0].color);
        assertEquals("1200", info.rankingPoint[1].message);
        assertEquals(Color.MAGENTA, info.rankingPoint[1].color);
        assertEquals("900", info.rankingPoint[2].message);
        assertEquals("---", info.rankingPoint[3].message);
        assertEquals("---", info.rankingPoint[9].message);

        // With the view's threads running, maita's position on the title screen changes within 400
        // ms.
        int x = info.maita.x;
        int y = info.maita.y;
        Thread.sleep(400);
        info = App.model(mMain.get()).getDispInfo();
        assertTrue("maita wanders", x != info.maita.x || y != info.maita.y);
        assertNotNull(App.field(App.gameView(mMain.get()), "mDispInfo"));
    }
}
