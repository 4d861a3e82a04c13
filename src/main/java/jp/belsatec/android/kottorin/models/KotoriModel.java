/*
 * Keeps per-bird state on top of ObjectModel: kind, an original slot position, animation and
 * current positions, animation mode and timers, face, direction flags and fly attack data. setInfo
 * resets a bird for reuse, and setStartPos snaps it back to its original slot. copy takes over
 * another bird's animation state without touching this bird's original or current positions.
 */
package jp.belsatec.android.kottorin.models;

import jp.belsatec.android.kottorin.Consts;

public class KotoriModel extends ObjectModel {

	public enum FlyPhase {
		FLUFFY, WAIT, ATTACK, SATISFY
	}

	public enum AnimeMode {
		NONE, MOVE, ROTATE, FALL, FLY
	}

	private static final boolean LOCAL_LOGV = false;
	public KotoriKind kotoriKind;
	public float originalPosX;
	public float originalPosY;
	public float animePosX;
	public float animePosY;
	public boolean isTouched;
	public boolean purge;
	public AnimeMode animeMode;
	public long animeTotalTime;
	public long animeRemainingTime;
	public Consts.KotoriFaces face;
	public long nextFaceChangeTime;
	public int index;
	public float xvec;
	public float yvec;
	
	public long fluffyTime = 300;

	public boolean actUp;
	public boolean actDown;
	public boolean actLeft;
	public boolean actRight;

	public float currentPosX;
	public float currentPosY;
	public long flyTime;
	public long flyWaitTime = 600;
	public int attackPower;
	public FlyPhase flyPhase;

	public KotoriModel() {
		this.animeMode = AnimeMode.NONE;
		this.flyPhase = FlyPhase.FLUFFY;
	}

	/**
	 * Clears the act flags, purge, positions, animation, face, attack power and angle. It leaves
	 * flyPhase, index, isTouched, xvec, yvec and flyTime as they were.
	 */
	public void setInfo(KotoriKind kotoriKind, float firstPosX, float firstPosY) {

		this.kotoriKind = kotoriKind;
		this.actUp = false;
		this.actDown = false;
		this.actLeft = false;
		this.actRight = false;
		this.purge = false;
		this.originalPosX = firstPosX;
		this.animePosX = firstPosX;
		this.currentPosX = firstPosX;

		this.originalPosY = firstPosY;

		this.animePosY = firstPosY;
		this.currentPosY = firstPosY;
		this.animeMode = AnimeMode.NONE;
		this.face = Consts.KotoriFaces.NORMAL;
		this.animeTotalTime = 0;
		this.animeRemainingTime = 0;
		this.attackPower = 0;
		this.angle = 0.0f;
	}

	public void setOriginalPos(float x, float y) {
		this.originalPosX = x;
		this.originalPosY = y;
	}

	public void setOriginalPos(KotoriModel model) {
		this.originalPosX = model.originalPosX;
		this.originalPosY = model.originalPosY;
	}

	/**
	 * Returns both the current and the animation positions to the original slot, discarding any
	 * animation offset.
	 */
	public void setStartPos() {
		this.currentPosX = this.animePosX = originalPosX;
		this.currentPosY = this.animePosY = originalPosY;
	}

	public void setAnimePos(float x, float y) {
		animePosX = x;
		animePosY = y;
	}

	/**
	 * Copies only the kind, animation position, mode, purge flag, timers and angle. The original
	 * and current positions, face, index and fly fields keep this bird's own values.
	 */
	public void copy(KotoriModel source) {
		this.kotoriKind = source.kotoriKind;
		this.animePosX = source.animePosX;
		this.animePosY = source.animePosY;
		this.animeMode = source.animeMode;
		this.purge = source.purge;
		this.animeTotalTime = source.animeTotalTime;
		this.animeRemainingTime = source.animeRemainingTime;
		this.angle = source.angle;
	}
}
