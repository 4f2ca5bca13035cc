/*
 * Supplies alarm-notification rows to a list view from a list of string maps, reusing recycled row
 * views through a Holder kept in each view's tag and filling three text views from the keys
 * people, warm and time.
 */
package com.galravio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ln.datangwulian.R;

import java.util.List;
import java.util.Map;

/**
 * 车辆报警适配器--车辆报警通知使用的适配器
 */
public class CarAlarmNotfAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	/**
	 * Kept by reference, so whatever the caller adds to or removes from this list is what getCount
	 * and getView read next.
	 */
	private List<Map<String, String>> list = null;

	@SuppressWarnings("deprecation")
	public CarAlarmNotfAdapter(Context context, List<Map<String, String>> lists) {
		inflater = LayoutInflater.from(context);
		this.list = lists;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Only a fresh row pays for inflation and the three view lookups; a recycled row already
		// carries its Holder.
		if (null == convertView) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_car_ararm_notif, null);
			holder.textViewPeople = (TextView) convertView.findViewById(R.id.item_car_aram_textViewPeopleName);
			holder.textViewWarm = (TextView) convertView.findViewById(R.id.item_car_aram_textViewCarWarm);
			holder.textViewTime = (TextView) convertView.findViewById(R.id.item_car_aram_textViewTime);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The key here is people, not the name key read by CarAlarmAdapter, so each adapter needs
		// maps built for its own keys.
		holder.textViewPeople.setText(list.get(position).get("people"));
		holder.textViewWarm.setText(list.get(position).get("warm"));
		holder.textViewTime.setText(list.get(position).get("time"));
		return convertView;
	}

	/**
	 * 内部类，用于存放组件，节约内存
	 */
	private class Holder {
		TextView textViewPeople = null;
		TextView textViewWarm = null;
		TextView textViewTime = null;

	}

}
