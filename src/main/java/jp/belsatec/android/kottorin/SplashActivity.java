/*
 * Shows an animated splash image while a background thread prepares shared game state, then opens
 * MainActivity and finishes itself. Each onResume starts a new loader thread. The thread derives a
 * square cell size from the display width, sets up the common resources and the image manager, and
 * opens the rank database for the ranking manager. It then posts the switch to MainActivity back
 * to the UI thread. onPause sets mPaused, which that posted step checks before leaving.
 */
package jp.belsatec.android.kottorin;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Display;
import android.widget.ImageView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.belsatec.android.kottorin.database.KottorinDatabaseHelper;
import jp.belsatec.android.kottorin.managers.ImageManager;
import jp.belsatec.android.kottorin.managers.RankingManager;
import jp.belsatec.android.kottorin.models.KotorinGameModel;

public class SplashActivity extends Activity {
	/**
	 * Written in onPause and read inside the runOnUiThread step, so both accesses happen on the
	 * main thread.
	 */
	private boolean mPaused;
	private SQLiteDatabase mDb;
	private RankingManager mRankingManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
	}

	@Override
	protected void onResume() {

		mPaused = false;

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Integer division comes first and 2 is subtracted after it: for a width of 1080
				// and 9 columns this gives 120 - 2 = 118 pixels per cell side.
				int cellSize = getDispWidth() / KotorinGameModel.H_COLMUNS - 2;
				CommonResoureces.getInstance(SplashActivity.this);

				// The same value is passed twice, so the image manager gets square cells.
				ImageManager.getInstance(SplashActivity.this.getApplicationContext(), cellSize, cellSize);

				KottorinDatabaseHelper helper = new KottorinDatabaseHelper(SplashActivity.this.getApplicationContext());
				SplashActivity.this.mDb = helper.getReadableDatabase();

				mRankingManager = RankingManager.getInstance();
				// The database is handed to the ranking manager before init runs.
				mRankingManager.setDb(SplashActivity.this.mDb);
				mRankingManager.init();

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// If paused before loading finished, nothing is opened; the next onResume
						// loads again. Once one loader has opened MainActivity, later ones open nothing.
						if (!mPaused && !isFinishing()) {
							Intent intent = new Intent(SplashActivity.this, MainActivity.class);
							startActivity(intent);
							finish();
						}
					}
				});
			}
		});

		thread.start();

		super.onResume();
	}


	@Override
	protected void onPause() {
		super.onPause();
		mPaused = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 画面幅の取得
	 *
	 * @return 横サイズ
	 */
	private int getDispWidth() {
		Display disp = getWindowManager().getDefaultDisplay();
		Class<?> clsPoint;
		Point point = new Point();

		Method method;
		try {
			clsPoint = Class.forName("android.graphics.Point");
			method = Display.class.getMethod("getSize", clsPoint);
			point.x = 0;
			// Display.getSize(Point) をリフレクションで呼び出す
			method.invoke(disp, point);

		} catch (NoSuchMethodException e1) {
			// This fallback runs only when getSize is absent; it reads the width and height
			// directly.
			point.x = disp.getWidth();
			point.y = disp.getHeight();

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// After any other caught exception, x keeps its initial 0 and 0 is returned, which makes
		// the cell size -2.
		return point.x;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Runs on every focus gain and every focus loss, each time resetting the background and
		// restarting the animation. The cast works only if splash_anime inflates to an
		// AnimationDrawable.
		final ImageView splashImage = findViewById(R.id.ivSplashImage);
		splashImage.setBackgroundResource(R.drawable.splash_anime);
		final AnimationDrawable animation = (AnimationDrawable) splashImage.getBackground();
		animation.start();
	}
}
