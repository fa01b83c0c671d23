/*
 * setupWithViewPager builds one Tab per adapter page, each a FrameLayout holding a centred title
 * TextView or a custom view, and adds them to a LinearLayout strip inside this scroll view.
 * Selection from a tab's click and from the pager's page changes goes through selectTab, which
 * calls setSelected to flag every tab view, so selectors inside custom views follow it. tabMode
 * decides the strip's layout params: equal-weight cells or natural widths.
 */
package hzy.app.networklibrary.view.xtablayout;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs tied to a ViewPager: one tab per page (its title, or a custom view), the selected
 * tab's view is in the selected state; tapping a tab shows its page and swiping selects the tab.
 */
public class XTabLayout extends HorizontalScrollView {
    public static final int MODE_SCROLLABLE = 0;
    public static final int MODE_FIXED = 1;

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public static class Tab {
        private final XTabLayout parent;
        private final FrameLayout mView;
        private final int position;
        private CharSequence text;
        private View customView;

        Tab(XTabLayout parent, int position, CharSequence text) {
            this.parent = parent;
            this.position = position;
            this.text = text;
            mView = new FrameLayout(parent.getContext());
            // The click goes through the layout so the listener hears it and the pager follows.
            mView.setOnClickListener(v -> parent.selectTab(this));
            TextView textView = new TextView(parent.getContext());
            textView.setText(text);
            textView.setGravity(Gravity.CENTER);
            mView.addView(textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }

        public int getPosition() { return position; }

        public CharSequence getText() { return text; }

        public View getCustomView() { return customView; }

        public void setCustomView(View view) {
            customView = view;
            mView.removeAllViews();
            mView.addView(view);
            // The new view takes the current selected state at once; otherwise a custom view set
            // after selection would look unselected until the next change.
            view.setSelected(mView.isSelected());
        }

        public View getmView() { return mView; }

        public boolean isSelected() { return parent.selected == this; }
    }

    private final LinearLayout strip;
    private final List<Tab> tabs = new ArrayList<>();
    private Tab selected;
    private int tabMode = MODE_FIXED;
    private ViewPager viewPager;
    private OnTabSelectedListener listener;

    public XTabLayout(Context context) {
        this(context, null);
    }

    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the strip to the scroll view's width, which MODE_FIXED's equal
        // weights need to fill the row.
        setFillViewport(true);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public int getTabMode() { return tabMode; }

    public void setTabMode(int mode) {
        tabMode = mode;
        for (Tab tab : tabs) tab.mView.setLayoutParams(tabParams());
    }

    private LinearLayout.LayoutParams tabParams() {
        // MODE_FIXED gives each tab width 0 and weight 1, an equal share; otherwise each tab is as
        // wide as its content and the strip may scroll.
        return tabMode == MODE_FIXED ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f) : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    public int getTabCount() { return tabs.size(); }

    public Tab getTabAt(int index) { return index >= 0 && index < tabs.size() ? tabs.get(index) : null; }

    public int getSelectedTabPosition() { return selected == null ? -1 : selected.position; }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) { this.listener = listener; }

    /** One tab per page of the pager's adapter; the pager and the tabs follow each other. */
    public void setupWithViewPager(ViewPager pager) {
        viewPager = pager;
        // Each call rebuilds the tabs from scratch; a pager without an adapter gets no tabs.
        tabs.clear();
        strip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            Tab tab = new Tab(this, i, adapter.getPageTitle(i));
            tabs.add(tab);
            strip.addView(tab.mView, tabParams());
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Tab tab = getTabAt(position);
                // The check against selected stops a tap-driven page change from re-entering
                // selectTab: after a tap selected is already the tab, so no reselect is reported.
                if (tab != null && tab != selected) selectTab(tab);
            }
        });
        Tab current = getTabAt(pager.getCurrentItem());
        // The first selection is silent: views are flagged but no listener is called and the pager
        // is not moved.
        if (current != null) setSelected(current);
    }

    private void setSelected(Tab tab) {
        for (Tab t : tabs) t.mView.setSelected(t == tab);
        selected = tab;
    }

    void selectTab(Tab tab) {
        Tab old = selected;
        if (old == tab) {
            if (listener != null) listener.onTabReselected(tab);
            return;
        }
        setSelected(tab);
        if (listener != null) {
            if (old != null) listener.onTabUnselected(old);
            listener.onTabSelected(tab);
        }
        // false jumps straight to the page; the currentItem check skips the set when the pager
        // itself started this selection.
        if (viewPager != null && viewPager.getCurrentItem() != tab.position) viewPager.setCurrentItem(tab.position, false);
    }
}
