/*
 * Stand-in for ViewPagerIndicator's com.viewpagerindicator.CirclePageIndicator: one circle per
 * page of the pager's adapter, in a centred row; the current page's circle is filled in the
 * fill colour, the others are drawn (filled and stroked) in the page colour. It listens to the
 * pager's page changes to redraw. No XML attributes are read; colours and sizes come from the
 * setters.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager = null;
    private int currentPage = 0;
    private float radius;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.radius = 3 * context.getResources().getDisplayMetrics().density;
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(Color.WHITE);
        this.pagePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.pagePaint.setColor(Color.GRAY);
    }

    /**
     * The library throws IllegalStateException when the pager has no adapter; this stub accepts
     * it, and pageCount then gives 0, so nothing is drawn.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        this.viewPager.setOnPageChangeListener(this);
        this.currentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setFillColor(int fillColor) {
        this.fillPaint.setColor(fillColor);
        invalidate();
    }

    public void setPageColor(int pageColor) {
        this.pagePaint.setColor(pageColor);
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.pagePaint.setStrokeWidth(strokeWidth);
        requestLayout();
        invalidate();
    }

    private int pageCount() {
        if (this.viewPager == null || this.viewPager.getAdapter() == null) {
            return 0;
        }
        return this.viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        float stroke = this.pagePaint.getStrokeWidth();
        // circles are 2r wide with a gap of r between them
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + count * 2 * this.radius
                + Math.max(count - 1, 0) * this.radius + stroke);
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * this.radius + stroke);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        if (count == 0) {
            return;
        }
        float step = 3 * this.radius;
        float rowWidth = count * 2 * this.radius + (count - 1) * this.radius;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + this.radius + i * step;
            canvas.drawCircle(cx, cy, this.radius, i == this.currentPage ? this.fillPaint : this.pagePaint);
        }
    }

    /**
     * This is empty, so the filled circle jumps only on selection; the library moves it along
     * while the pager is dragged.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        this.currentPage = position;
        invalidate();
    }

    /**
     * The library passes page events on to a listener set through the indicator's own
     * setOnPageChangeListener; this stub has no such listener and forwards nothing.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
