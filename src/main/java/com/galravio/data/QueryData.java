/*
 * Uses DataProvider, through the content resolver, as a small store in which type and name
 * together identify an entry and json holds its value. update replaces an entry by removing
 * matching rows and inserting a new one, select(type) returns the json of the last row of that
 * type, and select(type, name) reports whether the pair is present.
 */
package com.galravio.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galravio.tools.LogSwitch;

/**
 * 类名：QueryData<br>
 * 功能：数据查询<br>
 */
public class QueryData {
	private final String TAG = getClass().getSimpleName();
	private final Context context;

	/**
	 * 功能描述：数据查询构造函数<br>
	 * 参数说明：Activity对应的Context
	 */
	public QueryData(Context context) {
		this.context = context;
	}

	/**
	 * 功能描述：插入数据<br>
	 */
	private void insert(String type, String name, String json) {
		ContentValues cv = new ContentValues();
		cv.put("type", type);
		cv.put("name", name);
		cv.put("json", json);
		// Goes through DataProvider.uri, so the provider must already have run initData.
		context.getContentResolver().insert(DataProvider.uri, cv);
		LogSwitch.v(TAG, "insert", "value=" + cv.toString());
	}

	/**
	 * 功能描述：数据查询<br>
	 */
	public String select(String type) {
		LogSwitch.v(TAG, "select", null);
		String[] projection = new String[] { "type", "name", "json" };
		String selection = "type = ? ";
		String[] selectionArgs = new String[] { type };
		Cursor cursor = context.getContentResolver().query(DataProvider.uri, projection, selection, selectionArgs, null);

		String json = null;
		if (cursor != null && cursor.getCount() > 0) {
			// When several names share a type, only the row the query yields last is read, and
			// index 2 is json in the projection above.
			cursor.moveToLast();
			json = cursor.getString(2);
		}
		cursor.close();
		return json;
	}

	/**
	 * 功能描述：判断当前的数据是否存在<br>
	 */
	public boolean select(String type, String name) {
		LogSwitch.v(TAG, "select", null);
		String[] projection = new String[] { "type", "name", "json" };
		String selection = "type = ? and name = ?";
		String[] selectionArgs = new String[] { type, name };
		Cursor cursor = context.getContentResolver().query(DataProvider.uri, projection, selection, selectionArgs, null);

		// Any count above zero counts as present, so duplicate rows of one pair also give true.
		boolean is = cursor != null && cursor.getCount() > 0;
		cursor.close();
		return is;
	}

	/**
	 * 功能描述：更新数据<br>
	 */
	public void update(String type, String name, String json) {
		LogSwitch.v(TAG, "update", "insert");
		String selection = "type = ? and name = ?";
		String[] selectionArgs = new String[] { type, name };
		// Both branches insert, and the delete first removes every row of this type and name, so
		// after the call one row holds the pair under a new id_auto.
		if (select(type, name)) {
			context.getContentResolver().delete(DataProvider.uri, selection, selectionArgs);
			insert(type, name, json);
		} else {
			insert(type, name, json);
		}
	}

}
