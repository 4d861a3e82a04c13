/*
 * Plain holder for one score record: a point total, a stage number and a long date value, set
 * together.
 */
package jp.belsatec.android.kottorin.datas;

public class ScoreInfo {
    public int point;
    public int stage;
    public long date;

    public ScoreInfo(final int point, final int stage, final long date) {
        this.point = point;
        this.stage = stage;
        this.date = date;
    }
}
