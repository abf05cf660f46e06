// Stand-in for the PageIndicatorView library (com.rd; no registry serves it): a small working indicator. It
// shows one round dot a page of its ViewPager and marks the current page (darker dot, isSelected()), following
// page changes. Bound through setViewPager(...) or the Kotlin property form (viewPager = ...).
package com.rd;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class PageIndicatorView extends LinearLayout {
    private ViewPager viewPager;
    private final ViewPager.OnPageChangeListener follower = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            showDots();
        }
    };

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.removeOnPageChangeListener(follower);
        pager.addOnPageChangeListener(follower);
        showDots();
    }

    private void showDots() {
        removeAllViews();
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        int size = Math.round(8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == viewPager.getCurrentItem() ? 0xFF555555 : 0xFFCCCCCC);
            View view = new View(getContext());
            view.setBackground(dot);
            view.setSelected(i == viewPager.getCurrentItem());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(view, params);
        }
    }
}
