/*
 * Builds one TextView tab for each page of a ViewPager's adapter inside a TabStrip, a LinearLayout
 * that paints a coloured bar under the selected tab. setViewPager registers internalPageListener
 * on the pager. On each scroll the listener hands the page position and fraction to TabStrip,
 * which redraws the bar between two tabs, and calls scrollToTab so the row follows; it then
 * forwards the event to the outside listener. Each setter that changes how tabs are built calls
 * populateTabStrip, which discards all tabs and rebuilds them, so tabs appear only once a pager
 * with an adapter has been set.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs for a ViewPager, one per page, labelled with the adapter's page titles. A tap
 * selects the page; while the pager scrolls, an indicator line under the tabs follows it and the
 * row scrolls to keep the selected tab in view. Page change events reach the listener given to
 * setOnPageChangeListener, because the layout itself listens to the pager.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /** What a tab shows. */
    public enum TabType {
        TEXT
    }

    /**
     * Converted by dp() into the pixels of the previous tab left visible when scrolling to a tab;
     * see scrollToTab.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_PADDING_H_DIPS = 16;
    private static final int TAB_PADDING_V_DIPS = 12;
    private static final int TAB_TEXT_SIZE_SP = 14;

    /**
     * Created once in the constructor and added as the only child, since a HorizontalScrollView
     * holds just one.
     */
    private final TabStrip tabStrip;
    private final int titleOffset;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Read only by populateTabStrip, when it picks the layout params of each new tab.
     */
    private boolean fittingChildren;
    private TabType tabType = TabType.TEXT;
    /**
     * Kept so that tabs built later by createTextTab get the colour last given to setTitleColor.
     */
    private int titleColor = Color.WHITE;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // The strip fills the width, so fitting tabs can share it.
        setFillViewport(true);
        // Converted once here, so scrollToTab reuses the pixel value on every scroll.
        titleOffset = dp(TITLE_OFFSET_DIPS);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /** With true, the tabs share the width equally instead of taking the width of their titles. */
    public void setFittingChildren(boolean fittingChildren) {
        // Layout params are fixed when each tab is added, so a rebuild is how the new width rule
        // reaches the tabs.
        this.fittingChildren = fittingChildren;
        populateTabStrip();
    }

    public void setTabType(TabType tabType) {
        this.tabType = tabType;
        populateTabStrip();
    }

    /** Colour of the tab titles, given as a colour resource. */
    public void setTitleColor(int colorRes) {
        // The resource is resolved now; the loop recolours the existing tabs, and tabs created
        // later read titleColor.
        titleColor = ContextCompat.getColor(getContext(), colorRes);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            if (tab instanceof TextView) {
                ((TextView) tab).setTextColor(titleColor);
            }
        }
    }

    /** Indicator colours; tab i uses colors[i % colors.length]. */
    public void setSelectedIndicatorColors(int... colors) {
        // TabStrip replaces a null or empty array with its single default colour.
        tabStrip.setSelectedIndicatorColors(colors);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /** Binds the tabs to the pager's adapter; call after the pager has its adapter. */
    public void setViewPager(ViewPager viewPager) {
        // Detach from the previous pager first, or it would keep moving this strip's indicator and
        // scroll after a switch.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(internalPageListener);
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(internalPageListener);
        }
        // With a null pager this only empties the strip.
        populateTabStrip();
    }

    private void populateTabStrip() {
        // Emptied before the null checks, so a missing pager or adapter leaves no stale tabs
        // behind.
        tabStrip.removeAllViews();
        if (viewPager == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        // The tabs reflect the adapter's count at this moment; a later change in count needs
        // another call that repopulates.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = createTextTab(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title != null ? title : "");
            // Copied into a final local for the click listener, which reads the viewPager field at
            // the time of the tap.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // When fitting, width 0 with weight 1 means three tabs on a 900 px strip get 300 px
            // each, whatever their titles. Otherwise each tab is as wide as its title plus
            // padding.
            LinearLayout.LayoutParams params = fittingChildren
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tabStrip.addView(tab, params);
        }
        // Places the indicator and the full and faded titles on the pager's current page at once,
        // before any scroll event arrives.
        int current = viewPager.getCurrentItem();
        tabStrip.onPageScrolled(current, 0f);
        markSelected(current);
    }

    private TextView createTextTab(Context context) {
        TextView tab = new TextView(context);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
        tab.setTypeface(Typeface.DEFAULT_BOLD);
        tab.setAllCaps(true);
        tab.setSingleLine(true);
        tab.setTextColor(titleColor);
        TypedValue outValue = new TypedValue();
        // Uses the theme's touch-feedback background when the theme defines one; otherwise the tab
        // has no background.
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)) {
            tab.setBackgroundResource(outValue.resourceId);
        }
        tab.setPadding(dp(TAB_PADDING_H_DIPS), dp(TAB_PADDING_V_DIPS), dp(TAB_PADDING_H_DIPS), dp(TAB_PADDING_V_DIPS));
        return tab;
    }

    private void markSelected(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            tab.setSelected(i == position);
            // The selected title is drawn in full, the others a little faded.
            tab.setAlpha(i == position ? 1f : 0.7f);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            // Brings the current tab into view with the same offset rule as a scroll at rest.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        int tabCount = tabStrip.getChildCount();
        // Ignores indexes outside the strip, such as a pager position reported before the tabs
        // were rebuilt.
        if (tabCount == 0 || tabIndex < 0 || tabIndex >= tabCount) {
            return;
        }
        View selectedTab = tabStrip.getChildAt(tabIndex);
        if (selectedTab != null) {
            // Example: tab 2 with its left edge at 300 px and a titleOffset of 63 px scrolls to
            // 237 px, while tab 0 at rest scrolls to its own left edge. scrollTo clamps values
            // past either end of the row.
            int targetScrollX = selectedTab.getLeft() + positionOffset;
            if (tabIndex > 0 || positionOffset > 0) {
                // Leave part of the previous tab in view.
                targetScrollX -= titleOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    private int dp(int dips) {
        // Rounds to the nearest pixel: at density 1.5, 3 dips give 4.5 + 0.5 = 5 px.
        return (int) (dips * getResources().getDisplayMetrics().density + 0.5f);
    }

    private final ViewPager.OnPageChangeListener internalPageListener = new ViewPager.OnPageChangeListener() {
        // Last state reported by the pager, so onPageSelected can tell whether a drag is already
        // moving the indicator.
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabCount = tabStrip.getChildCount();
            if (tabCount > 0 && position >= 0 && position < tabCount) {
                tabStrip.onPageScrolled(position, positionOffset);
                View selectedTab = tabStrip.getChildAt(position);
                // The row follows the fraction of the current tab's width: halfway (0.5) across a
                // 200 px tab adds 100 px.
                int extraOffset = selectedTab != null ? (int) (positionOffset * selectedTab.getWidth()) : 0;
                scrollToTab(position, extraOffset);
            }
            // Forwarded after the strip has updated, and also for a position that has no tab.
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // While dragging or settling, onPageScrolled already moves the bar, so only an idle
            // selection needs an explicit jump.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                // A selection made without a drag (e.g. a tab tap settling at once).
                tabStrip.onPageScrolled(position, 0f);
                scrollToTab(position, 0);
            }
            // Titles are updated on every selection, whatever the scroll state.
            markSelected(position);
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }
    };

    /** The tabs' container; draws the selection indicator under the current tab. */
    private static class TabStrip extends LinearLayout {
        private static final int INDICATOR_THICKNESS_DIPS = 3;
        private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5;

        private final Paint indicatorPaint = new Paint();
        private final int indicatorThickness;
        private int[] indicatorColors = {DEFAULT_INDICATOR_COLOR};
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout with no background skips onDraw by default; this call lets the
            // indicator paint.
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
            // Same rounding as dp(): at density 1.5 the bar is 5 px thick.
            indicatorThickness = (int) (INDICATOR_THICKNESS_DIPS * getResources().getDisplayMetrics().density + 0.5f);
        }

        void setSelectedIndicatorColors(int... colors) {
            indicatorColors = (colors == null || colors.length == 0) ? new int[]{DEFAULT_INDICATOR_COLOR} : colors;
            invalidate();
        }

        void onPageScrolled(int position, float offset) {
            // Position and fraction are only stored here; onDraw does the interpolation on the
            // next frame.
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int childCount = getChildCount();
            // Draws nothing when the position has no tab, as in an empty strip.
            if (childCount == 0 || selectedPosition < 0 || selectedPosition >= childCount) {
                return;
            }
            View selectedTab = getChildAt(selectedPosition);
            int left = selectedTab.getLeft();
            int right = selectedTab.getRight();
            int color = indicatorColors[selectedPosition % indicatorColors.length];

            // Sliding and blending happen only when moving toward an existing next tab; on the
            // last tab the bar stays where it is.
            if (selectionOffset > 0f && selectedPosition < childCount - 1) {
                int nextColor = indicatorColors[(selectedPosition + 1) % indicatorColors.length];
                if (color != nextColor) {
                    // With this argument order, offset 0 gives the current tab's colour and offset
                    // 1 gives the next tab's.
                    color = blendColors(nextColor, color, selectionOffset);
                }
                // Slide the indicator between this tab and the next.
                View nextTab = getChildAt(selectedPosition + 1);
                // Linear interpolation: offset 0.25 between a left edge of 0 and a next left edge
                // of 200 gives 50.
                left = (int) (selectionOffset * nextTab.getLeft() + (1f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTab.getRight() + (1f - selectionOffset) * right);
            }

            indicatorPaint.setColor(color);
            int height = getHeight();
            // A bar indicatorThickness pixels tall along the bottom edge of the strip.
            canvas.drawRect(left, height - indicatorThickness, right, height, indicatorPaint);
        }

        /** ratio 1 gives color1, 0 gives color2. */
        private static int blendColors(int color1, int color2, float ratio) {
            float inverse = 1f - ratio;
            float r = Color.red(color1) * ratio + Color.red(color2) * inverse;
            float g = Color.green(color1) * ratio + Color.green(color2) * inverse;
            float b = Color.blue(color1) * ratio + Color.blue(color2) * inverse;
            // Channels are truncated and alpha is dropped, so the result is opaque: red 255
            // blended with 0 at 0.5 gives 127.
            return Color.rgb((int) r, (int) g, (int) b);
        }
    }
}
