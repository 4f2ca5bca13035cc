/*
 * Stores rows of type, name and a JSON string in one SQLite table and exposes them through the
 * content-provider interface. Building the helper runs initData, which fixes the table name, sets
 * the static uri that other classes use, and registers two patterns: the whole table (code 1) and
 * one row by numeric id (code 2). delete, query and update add an id_auto condition for code 2 and
 * keep the caller's selection otherwise, while insert and delete notify observers.
 */
package com.galravio.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.galravio.tools.LogSwitch;

/**
 * 类名：DataProvider<br>
 * 功能：获取和操作数据库<br>
 */
public class DataProvider extends ContentProvider {
	private final String TAG = getClass().getSimpleName();
	private String nameTable;// 表名
	private String namePackage;// 包名
	private UriMatcher matcher;// 匹配器
	private SqlHelper helper;// sql工具
	/**
	 * Stays null until initData runs during onCreate; QueryData reads it to address this provider.
	 */
	public static Uri uri;// 匹配的地址

	/**
	 * 功能描述：初始化<br>
	 */
	@Override
	public boolean onCreate() {
		// The helper constructor also runs initData, so matcher, nameTable and uri are all set by
		// the end of this line, while the database file is opened only on the first
		// getReadableDatabase call.
		helper = new SqlHelper(getContext());
		return false;
	}

	/**
	 * 功能描述：删除数据<br>
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int code = matcher.match(uri);
		SQLiteDatabase db = helper.getReadableDatabase();
		int count = 0;
		switch (code) {
		case 2:
			String id = uri.getPathSegments().get(1);
			selection = selection != null ? selection + " and id_auto=" + id : "id_auto=" + id;
			break;
		default:
			break;
		}
		// With code 1 and a null selection, SQLiteDatabase.delete removes every row and returns
		// how many went.
		count = db.delete(nameTable, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		LogSwitch.v(TAG, "delete", null);
		return count;
	}

	/**
	 * 功能描述：获取当前的类型<br>
	 */
	@Override
	public String getType(Uri uri) {
		return uri.toString();
	}

	/**
	 * 功能描述：插入数据<br>
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// SQLiteDatabase.insert returns -1 when the row cannot be written, and the returned URI
		// then ends in /-1.
		long rowID = db.insert(nameTable, null, values);
		Uri rowURI = ContentUris.withAppendedId(uri, rowID);
		getContext().getContentResolver().notifyChange(rowURI, null);
		LogSwitch.v(TAG, "insert", null);
		return rowURI;
	}

	/**
	 * 功能描述：数据查询<br>
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The builder is limited to the single table, so the projection and selection only see its
		// columns.
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		SQLiteDatabase db = helper.getReadableDatabase();
		query.setTables(nameTable);
		int code = matcher.match(uri);
		switch (code) {
		case 2:
			String id = uri.getPathSegments().get(1);
			selection = selection != null ? selection + " and id_auto=" + id : " id_auto=" + id;
			break;
		default:
			break;
		}
		LogSwitch.v(TAG, "query", null);
		return query.query(db, projection, selection, selectionArgs, null, null, sortOrder);

	}

	/**
	 * Applies the same code-2 id rewrite as delete and query before writing.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getReadableDatabase();
		int code = matcher.match(uri);
		switch (code) {
		case 2:
			String id = uri.getPathSegments().get(1);
			selection = selection != null ? selection + " and id_auto=" + id : " id_auto=" + id;
			break;
		default:
			break;
		}
		db.delete(nameTable, "type =?", new String[] { selection });
		int count = db.update(nameTable, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		LogSwitch.v(TAG, "update", null);
		return count;
	}

	/**
	 * 功能描述：初始化<br>
	 */
	private void initData() {
		// The package name becomes the URI authority, so uri and both patterns resolve only when
		// the provider is registered under that authority.
		namePackage = getContext().getPackageName();
		nameTable = "radish";
		uri = Uri.parse("content://" + namePackage + "/" + nameTable);
		matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI(namePackage, nameTable, 1);
		// The # wildcard matches digits only, so a path such as radish/abc gives NO_MATCH and is
		// handled as the whole table.
		matcher.addURI(namePackage, nameTable + "/#", 2);// 通配符#
	}

	// Sql数据库辅助工具
	private class SqlHelper extends SQLiteOpenHelper {
		public SqlHelper(Context context) {
			// The version is 1; raising it makes SQLiteOpenHelper call onUpgrade, which drops the
			// table.
			super(context, "radish.db", null, 1);
			initData();
		}

		/**
		 * 功能描述：创建了数据库时才执行<br>
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			LogSwitch.w(TAG, "onCreated", null);
			// "if not exists" keeps this statement harmless if the table is already present.
			StringBuffer stringBuffer = new StringBuffer("create table if not exists ");
			stringBuffer.append(nameTable);
			stringBuffer
					.append("(" + "id_auto integer primary key autoincrement" + ",type char(10), name char(20),json char(500)" + ");");
			db.execSQL(stringBuffer.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Every stored row is lost here before onCreate rebuilds an empty table.
			db.execSQL("drop table " + nameTable);
			onCreate(db);
			LogSwitch.w(TAG, "onUpgraded", null);
		}
	}

}
