package hzy.app.networklibrary.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

import hzy.app.networklibrary.basbean.KindInfoBean;
import hzy.app.networklibrary.base.BaseActivity;
import hzy.app.networklibrary.util.image.ImageUtilKt;

/**
 * An endless picture banner (KindInfoBean.url) that turns by itself every few seconds. With more than
 * one picture the list gets a copy of the last one in front and of the first one at the end, and the
 * banner jumps back to the real picture when it lands on a copy.
 */
public class LayoutBanner extends FrameLayout {
    private static final long DELAY = 3000;
    private final ViewPager viewPager;
    private ArrayList<KindInfoBean> list = new ArrayList<>();
    private boolean isAutoScroll;
    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            postRunnable();
        }
    };

    public interface BannerClickListener {
        void bannerClick(KindInfoBean info, int position, View view);
    }

    public LayoutBanner(Context context) {
        this(context, null);
    }

    public LayoutBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                int size = list.size();
                if (state != ViewPager.SCROLL_STATE_IDLE || size <= 1) return;
                if (viewPager.getCurrentItem() == 0) viewPager.setCurrentItem(size - 2, false);
                else if (viewPager.getCurrentItem() == size - 1) viewPager.setCurrentItem(1, false);
            }
        });
    }

    /** Shows the pictures (radius and isCenterCrop as for ImageView.setImageURLRound) and starts turning them. */
    public void initViewTop(BaseActivity context, final ArrayList<KindInfoBean> list, final int width, final int height,
                            final BannerClickListener listener, final boolean isCenterCrop, boolean isAutoScroll, final int radius) {
        if (list.size() > 1) {
            KindInfoBean first = list.get(0);
            list.add(0, list.get(list.size() - 1));
            list.add(first);
        }
        this.list = list;
        this.isAutoScroll = isAutoScroll;
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() { return list.size(); }

            @Override
            public boolean isViewFromObject(View view, Object object) { return view == object; }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView image = new ImageView(context);
                ImageUtilKt.setImageURLRound(image, list.get(position).getUrl(), radius, isCenterCrop, width, height);
                image.setOnClickListener(v -> listener.bannerClick(list.get(position), position, v));
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.setCurrentItem(list.size() > 1 ? 1 : 0, false);
        postRunnable();
    }

    /** (Re)starts turning the pictures, when there is more than one and auto-scroll is on. */
    public void postRunnable() {
        cancelRunnable();
        if (isAutoScroll && list.size() > 1) postDelayed(scrollRunnable, DELAY);
    }

    public void cancelRunnable() {
        removeCallbacks(scrollRunnable);
    }
}
