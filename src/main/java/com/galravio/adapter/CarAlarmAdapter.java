/*
 * Feeds a list view one row per alarm record, where each record is a string map; getView inflates
 * the row layout only when no recycled view is given, caches its four text views in a Holder kept
 * as the view's tag, and fills them from the map keys name, time, speed and warm.
 */
package com.galravio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ln.datangwulian.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 车辆报警适配器
 */
public class CarAlarmAdapter extends BaseAdapter {

	/**
	 * Held by reference and not copied, so the caller's list and this adapter share the same rows.
	 */
	private ArrayList<Map<String, String>> maps = null;
	private Context context = null;

	private LayoutInflater inflater = null;

	@SuppressWarnings("deprecation")
	public CarAlarmAdapter(ArrayList<Map<String, String>> maps, Context context) {
		this.maps = maps;
		this.context = context;
		// 加载布局管理器
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return maps.size();
	}

	@Override
	public Object getItem(int position) {
		return maps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row index, so ids shift when rows are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A null convertView means no recycled row is available, so a fresh row is inflated and
		// its views are looked up once; otherwise the Holder stored in the tag skips the
		// findViewById calls.
		if (null == convertView) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_car_ararm, null);
			holder.textViewPeople = (TextView) convertView.findViewById(R.id.item_car_aram_textViewPeopleName);
			holder.textViewWarmTime = (TextView) convertView.findViewById(R.id.item_car_aram_textViewWarmTime);
			holder.textViewSpeed = (TextView) convertView.findViewById(R.id.item_car_aram_textViewSpeed);
			holder.textViewWarm = (TextView) convertView.findViewById(R.id.item_car_aram_textViewCarWarm);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// A key missing from the map yields null from get, which TextView shows as empty text.
		holder.textViewPeople.setText(maps.get(position).get("name"));
		holder.textViewWarmTime.setText(maps.get(position).get("time"));
		holder.textViewSpeed.setText(maps.get(position).get("speed"));
		holder.textViewWarm.setText(maps.get(position).get("warm"));
		return convertView;
	}

	/**
	 * 内部类，用于存放组件，节约内存
	 */
	private class Holder {
		TextView textViewPeople = null;
		TextView textViewWarmTime = null;
		TextView textViewWarm = null;
		TextView textViewSpeed = null;

	}

}
