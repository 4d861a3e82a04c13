/*
 * Opens the rank database file at version 1. When the file is first created, it builds one table
 * with an autoincrement _id and integer date, point and stage columns. The public name constants
 * give the table and column names that other code queries.
 */
package jp.belsatec.android.kottorin.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * こっとりんデータベースヘルパー
 *
 */
public class KottorinDatabaseHelper extends SQLiteOpenHelper {
	/** テーブル名 rank */
	public static final String TABLE_NAME = "kottorin_rank";
	/** ID */
	public static final String FIELD_ID = "_id";
	/** スコア */
	public static final String FIELD_POINT = "point";
	/** ステージ */
	public static final String FIELD_STAGE = "stage";
	/** 日付 */
	public static final String FIELD_DATE = "date";

	// データベース名
	private static final String DATABASE_NAME = "kottorin_rank.db";
	// データーベースバージョン
	private static final int CURRECT_VERSION = 1;

	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 */
	public KottorinDatabaseHelper(Context context) {
		// パラメータ：(アプリケーションコンテキスト、DB名、 CursorFactory、バージョン)
    super(context, DATABASE_NAME, null, CURRECT_VERSION);
	}

	@Override
  public void onCreate(SQLiteDatabase db) {
		// テーブルを作成する。( _id, date, point, stage)
		StringBuilder sb = new StringBuilder();
		sb.append("create").append(" ");
		sb.append("table").append(" ");
		sb.append(KottorinDatabaseHelper.TABLE_NAME).append(" (");
		sb.append(KottorinDatabaseHelper.FIELD_ID).append("  integer primary key autoincrement").append(",");
		sb.append(KottorinDatabaseHelper.FIELD_DATE).append(" integer ").append(", ");
		sb.append(KottorinDatabaseHelper.FIELD_POINT).append(" integer ").append(", ");
		sb.append(KottorinDatabaseHelper.FIELD_STAGE).append(" integer ");
		sb.append(")");

		// Runs the statement "create table kottorin_rank (_id  integer primary key
		// autoincrement,date integer , point integer , stage integer )". SQLiteOpenHelper calls
		// onCreate only when the database does not exist yet.
		db.execSQL(sb.toString());

  }

  /**
   * Raising CURRECT_VERSION leads here, and the empty body leaves the existing table and rows as
   * they are.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

  }
}
