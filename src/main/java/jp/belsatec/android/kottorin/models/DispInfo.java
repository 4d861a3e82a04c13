/*
 * Holds a flat set of public display fields (title, stage, score, high score, ranking rows,
 * announcements, two telops and per-sprite placement), with every array slot filled with an object
 * at construction so callers can index without null checks. Sprite entries are inner classes whose
 * setMatrix turns position, scale and angle into an android Matrix for drawing.
 */
package jp.belsatec.android.kottorin.models;

import android.graphics.Matrix;

import jp.belsatec.android.kottorin.Consts;

//★DispInfo
public class DispInfo {

	/**
	 * Non-static inner class, so each instance needs an enclosing DispInfo; the constructor below
	 * creates them.
	 */
	public class BaseDispInfo {
		public int width;
		public int height;
		public int x;
		public int y;
		public float angle;
		public float expansion;

		/**
		 * Because preScale and preRotate pre-concatenate, a point is rotated first, then scaled,
		 * then translated by x and y. The pivot uses integer halves of the unscaled size, so a
		 * 33x20 sprite rotates about (16,10). An expansion of zero or less leaves the scale at 1,
		 * and a zero angle skips rotation.
		 */
		public void setMatrix(Matrix matrix) {
			matrix.setTranslate(x, y);
			if (expansion > 0.0f) {
				matrix.preScale(expansion, expansion);
			}

			if (angle != 0.0f) {
				matrix.preRotate(angle, width / 2, height / 2);
			}

		}
	}

	public class KotoriDispInfo extends BaseDispInfo {
		public Consts.KotoriFaces face;
		public KotoriKind kotoriKind;
		public KotoriModel.AnimeMode animeMode;

		public KotoriDispInfo() {
			face = Consts.KotoriFaces.NORMAL;
		}
	}

	public class MaitaDispInfo extends BaseDispInfo {
		public Consts.MaitaFaces face;

		public MaitaDispInfo() {
			face = Consts.MaitaFaces.WALK01;
		}
	}

	public DispMessage[] announces = new DispMessage[10];

	public DispMessage telop1 = new DispMessage();
	public DispMessage telop2 = new DispMessage();

	public DispMessage[] rankingRank = new DispMessage[10];

	public DispMessage[] rankingPoint = new DispMessage[10];

	public int kotoriListSize;

	public String title = "KOTTORIN";
	public float titleFontSize;
	public float titleX;
	public float titleY;
	public int titleColor;

	public int stageNo;
	public String stageNoString;
	public float stageLocateX;
	public float stageLocateY;

	// ★point
	public String scoreString;
	public int point;
	public float pointLocateX;
	public float pointLocateY;
	public boolean continueFlag;
	public String hiscore = "HIGH SCORE";

	public float hiscoreX;
	public float hiscoreY;
	public int hiscoreColor;

	// ★rankingListLength
	public int rankingListLength;

	public String touch2menu = "TOUCH to MENU";
	public float touchX;
	public float touchY;

	/**
	 * Fixed at 192 slots, each filled in the constructor and reused rather than reallocated.
	 */
	public KotoriDispInfo[] kotoriList = new KotoriDispInfo[192];
	public int announceLength;

	public MaitaDispInfo maita;

	/**
	 * After this runs no array element and no maita entry is null.
	 */
	public DispInfo() {
		for (int i = 0; i < kotoriList.length; i++) {
			kotoriList[i] = new KotoriDispInfo();
		}

		for (int i = 0; i < announces.length; i++) {
			announces[i] = new DispMessage();
		}

		for (int i = 0; i < rankingRank.length; i++) {
			rankingRank[i] = new DispMessage();
		}

		for (int i = 0; i < rankingPoint.length; i++) {
			rankingPoint[i] = new DispMessage();
		}

		maita = new MaitaDispInfo();
	}
}
