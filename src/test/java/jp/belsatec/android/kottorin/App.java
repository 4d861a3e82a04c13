package jp.belsatec.android.kottorin;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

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

    /** The whole start: splash, then MainActivity resumed with a sized game view (DEMO). */
    static ActivityController<MainActivity> start() throws InterruptedException {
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
