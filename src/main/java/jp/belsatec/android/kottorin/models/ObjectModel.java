/*
 * Base size, scale and rotation state shared by the game's moving sprites.
 */
package jp.belsatec.android.kottorin.models;

public class ObjectModel {
	public int width;
	public int height;
	/**
	 * rotate1回ごとに加算する角度
	 */
	public float twirlAngle;
	/**
	 * 現在の角度
	 */
	public float angle;
	/**
	 * 大きくさせるレシオ <br>
	 * 1が基準で2が２倍の大きさ
	 */
	public float expansion;

	public ObjectModel() {
		expansion = 1.0f;
		angle = 0.0f;
	}

	/**
	 * The remainder keeps the angle below 360: 350 + 20 gives 10.
	 */
	public void rotate() {
		this.angle = (this.angle + this.twirlAngle) % 360;
	}
}
