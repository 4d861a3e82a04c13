/*
 * Owns two fixed telop messages and a pool of ten fading announcement popups. setAnnounceMessage
 * claims the first slot whose message is null. elapse advances only the busy slots, and each popup
 * clears its own message once its display time has passed, which frees that slot for reuse.
 */
package jp.belsatec.android.kottorin.models;

public class GameMessages {

	private static final String TAG = "GameMessages";
	private static final boolean LOCAL_LOGV = false;
	
	public DispMessage telop1;
	public DispMessage telop2;

	private static final int ANNOUNCE_MAX = 10;
	public PopupClass[] announceList = new PopupClass[ANNOUNCE_MAX];
	private static final int ANNOUNCE_COLOR = 0xff8000;
	
	public GameMessages() {
		for (int i = 0; i < announceList.length; i++) {
			announceList[i] = new PopupClass(ANNOUNCE_COLOR);
		}
		telop1 = new DispMessage();
		telop2 = new DispMessage();
	}
	
	/**
	 * Writes the fields directly and leaves the DispMessage animation state untouched.
	 */
	public void setTelop1(float x, float y, String message, int color) {
		telop1.x = x;
		telop1.y = y;
		telop1.message = message;
		telop1.color = color;
	}

	public void setTelop2(float x, float y, String message, int color) {
		telop2.x = x;
		telop2.y = y;
		telop2.message = message;
		telop2.color = color;
	}

	/**
	 * 
	 * @param popupX
	 * @param popupY
	 * @param message
	 * @param color
	 * @param sTime display time in milliseconds; 0 shows nothing
	 */
	public synchronized void setAnnounceMessage(float popupX, float popupY,
			String message, int color, int sTime) {
		int index = -1;
		
		// A null message marks a free slot. When all ten slots are busy, the new announcement is
		// dropped without notice.
		for (int i=0; i<announceList.length; i++) {
			if (announceList[i].message == null) {
				index = i;
				break;
			}
		}
		
		if (index != -1) {
			announceList[index].setMessage(message);
			announceList[index].color = color;
			announceList[index].dispTime = sTime;
			announceList[index].elapsedTime = 0;
			announceList[index].x = popupX;
			announceList[index].y = popupY;
		}
		
	}

	/**
	 * Slots with a null message are skipped, so an expired popup stays idle until
	 * setAnnounceMessage claims it again.
	 */
	public void elapse(long time) {
		for(int i=0; i<announceList.length; i++) {
			if (announceList[i].message != null) {
				announceList[i].elapse(time);
			}
		}
	}
	
}
