package jp.belsatec.android.kottorin;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import jp.belsatec.android.kottorin.models.KotorinGameModel;
import jp.belsatec.android.kottorin.view.GameView;

/**
 * Starts the app as its host does: SplashActivity and its loader, then the MainActivity that it
 * opens, whose game view then gets a size from its surface.
 */
final class App {
    static final int WIDTH = 320;
    static final int HEIGHT = 470;

    private App() {
    }

    /** Runs the splash screen until its loader has opened the next activity, and returns that intent. */
    static Intent runSplash() throws InterruptedException {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.windowFocusChanged(true);
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("the splash loader opened nothing", next);
        return next;
    }

    /** The last MediaPlayer that the app created. */
    static MediaPlayer player;

    /**
     * Lets Robolectric's MediaPlayer play any file, names an asset by its place in the apk, and
     * keeps the last player created.
     */
    static void playableMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        player = null;
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
    }

    /** The data source that a player has when it opened the given asset. */
    static DataSource asset(String name) throws java.io.IOException {
        return DataSource.toDataSource("asset@"
                + RuntimeEnvironment.getApplication().getAssets().openFd(name).getStartOffset());
    }

    static ShadowMediaPlayer playerState() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(player);
    }

    /** The whole start: splash, then MainActivity resumed with a sized game view (DEMO). */
    static ActivityController<MainActivity> start() throws InterruptedException {
        playableMedia();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, runSplash()).setup();
        size(main.get(), WIDTH, HEIGHT);
        return main;
    }

    static GameView gameView(MainActivity activity) {
        return activity.findViewById(R.id.gameView);
    }

    /** What the system does once the game view's surface has a size. */
    static void size(MainActivity activity, int width, int height) {
        ShadowSurfaceView shadow = Shadow.extract(gameView(activity));
        shadow.getFakeSurfaceHolder().emitSurfaceChanged(0, width, height);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_UP, 10, 10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static KotorinGameModel model(MainActivity activity) {
        return (KotorinGameModel) field(activity, "mKotorinGameModel");
    }

    static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
