/*
 * Keeps an in-memory copy of the ten best scores from the kottorin_rank table of an SQLite
 * database supplied through setDb. init() reloads the list ordered by point and then newest date
 * first; addScore inserts a row and reloads to find its rank, and dataReset clears the table and
 * reloads. setDb must run before init, addScore or dataReset, since they use mDb without a null
 * check.
 */
package jp.belsatec.android.kottorin.managers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;

import jp.belsatec.android.kottorin.datas.ScoreInfo;

public class RankingManager {

	private static RankingManager mRankingManager = null;

	private SQLiteDatabase mDb;
	private static final int RANK_MAX = 10;

	static final String [] SCOLS = {
			"point" ,"stage" ,"date"
	};

	static final String SORDERBY = "point DESC,date DESC";
	static final String SLIMIT = "10";

	/**
	 * Filled only by init(); getList hands out this same object, so callers see it change after
	 * every reload.
	 */
	private LinkedList<ScoreInfo> mRankDataList = new LinkedList<ScoreInfo>();

	private RankingManager() {

	}

	public static RankingManager getInstance() {
		if (mRankingManager == null) {
			mRankingManager = new RankingManager();
		}
		return mRankingManager;
	}

	public void setDb(SQLiteDatabase db) {
		mDb = db;
	}

	/**
	 * The list is cleared before reading, so an empty table leaves it empty; at most SLIMIT rows
	 * are read.
	 */
	public void init() {
		Cursor c = mDb.query("kottorin_rank", SCOLS, null, null, null, null, SORDERBY, SLIMIT);
		mRankDataList.clear();
		boolean hasRow = c.moveToFirst();
		if (hasRow) {
			int IdxPoint = c.getColumnIndex("point");
			int IdxStage = c.getColumnIndex("stage");
			int IdxDate = c.getColumnIndex("date");
			while(hasRow) {
				int point = c.getInt(IdxPoint);
				int stage = c.getInt(IdxStage);
				long date = c.getLong(IdxDate);
				ScoreInfo info = new ScoreInfo(point, stage, date);
				mRankDataList.add(info);
				hasRow = c.moveToNext();
			}
		}
		c.close();
	}

	public int addScore(int point, int stage, long date) {
		// A score is rejected without writing only when the list is full and the score is strictly
		// below the tenth entry; an equal score with a later date is stored and sorts above the
		// older one.
		if (mRankDataList.size() >= RANK_MAX) {
			if (point < mRankDataList.getLast().point) {
				return -1;
			}
		}
		ContentValues values = new ContentValues();
		values.put("point", point);
		values.put("stage", stage);
		values.put("date", date);
		mDb.beginTransaction();
		try {
			mDb.insert("kottorin_rank", null, values);
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			mDb.endTransaction();
		}
		///　注意　データ追加時にListを利用しない
		init();
		// The rank is 1-based and found by matching the date, e.g. a match in the third row gives
		// 3; the result is -1 if the new row is not in the top ten after reloading.
		for (int i = 0; i < mRankDataList.size(); ++i) {
			if (mRankDataList.get(i).date == date) {
				return (i + 1);
			}
		}
		return -1;
	}

	public LinkedList<ScoreInfo> getList() {
		return mRankDataList;
	}

	public void release() {
		if (mDb != null) {
			mDb.close();
		}
	}

	/**
	 * Deletes all rows in one transaction and then reloads, which leaves the list empty if the
	 * delete was committed.
	 */
	public void dataReset() {
		mDb.beginTransaction();
		try {
		mDb.delete("kottorin_rank", null, null);
		mDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDb.endTransaction();
		}
		init();
	}
}
