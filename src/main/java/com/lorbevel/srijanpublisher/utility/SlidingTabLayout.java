/*
 * Draws a tab strip for a ViewPager: one bold, centred TextView per adapter page inside a
 * horizontal LinearLayout that is this scroll view's only child. setViewPager must come first,
 * because it registers the shared PageListener and builds the tabs. As the pager scrolls, that
 * listener records the page position and offset, scrolls the row, and invalidates. onDraw then
 * reads the same two fields to paint an indicator interpolated between the current tab and the
 * next, plus dividers between tabs. The colour and height setters only change paints or fields and
 * trigger a redraw or restyle.
 */
package com.lorbevel.srijanpublisher.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for a ViewPager, one per page, titled with the adapter's page titles. Tapping a
 * tab shows its page; a line under the tabs follows the pager as it scrolls, and the row scrolls
 * sideways when the tabs do not fit. Call setViewPager again after giving the pager a new adapter.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private final Paint dividerPaint = new Paint();
    /**
     * A single instance, so setViewPager can remove it from the previous pager.
     */
    private final PageListener pageListener = new PageListener();

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;

    /**
     * Written by the page listener and by notifyDataSetChanged, read by onDraw; the offset is the
     * fraction (0 to 1) of the way from this page towards the next.
     */
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;

    private int indicatorHeight;
    /**
     * Kept so tabs created later by notifyDataSetChanged get the colour last set.
     */
    private int textColor = 0xFF666666;
    private final int tabPadding;
    private final int dividerPadding;
    /** Distance kept between the left edge and the selected tab when the row scrolls. */
    private final int scrollOffset;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stretches the tab container to this view's width when the tabs are narrower, which lets
        // their layout weights share the spare width.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; without this the indicator and dividers would never
        // be painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        indicatorHeight = dp(3);
        tabPadding = dp(16);
        dividerPadding = dp(12);
        scrollOffset = dp(52);

        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setColor(0xFF666666);
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(dp(1));
        dividerPaint.setColor(0x1A000000);
    }

    private int dp(int value) {
        // The float result is truncated, e.g. at density 1.5, dp(3) is 4.5 and becomes 4 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Builds the tabs from the pager's current adapter and follows its page changes.
     */
    public void setViewPager(ViewPager viewPager) {
        if (pager != null) {
            // Otherwise the old pager would keep moving this strip's indicator.
            pager.removeOnPageChangeListener(pageListener);
        }
        pager = viewPager;
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /**
     * Receives the pager's page events after this layout has handled them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    /** @param color an ARGB colour */
    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    /** @param height in pixels */
    public void setIndicatorHeight(int height) {
        indicatorHeight = height;
        invalidate();
    }

    /** @param color an ARGB colour for the tab titles */
    public void setTextColor(int color) {
        textColor = color;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(color);
        }
    }

    /** @param color an ARGB colour for the lines between tabs; 0 hides them */
    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    private void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager without an adapter yields an empty strip, which onDraw then skips.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        // Tab positions are only known after layout, so the scroll waits until a later pass of the
        // message loop; it reads currentPosition when it runs, not when it was posted.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToChild(currentPosition, 0);
            }
        });
        invalidate();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setAllCaps(true);
        tab.setTypeface(null, Typeface.BOLD);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tab.setTextColor(textColor);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured per tab, so each tab selects its own page index.
                pager.setCurrentItem(position);
            }
        });
        // tabs share out the width left over when they all fit; otherwise the row scrolls
        tabsContainer.addView(tab, position,
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f));
    }

    private void scrollToChild(int position, int offset) {
        // Guards the posted call and page events that arrive when there are fewer tabs than pages.
        if (position >= tabsContainer.getChildCount()) {
            return;
        }
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        // Every tab except the first at rest is kept scrollOffset from the left edge, e.g. at
        // density 2, a tab whose left is 400 px scrolls to 400 - 104 = 296. HorizontalScrollView
        // clamps the value to its scrollable range.
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        scrollTo(newScrollX, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int tabCount = tabsContainer.getChildCount();
        // Nothing to draw before tabs exist, or when the recorded position is past the last tab.
        if (tabCount == 0 || currentPosition >= tabCount) {
            return;
        }
        int height = getHeight();

        // the indicator slides from the current tab towards the next one while the pager scrolls
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // The last tab has no next tab to slide towards, so its indicator stays put.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            // Linear blend of the two edges, e.g. offset 0.25 with the current left at 0 and the
            // next left at 200 gives 50.
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, indicatorPaint);

        // One divider at the right edge of every tab but the last, inset dividerPadding from top
        // and bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            if (position < tabsContainer.getChildCount()) {
                // Scrolling by the same fraction of the tab's width keeps the row moving in step
                // with the swipe.
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // When a swipe settles, the row snaps to the selected page so it rests exactly on
                // that tab.
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The indicator is driven by onPageScrolled, so this only forwards the event.
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }
}
