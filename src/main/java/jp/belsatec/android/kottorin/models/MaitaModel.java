/*
 * Drives a walking character along a horizontal track and through its end-of-game motions. setInfo
 * records the display and track sizes and calls reset. setTime then fixes a constant speed from
 * the track length and a duration, and move advances x on each tick. Attacks push the character
 * back and drain its hit points, while faceMove flips animation frames every 200 ms. moveToCenter,
 * moveToPosition and moveRandom move and scale it around the screen instead of along the track.
 */
package jp.belsatec.android.kottorin.models;

import java.util.Random;

import jp.belsatec.android.kottorin.Consts;

/**
 * マイタ君の位置などを所有するModelClass
 * 
 */
public class MaitaModel extends ObjectModel {

	private static final boolean LOCAL_LOGV = false;
	/**
	 * 中央へ移動する時間
	 */
	private static final long MOVE_TO_CENTER_TIME = 4000;

	private static final long WALK_CHANGE_TIME = 200;

	/**
	 * マイタ君の体力。
	 */
	private static final int MAITA_HITPOINT = 300 * 100;

	/**
	 * maitaのStartPoint
	 */
	public int startX;
	public int endX;
	public float movingDistance;
	/**
	 * 画面X軸センター
	 */
	public float centerX;
	/**
	 * 画面Y軸センター
	 */
	public float centerY;
	public int maxHitPoint;
	public int currentHitPoint;
	public int maitaY;

	public float currentX;
	public float currentY;

	public boolean isGameOver;

	// ★face
	public Consts.MaitaFaces face;
	private long mNextFaceChage;
	public boolean isSleeping;

	/**
	 * アプリから見たマイタの速度(pixel/msec)
	 */
	private float mSpeed;

	private float mRandomDistance;
	private float mRandomAngle;

	private float mRandomDistanceX;

	private float mRandomDistanceY;

	private float mRandomScale;

	private int mMaitaStartX;
	private int mMaitaEndX;
	private int mMaitaMovingDistance;

	/**
	 * 中央へ移動を開始してからの経過時間
	 */
	private long mToCenterTime;
	private int mDispWidth;
	private int mDispHeight;
	/**
	 * Largest scale used; both the center positions and moveRandom's upper bound depend on it.
	 */
	private float maxExpantion = 3.0f;
	private Random mRandom;

	public MaitaModel() {
		mRandom = new Random();
	}

	/**
	 * 初期化
	 * 
	 * @param dispWidth
	 * @param dispHeight
	 * @param maitaWidth
	 * @param maitaHeight
	 * @param maitaStartX
	 * @param maitaEndX
	 * @param maitaMovingDisance
	 * @param maitaY
	 */
	public void setInfo(int dispWidth, int dispHeight, int maitaWidth,
			int maitaHeight, int maitaStartX, int maitaEndX,
			int maitaMovingDisance, int maitaY) {

		mDispWidth = dispWidth;
		mDispHeight = dispHeight;
		width = maitaWidth;
		height = maitaHeight;
		mMaitaStartX = maitaStartX;
		mMaitaEndX = maitaEndX;
		mMaitaMovingDistance = maitaMovingDisance;
		// Centers the sprite as it will look at full 3x scale. A 480 px display and a 64 px sprite
		// give (480 - 192) / 2 = 144.
		centerX = (mDispWidth - width * maxExpantion) / 2;
		centerY = (mDispHeight - height * maxExpantion) / 2;
		this.maitaY = maitaY;
		// width is an int, so this is integer division: 64 gives 2, and any width below 32 gives
		// 0, which means no random drift.
		mRandomDistance = width / 32;
		mRandomAngle = mRandom.nextInt(360);
		mRandomDistanceX = (float) (mRandomDistance * Math.sin(mRandomAngle));
		mRandomDistanceY = (float) (mRandomDistance * Math.cos(mRandomAngle));

		reset(1);
	}

	/**
	 * 進行期間
	 * 
	 * @param duration
	 */
	public void setTime(long duration) {

		// A 300 px track over 60000 ms gives 0.005 px per ms. A duration of 0 falls back to 1 px
		// per ms.
		if (duration == 0) {
			mSpeed = 1f;
		} else {
			mSpeed = movingDistance / duration;
		}
	}

	public boolean move(long progressTime) {
		boolean ret = false;

		// A knocked or sleeping character stays in place but its face still animates. The result
		// is true only on a tick where it reaches endX.
		if (face != Consts.MaitaFaces.KNOCK && !isSleeping) {
			ret = addX(mSpeed * progressTime);
		}
		faceMove(progressTime);

		return ret;
	}

	/**
	 * 表情切替までの時間を進める
	 * 
	 * @param time
	 */
	public void faceMove(long time) {
		// Any amount below zero is dropped, because setFace restarts the countdown at a full 200
		// ms. A value of exactly zero waits one more tick.
		mNextFaceChage -= time;
		if (mNextFaceChage < 0) {
			faceChange();
		}
	}

	/**
	 * The pushback equals the distance walked in attackPower milliseconds, so a power of 100 at
	 * 0.005 px/ms moves it back 0.5 px, and addX stops it at startX. At zero hit points it sleeps
	 * until reset. Otherwise KNOCK halts move until faceChange turns it back to WALK01 after 200
	 * ms.
	 */
	public void wasAttacked(KotoriModel kotoriModel) {

		addX(-mSpeed * kotoriModel.attackPower);
		currentHitPoint -= kotoriModel.attackPower;
		if (currentHitPoint <= 0) {
			currentHitPoint = 0;
			isSleeping = true;
			setFace(Consts.MaitaFaces.SLEEP01);
		} else {
			setFace(Consts.MaitaFaces.KNOCK);
		}
	}

	/**
	 * xを加算してmaitaが終点に到着したらtrue、それ以外ならfalseを返す
	 * 
	 * @param x
	 * @return true 終点に到着した
	 */
	private boolean addX(float x) {
		synchronized (this) {
			currentX += x;
			// Clamps currentX into startX..endX. Going past endX snaps it back to endX and reports
			// arrival.
			if (currentX > endX) {
				currentX = endX;
				return true;
			} else if (currentX < startX) {
				currentX = startX;
			}
			return false;
		}
	}

	/**
	 * 表情を次のコマに切り替える
	 */
	private void faceChange() {
		// A null face becomes WALK01, and the switch below immediately advances it to WALK02.
		if (face == null) {
			face = Consts.MaitaFaces.WALK01;
			mNextFaceChage = WALK_CHANGE_TIME;
		}
		// Each face pair alternates between its two frames, and KNOCK falls back to walking. Any
		// face without a case is left unchanged.
		switch (face) {
		case WALK01:
			setFace(Consts.MaitaFaces.WALK02);
			break;
		case WALK02:
			setFace(Consts.MaitaFaces.WALK01);
			break;
		case KNOCK:
			setFace(Consts.MaitaFaces.WALK01);
			break;
		case GRAD01:
			setFace(Consts.MaitaFaces.GRAD02);
			break;
		case GRAD02:
			setFace(Consts.MaitaFaces.GRAD01);
			break;
		case SLEEP01:
			setFace(Consts.MaitaFaces.SLEEP02);
			break;
		case SLEEP02:
			setFace(Consts.MaitaFaces.SLEEP01);
			break;
		default:
			break;
		}
	}

	/**
	 * Maitaの表情を設定し、WALK_CHANGE_TIMEの間その顔をキープする。
	 * 
	 * @param face
	 */
	public synchronized void setFace(Consts.MaitaFaces face) {
		this.face = face;
		mNextFaceChage = WALK_CHANGE_TIME;
	}

	public void finished() {
		setFace(Consts.MaitaFaces.GRAD01);
	}

	/**
	 * リセットしてmaitaの移動をStart位置に移動
	 * 
	 */
	public void reset(int level) {
		// The track bounds come from setInfo, so calling reset before setInfo puts everything at
		// zero.
		expansion = 1.0f;

		startX = mMaitaStartX;
		endX = mMaitaEndX;
		movingDistance = mMaitaMovingDistance;

		currentX = startX;
		currentY = maitaY;

		face = Consts.MaitaFaces.WALK01;

		isGameOver = false;
		isSleeping = false;

		maxHitPoint = MAITA_HITPOINT;
		currentHitPoint = MAITA_HITPOINT;

		mToCenterTime = 0;
	}

	/**
	 * 時間経過に合わせてmaitaを画面中央へ移動させながら拡大する。
	 * 
	 * @param time 前回からの経過時間
	 */
	public void moveToCenter(long time) {
		mToCenterTime += time;

		// X軸移動
		if (centerX - currentX != 0) {
			// The step is 1/20 of the remaining distance. For example, 100 px away gives a 5 px
			// step. Within 20 px it moves 1 px in either direction.
			float xPer = (centerX - currentX) / 20;
			if (xPer > 0) {
				xPer = xPer < 1 ? 1 : xPer;
			} else {
				xPer = xPer > -1 ? -1 : xPer;
			}
			currentX += xPer;
		}

		// Y軸移動
		if (centerY - currentY != 0) {
			// Y closes 1/30 of the remaining distance per call, slower than X's 1/20, with the
			// same one-pixel minimum step.
			float yPer = (centerY - currentY) / 30;
			if (yPer > 0) {
				yPer = yPer < 1 ? 1 : yPer;
			} else {
				yPer = yPer > -1 ? -1 : yPer;
			}
			currentY += yPer;
		}

		// 大きさのアップ
		float ratio = mToCenterTime * 100 / MOVE_TO_CENTER_TIME;
		if (ratio > 100) {
			ratio = 100;
		}

		expansion = 1 + ((maxExpantion - 1) * ratio) / 100;
		faceMove(time);
	}

	public void setCenter() {
		currentX = centerX;
		currentY = centerY;
	}

	/**
	 * 進行率1~100%
	 * 
	 * @param now
	 */
	public void moveToPosition(int now) {
		// now = 100 leaves the character at the track start and now = 0 puts it at the center. now
		// = 25 places it 75% of the way from the start toward the center.
		float maitaFullX = centerX - mMaitaStartX;
		float maitaFullY = centerY - maitaY;
		currentX = mMaitaStartX + maitaFullX * (100 - now) / 100;
		currentY = maitaY + maitaFullY * (100 - now) / 100;
	}

	/**
	 * ランダムに移動・拡大縮小・表情変更を行う
	 * 
	 * @param time
	 */
	public void moveRandom(long time) {

		// About one call in 50 picks a new drift direction, flips the scale drift between growing
		// and shrinking, and chooses a random face pair.
		long rand = mRandom.nextInt(50);
		if (rand == 0) {
			mRandomAngle = mRandom.nextInt(360);
			mRandomDistanceX = (float) (mRandomDistance * Math
					.sin(mRandomAngle));
			mRandomDistanceY = (float) (mRandomDistance * Math
					.cos(mRandomAngle));
			
			// mRandomScale starts at 0, so the first flip makes the character shrink.
			if (mRandomScale < 0) {
				mRandomScale = +0.05f;
			} else {
				mRandomScale = -0.05f;
			}
			rand = mRandom.nextInt(3);
			switch ((int)rand) {
			case 0:
				face = Consts.MaitaFaces.WALK01;
				break;
			case 1:
				face = Consts.MaitaFaces.SLEEP01;
				break;
			case 2:
				face = Consts.MaitaFaces.GRAD01;
				break;
			}

			// Moves the chosen face straight to its second frame (WALK02, SLEEP02 or GRAD02) and
			// restarts the 200 ms countdown.
			faceChange();
		}

		expansion += mRandomScale;
		// Keeps the scale between 2 and maxExpantion.
		if (expansion < 2) {
			expansion = 2;
		} else if (expansion > maxExpantion) {
			expansion = maxExpantion;
		}

		currentX += mRandomDistanceX;
		currentY += mRandomDistanceY;

		// At an edge, the drift on that axis is turned back inward and applied once more, so the
		// sprite bounces off. The right and bottom limits subtract the scaled size so the whole
		// sprite stays on screen.
		if (currentX < 0) {
			mRandomDistanceX = Math.abs(mRandomDistanceX);
			currentX += mRandomDistanceX;

		}
		if (currentX > mDispWidth - width * expansion) {
			mRandomDistanceX = -Math.abs(mRandomDistanceX);
			currentX += mRandomDistanceX;
		}

		if (currentY < 0) {
			mRandomDistanceY = Math.abs(mRandomDistanceY);
			currentY += mRandomDistanceY;

		}
		if (currentY > mDispHeight - height * expansion) {
			mRandomDistanceY = -Math.abs(mRandomDistanceY);
			currentY += mRandomDistanceY;
		}
		faceMove(time);
	}

}
