/*
 * Draws a centred row of dots, one per page of the bound ViewPager, filling the dot for the
 * current page and outlining the rest. setViewPager makes this view the pager's page-change
 * listener, so outside code that wants page events must register through setOnPageChangeListener;
 * each event is passed on to that listener. currentPage is updated both by page selection and by
 * setCurrentItem, and a redraw is requested each time. setViewPager must come before
 * setCurrentItem, because setCurrentItem calls into the pager.
 */
package com.britelor.java;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of the bound ViewPager, the current page's dot filled; page changes are passed
 * on to the listener set through setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements PageIndicator {
	private final float radius;
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 4 density-independent pixels: at density 2 it is 8 px, and the outline
		// stroke is about 2.67 px.
		radius = 4 * getResources().getDisplayMetrics().density;
		fillPaint.setColor(Color.WHITE);
		strokePaint.setColor(Color.GRAY);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(radius / 3);
	}

	private int getPageCount() {
		// With no pager or adapter the count is 0, so nothing is drawn and the width is just the
		// padding plus one.
		return (viewPager == null || viewPager.getAdapter() == null) ? 0 : viewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each dot gets a slot three radii wide, its diameter plus one radius of gap: 5 pages at
		// radius 8 need 120 px plus padding; the added 1 keeps the int cast from dropping a
		// partial pixel.
		int width = (int) (getPaddingLeft() + getPaddingRight() + radius * 3 * getPageCount() + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + radius * 2 + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		// This is the centre of the first dot: width 200, 5 dots, radius 8 gives (200 - 120) / 2 +
		// 12 = 52, then dots at 76, 100, 124 and 148.
		float left = (getWidth() - radius * 3 * count) / 2 + radius * 1.5f;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			float cx = left + i * radius * 3;
			canvas.drawCircle(cx, cy, radius, i == currentPage ? fillPaint : strokePaint);
		}
	}

	@Override
	public void setViewPager(ViewPager view) {
		viewPager = view;
		// This replaces any listener already on the pager.
		viewPager.setOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		// The pager has to be bound first, since setCurrentItem uses it.
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		viewPager.setCurrentItem(item);
		currentPage = item;
		invalidate();
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
		listener = pageChangeListener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the filled dot in step with swipes as well as with setCurrentItem.
		currentPage = position;
		invalidate();
		if (listener != null) listener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) listener.onPageScrollStateChanged(state);
	}
}
