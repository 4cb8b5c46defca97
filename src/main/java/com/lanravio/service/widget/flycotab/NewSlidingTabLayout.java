/*
 * Builds one equal-width TextView per title and keeps the highlight in step with the pager both
 * ways: a tap sets the pager's item, and the pager's page callback restyles the tabs and saves the
 * index in AppConfigHolder. Tabs exist only after setViewPager, since titles start empty and the
 * click handlers use the stored pager.
 */
package com.lanravio.service.widget.flycotab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lanravio.common.utils.DimensionUtil;
import com.lanravio.service.AppConfigHolder;
import com.tikreports.like.fans.tik.follow.tok.app.R;

/** A row of tab titles over a ViewPager: a tap shows that page, the current page's title is highlighted. */
public class NewSlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private final LinearLayout tabs;
    private ViewPager viewPager;
    private String[] titles = new String[0];
    private int currentTab;

    public NewSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the row to the view's width so the weighted tabs can split it.
        setFillViewport(true);
        tabs = new LinearLayout(context);
        addView(tabs);
    }

    /** Shows the titles (one per page of the pager) and follows the pager's page changes. */
    public void setViewPager(ViewPager viewPager, String[] titles) {
        this.viewPager = viewPager;
        this.titles = titles;
        // Removed first so calling setViewPager again does not register this listener twice.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        // Read from the pager so the right tab is styled before any page change.
        currentTab = viewPager.getCurrentItem();
        notifyDataSetChanged();
    }

    /** Rebuilds the tab views from the titles. */
    public void notifyDataSetChanged() {
        // Tabs are recreated rather than reused, so the number of titles may change between calls.
        tabs.removeAllViews();
        int padding = DimensionUtil.dpToPx(12f);
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setTextSize(15);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            int page = i;
            tab.setOnClickListener(v -> viewPager.setCurrentItem(page));
            // Width 0 with weight 1 gives every tab the same width whatever its title's length.
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        updateTabStyles();
    }

    /** Makes index the current tab; updateTabStyles shows it. */
    public void setCurrentTabUpdate(int index) {
        currentTab = index;
    }

    public void updateTabStyles() {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            boolean selected = i == currentTab;
            tab.setTextColor(selected ? getResources().getColor(R.color.bs) : Color.DKGRAY);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    /** The page shown is kept as the post page's last tab. */
    @Override
    public void onPageSelected(int position) {
        // ViewPager.setCurrentItem also fires this on a real page change, so taps and swipes both
        // save the index here.
        currentTab = position;
        AppConfigHolder.Companion.getInstance().setLastTabIndex(position);
        updateTabStyles();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
