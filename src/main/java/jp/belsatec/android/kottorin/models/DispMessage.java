/*
 * Text placed at x,y with a color, which can glide in a straight line from a start point to an end
 * point over a set time. setAnime works out a velocity per time unit, and each proc call adds the
 * elapsed time and recomputes the position from the start point. setLocate makes the start and end
 * the same point, so proc keeps the text where it is.
 */
package jp.belsatec.android.kottorin.models;

public class DispMessage {
	public String message;
	public float x;
	public float y;
	public int color;
	public int size;
	public boolean hiden = false;

	private float mStartX;
	private float mStartY;
	private float mEndX;
	private float mEndY;
	private int mFrontColor;
	private int mBlinkColor;
	private long mBlinkInterval = 0;
	private long mAnimeTime = 0;
	private long mElapsedTime;
	private float mVelocityX = 0;
	private float mVelocityY = 0;

	public void setLocate(float x, float y) {
		this.x = x;
		mStartX = x;
		mEndX = x;
		this.y = y;
		mStartY = y;
		mEndY = y;
	}

	public void setColor(int frontColor) {
		mFrontColor = frontColor;
		mBlinkColor = frontColor;
		color = frontColor;
	}
	
	/**
	 * Velocity is distance over time: going from 0 to 100 over 1000 gives 0.1 per unit. An
	 * animeTime of 0 or below leaves the velocity at 0, so proc jumps straight to the end point.
	 */
	public void setAnime(float startX, float startY, float endX, float endY,
			long animeTime) {
		mStartX = startX;
		x = startX;
		mStartY = startY;
		y = startY;
		mEndX = endX;
		mEndY = endY;
		mAnimeTime = animeTime;

		mVelocityX = 0;
		mVelocityY = 0;
		if (animeTime > 0) {
			mVelocityX = (endX - startX) / animeTime;
			mVelocityY = (endY - startY) / animeTime;
		}
	}

	/**
	 * 
	 * @param time progressTime
	 * @return false when the animation is finished
	 */
	public boolean proc(int time) {
		mElapsedTime += time;

		if (mBlinkInterval != 0) {
			if ((int) (mElapsedTime/mBlinkInterval)%2 == 0) {
				color = mFrontColor;
			} else {
				color = mBlinkColor;
			}
		}
		
		// With that setup, 250 elapsed gives x = 25. Once the elapsed time passes animeTime, or
		// when animeTime is 0, the text snaps to the end point and false is returned.
		if (mAnimeTime != 0 && mElapsedTime <= mAnimeTime) {
			x = mStartX + mVelocityX * mElapsedTime;
			y = mStartY + mVelocityY * mElapsedTime;

			return true;
		} else {
			x = mEndX;
			y = mEndY;
			return false;
		}
	}

}
