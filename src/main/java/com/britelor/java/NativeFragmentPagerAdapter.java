package com.britelor.java;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A PagerAdapter whose pages are android.app Fragments made by getItem and added to the given
 * FragmentManager in the pager's container. A page left over from an earlier pager with the same
 * id is replaced, so a recreated pager gets pages of its own.
 */
public abstract class NativeFragmentPagerAdapter extends PagerAdapter {
	private final FragmentManager fragmentManager;
	private FragmentTransaction transaction = null;

	public NativeFragmentPagerAdapter(FragmentManager fm) {
		fragmentManager = fm;
	}

	public abstract Fragment getItem(int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Every add and remove between two finishUpdate calls goes into one transaction.
		if (transaction == null) transaction = fragmentManager.beginTransaction();
		// The tag ties a page to its container id and position. A page from an earlier pager with
		// the same container id is therefore found here and replaced rather than reused.
		String tag = "android:switcher:" + container.getId() + ":" + position;
		Fragment old = fragmentManager.findFragmentByTag(tag);
		if (old != null) transaction.remove(old);
		Fragment fragment = getItem(position);
		transaction.add(container.getId(), fragment, tag);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (transaction == null) transaction = fragmentManager.beginTransaction();
		transaction.remove((Fragment) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (transaction != null) {
			// Allowing state loss keeps the commit from throwing once the activity state is saved;
			// the pages are rebuilt by instantiateItem anyway.
			transaction.commitAllowingStateLoss();
			transaction = null;
			// Runs the commit now, so each fragment has its view by the time the pager calls
			// isViewFromObject.
			fragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}
}
