/*
 * Each page is the view at its position. instantiateItem adds it to the pager and returns the view
 * itself as the key, so isViewFromObject compares by identity and destroyItem removes that same
 * view.
 */
package com.galravio.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * View适配器: 每页一个View
 */
public class ViewPagerAdapter extends PagerAdapter {
	private List<View> listViews;

	public ViewPagerAdapter(List<View> listViews) {
		// The list is held, not copied.
		this.listViews = listViews;
	}

	@Override
	public int getCount() {
		return listViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(listViews.get(position));
		return listViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
