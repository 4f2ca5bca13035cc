/*
 * allItems is fixed at construction, while items is what the list shows. items starts as the same
 * list. Each filter run builds a new list, which publishResults swaps in and announces.
 */
package com.galravio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 自动完成适配器: 显示包含输入内容(不区分大小写)的项。过滤的是构造时传入列表的副本,
 * 原列表不会被改动。行布局的根须是TextView。
 */
public class FilterAdapter<T> extends BaseAdapter implements Filterable {
	private LayoutInflater inflater;
	private int resource;
	private List<T> allItems;
	private List<T> items;
	private Filter filter;

	public FilterAdapter(Context context, int resource, List<T> objects) {
		this.inflater = LayoutInflater.from(context);
		this.resource = resource;
		// Copied so that later changes to the caller's list don't change the suggestions.
		this.allItems = new ArrayList<T>(objects);
		this.items = allItems;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions in the current filtered list, so they shift after each filter.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView when one is given; a row root that is not a TextView fails this cast.
		TextView textView = (TextView) (convertView == null ? inflater.inflate(resource, parent, false) : convertView);
		textView.setText(getItem(position).toString());
		return textView;
	}

	@Override
	public Filter getFilter() {
		// Created once and reused by every later getFilter call.
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<T> list = new ArrayList<T>();
					// A null constraint becomes "", which every string contains, so all items
					// match; e.g. key "ab" matches "CAB" once both are lowercased.
					String key = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
					for (T item : allItems) {
						if (item.toString().toLowerCase(Locale.getDefault()).contains(key)) {
							list.add(item);
						}
					}
					FilterResults results = new FilterResults();
					results.values = list;
					results.count = list.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					items = (List<T>) results.values;
					// An empty result invalidates the list instead of only refreshing it.
					if (results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			};
		}
		return filter;
	}
}
