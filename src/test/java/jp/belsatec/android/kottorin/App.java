package jp.belsatec.android.kottorin;

import static org.junit.Assert.assertEquals;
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

import jp.belsatec.android.kottorin.Consts.GameMode;
import jp.belsatec.android.kottorin.models.KotoriKind;
import jp.belsatec.android.kottorin.models.KotoriModel;
import jp.belsatec.android.kottorin.models.KotorinGameModel;
import jp.belsatec.android.kottorin.models.MaitaModel;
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
        Robolectric.buildActivity(SplashActivity.class).setup().windowFocusChanged(true);
        return awaitNextActivity();
    }

    /** Waits for the splash loader, running what it posts to the main thread. */
    static Intent awaitNextActivity() throws InterruptedException {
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
        try (android.content.res.AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd(name)) {
            return DataSource.toDataSource("asset@" + afd.getStartOffset());
        }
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

    static KotoriModel[][] board(KotorinGameModel model) {
        return (KotoriModel[][]) field(model, "mKotoriInfoMatrix");
    }

    static MaitaModel maita(KotorinGameModel model) {
        return (MaitaModel) field(model, "mMaitaInfo");
    }

    /** Stops the game view's two threads, so that a test drives the model's time itself. */
    static KotorinGameModel pauseThreads(MainActivity activity) throws InterruptedException {
        gameView(activity).onPause();
        Thread.sleep(150);
        return model(activity);
    }

    /** Runs the animations until nothing moves, in steps of 50 ms. */
    static void animate(KotorinGameModel model) {
        for (int i = 0; i < 400 && model.isAnimating(); i++) {
            model.moveProc(50);
        }
    }

    /** From the title screen: GAME START in the menu, then the opening and the board's drop. */
    static KotorinGameModel startGame(MainActivity activity) throws InterruptedException {
        tap(gameView(activity));
        activity.findViewById(R.id.btnGameStart).performClick();
        KotorinGameModel model = pauseThreads(activity);
        for (int i = 0; i < 8 && model.getGameMode() != GameMode.GAMEING; i++) {
            model.gameProcess(1001);
        }
        assertEquals(GameMode.GAMEING, model.getGameMode());
        animate(model);
        return model;
    }

    /**
     * Lays a board with no line and no move: kind (x + y) % 8, so no row or column holds a kind
     * twice.
     */
    static KotoriModel[][] plainBoard(KotorinGameModel model) {
        KotoriModel[][] board = board(model);
        for (int y = 0; y < board.length; y++) {
            for (int x = 0; x < board[y].length; x++) {
                board[y][x].kotoriKind = KotoriKind.valueOf((x + y) % 8);
                board[y][x].purge = false;
                board[y][x].animeMode = KotoriModel.AnimeMode.NONE;
            }
        }
        return board;
    }

    /** A finger drag on the game view from the centre of one cell to the centre of another. */
    static void drag(MainActivity activity, KotoriModel from, KotoriModel to) {
        KotorinGameModel model = model(activity);
        float halfW = model.getCellWidth() / 2f;
        float halfH = model.getCellHeight() / 2f;
        View view = gameView(activity);
        touch(view, MotionEvent.ACTION_DOWN, from.originalPosX + halfW, from.originalPosY + halfH);
        touch(view, MotionEvent.ACTION_MOVE, to.originalPosX + halfW, to.originalPosY + halfH);
        touch(view, MotionEvent.ACTION_UP, to.originalPosX + halfW, to.originalPosY + halfH);
    }
}
