/*
 * Stores JSON text rows in one SQLite database whose tables, one per DBTableName constant, all
 * share the column list built from the DBKey constants, and each helper instance works only on the
 * table chosen at construction. Every data method opens one shared SQLiteDatabase handle on first
 * use and reuses it until close. Cursor columns are read with DBKey.ordinal(), which works because
 * every query projects the columns in DBKey declaration order. Inserts replace any earlier row
 * with the same TXT_ID.
 */
package com.edu.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSON;
import com.edu.child.ebook.bean.CollectItem;
import com.edu.child.ebook.bean.ProductType;

import java.util.ArrayList;

/**
 * 离线数据使用的SQLite辅助类，目前分两个表，一个为页面显示的离线数据，另一个为“我的收藏”里需要显示的数据
 * 
 */
public class HistoryJsonDbHelper extends SQLiteOpenHelper {
	/** 数据库名 */
	private static final String DB_NAME = "eduChildEBook.db";
	/** 数据库版本号,每次修改数据库，都需要自增版本 */
	private static final int DB_VERSION = 2;
	/** 表名 */
	private final String TableName;

	/**
	 * 当前打开的数据库，多个方法共用
	 */
	private SQLiteDatabase mSQLiteDatabase;

	/**
	 * 数据库表名
	 */
	public enum DBTableName {
		/** 我的收藏 */
		LIKE,
		/** 离线数据 */
		PAGE
	}

	/**
	 * 数据库表字段名
	 */
	public enum DBKey {
		/** 主键，int，自增 */
		INT_PRIMARY,
		/** 用于查询类型的，TEXT */
		TXT_TYPE,
		/** 用于保存内容，TEXT */
		TXT_JSON,
		/** 用于保存ID的，TEXT */
		TXT_ID
	}

	/**
	 * create构造器
	 * 
	 * @param context
	 *            上下文
	 * @param tableName
	 *            表名
	 */
	public HistoryJsonDbHelper(final Context context,
			final DBTableName tableName) {
		super(context, DB_NAME, null, DB_VERSION);
		// The enum constant's name is used verbatim as the SQL table name, so it must match a
		// table created in onCreate.
		this.TableName = tableName.name();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String tablenames[] = getEnumNames(DBTableName.values());

		for (int k = 0; k < tablenames.length; k++) {
			// CREATE TABLE IF NOT EXISTS makes this repeatable, and every table gets the same
			// columns, so LIKE and PAGE differ only by name.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + tablenames[k] + " ("
					+ getSQLString() + ");");
		}
	}

	/**
	 * 取得建立表的语句
	 */
	private String getSQLString() {

		StringBuffer buffer = new StringBuffer();

		String str[] = getEnumNames(DBKey.values());

		for (int k = 0; k < str.length; k++) {

			// 以INT开头的字段作为自增主键，以TXT开头的字段为TEXT类型
			buffer.append(str[k]);

			// The INT column always gets a trailing comma and TXT columns get one except the last,
			// so the current order gives "INT_PRIMARY INTEGER  PRIMARY KEY autoincrement,TXT_TYPE
			// TEXT,TXT_JSON TEXT,TXT_ID TEXT"; an INT constant placed last would leave a dangling
			// comma.
			if (str[k].startsWith("INT")) {
				buffer.append(" INTEGER  PRIMARY KEY autoincrement,");
			} else if (str[k].startsWith("TXT")) {
				buffer.append(" TEXT");
				buffer.append(k < str.length - 1 ? "," : "");
			}
		}

		return buffer.toString();
	}

	private static final String[] getEnumNames(Enum<?>[] values) {
		String str[] = new String[values.length];

		for (int k = 0; k < str.length; k++) {
			str[k] = values[k].name();
		}

		return str;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		String tablenames[] = getEnumNames(DBTableName.values());

		for (int k = 0; k < tablenames.length; k++) {
			// Raising DB_VERSION therefore drops every table, with all stored history and
			// favourites, before recreating them empty.
			db.execSQL("DROP TABLE IF EXISTS " + tablenames[k]);
		}

		onCreate(db);
	}

	@Override
	public void close() {
		// super.close closes the database the helper cached; the shared handle is then cleared so
		// the next data call reopens it.
		super.close();

		if (mSQLiteDatabase != null && mSQLiteDatabase.isOpen()) {
			mSQLiteDatabase.close();
		}

		mSQLiteDatabase = null;
	}

	public long insertData(String productId, ContentValues value) {

		// Deleting rows with the same product ID first keeps at most one row per TXT_ID in this
		// table.
		deleteById(productId);

		// mSQLiteDatabase.insert()返回值 -1为失败 其他为新插入的ID
		getWritable();

		return mSQLiteDatabase.insert(TableName, DBKey.INT_PRIMARY.name(),
				value);
	}

	public boolean updateData(long id, ContentValues value) {
		return updateData(DBKey.INT_PRIMARY.name(), String.valueOf(id), value);
	}

	public boolean updateData(String key, String id, ContentValues value) {
		getWritable();

		return mSQLiteDatabase.update(TableName, value, key + "=?",
				new String[] { id }) > 0;
	}

	public boolean deleteData(long id) {
		getWritable();

		return mSQLiteDatabase.delete(TableName, DBKey.INT_PRIMARY.name()
				+ "=?", new String[] { id + "" }) > 0;
	}

	/**
	 * 根据产品ID删除收藏
	 * 
	 * @param id
	 *            产品ID
	 * @return true为删除成功，false为删除失败
	 */
	public boolean deleteById(String id) {
		getWritable();

		return mSQLiteDatabase.delete(TableName, DBKey.TXT_ID.name() + "=?",
				new String[] { id }) > 0;
	}

	/**
	 * 获取WritableDatabase
	 */
	private void getWritable() {
		// Whichever of getWritable or getReadable runs first decides the handle that later calls
		// share.
		if (mSQLiteDatabase == null)
			mSQLiteDatabase = getWritableDatabase();
	}

	private void getReadable() {
		if (mSQLiteDatabase == null)
			mSQLiteDatabase = getReadableDatabase();
	}

	public Cursor fetchAllData() {
		getReadable();

		return mSQLiteDatabase.query(TableName, getEnumNames(DBKey.values()),
				null, null, null, null, DBKey.INT_PRIMARY.name() + " desc ");
	}

	/**
	 * 根据类型取得数据表，
	 * 
	 */
	public ArrayList<CollectItem> fetchDataByType(ProductType type) {
		getReadable();
		Cursor mCursor = mSQLiteDatabase.query(TableName,
				getEnumNames(DBKey.values()), DBKey.TXT_TYPE + "=?",
				new String[] { type.name() }, null, null,
				DBKey.INT_PRIMARY.name() + " desc ");

		// Stays null when the query matches nothing, so callers get null rather than an empty
		// list.
		ArrayList<CollectItem> list = null;
		if (mCursor != null && mCursor.moveToFirst()) {
			list = new ArrayList<CollectItem>();

			do {
				list.add(JSON.parseObject(mCursor.getString(DBKey.TXT_JSON.ordinal()), CollectItem.class));
			} while (mCursor.moveToNext());
		}
		if (mCursor != null) {
			mCursor.close();
		}

		return list;
	}

	public Cursor fetchData(long id) throws SQLException {
		return query(DBKey.INT_PRIMARY.name(), String.valueOf(id));
	}

	public Cursor query(String key, String id) throws SQLException {
		getReadable();
		// Distinct query, newest first by primary key; the cursor is moved to its first row if
		// there is one, and the caller must close it.
		Cursor mCursor = mSQLiteDatabase.query(true, TableName,
				getEnumNames(DBKey.values()), key + "=?",
				new String[] { id }, null, null, DBKey.INT_PRIMARY.name()
						+ " desc ", null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Closing here releases the shared handle when the helper is collected without an explicit
		// close.
		close();
	}
}
