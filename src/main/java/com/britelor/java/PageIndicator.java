package com.britelor.java;

import android.support.v4.view.ViewPager;

/**
 * Implementations receive the pager's page-change callbacks themselves, so an outside listener
 * goes through setOnPageChangeListener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	
	 /*Bind the indicator to viewPager*/
	 /*@param view*/
    public void setViewPager(ViewPager view);

    
    /*Bind the indicator to the viewPager.*/
    /*@param view*/
    /*@param initialPosition*/
    public void setViewPager(ViewPager view, int initialPosition);

    /*set current selection/item*/
    /*@param item*/
    public void setCurrentItem(int item);

    /* refresh the indicator after the pager's data changed */
    public void notifyDataSetChanged();

    /*set onPageChangeListener*/
    /**
     * @param listener */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

}
