/*
 * A message that fades out over dispTime and then clears itself, which frees its GameMessages
 * slot.
 */
package jp.belsatec.android.kottorin.models;

public class PopupClass extends DispMessage {
	public long dispTime;
	public long elapsedTime;
	
	public PopupClass(int color) {
		this.color = 0xffffff & color;
		this.dispTime=0;
	}

	/**
	 * dispTimeとelapsedTimeからアルファ値を計算する
	 * 
	 * @return 計算されたアルファ値が含まれたcolor
	 */
	private long getColor() {
		if (dispTime == 0) {
			return 0;
		}
		
		long per = ((int) (elapsedTime * 100 / dispTime));
		per = 100 - per;
		// Alpha stays at 0xe0 until 40% of dispTime has passed, then falls linearly: with 30% left
		// it is 0x43, and at zero or less it is 0. The low 24 bits keep the RGB color.
		return (int) (0xff000000L & (per >= 0 ? (per > 60 ? 100 : per) : 0) * 0xe0000000L / 100 | this.color & 0xffffff);
	}
	
	public void setMessage(String message) {
		this.message = message;
		this.elapsedTime = 0;
		
	}

	public void elapse(long time) {
		if (this.elapsedTime > this.dispTime) {
			message= null;
		} else {
			this.elapsedTime += time;
			color=(int)getColor();
		}
		
	}
	
	
}
