/*
 * Pages a fixed list of fragments in a view pager by using each fragment's root view as the page
 * object: instantiateItem adds the fragment on first use, puts its view into the container and
 * returns that view so isViewFromObject can match by identity, while destroyItem only removes the
 * view and leaves the fragment added.
 */
package com.galravio.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Fragment适配器
 */
public class FragmentAdapter extends PagerAdapter {
	private List<Fragment> listFragments;
	private FragmentManager fragmentManager;

	public FragmentAdapter(FragmentManager fragmentManager,
			List<Fragment> listFragments) {
		super();
		this.listFragments = listFragments;
		this.fragmentManager = fragmentManager;

	}

	@Override
	public int getCount() {
		return listFragments.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(listFragments.get(position).getView());
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		Fragment fragment = listFragments.get(position);

		// executePendingTransactions runs the add at once, so the fragment's view is ready to be
		// read just below.
		if (!fragment.isAdded()) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.add(fragment, fragment.getClass().getSimpleName());
			ft.commit();
			fragmentManager.executePendingTransactions();
		}

		// The parent check skips a view that is still attached, since a view that already has a
		// parent cannot be added again.
		if (fragment.getView().getParent() == null) {
			container.addView(fragment.getView());
		}

		return fragment.getView();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
