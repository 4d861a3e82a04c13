/*
 * Ten bird kinds, each tagged with an int code equal to its position in the declaration.
 */
package jp.belsatec.android.kottorin.models;

public enum KotoriKind {
	RED(0), GREEN(1), PURPLE(2), YELLOW(3), BROWN(4), ORANGE(5), BLACK(6), WHITE(
			7), WILD(8), NOTHING(9);

	private int intValue;

	private KotoriKind(int intValue) {
		this.intValue = intValue;
	}

	public int getIntValue() {
		return intValue;
	}

	/**
	 * Scans the kinds one by one for a matching code and returns null for any int outside 0..9.
	 */
	public static KotoriKind valueOf(int intValue) {
		for (KotoriKind kind : KotoriKind.values()) {
			if (kind.getIntValue() == intValue) {
				return kind;
			}
		}
		return null;
	}
}
