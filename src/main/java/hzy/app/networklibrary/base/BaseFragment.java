/*
 * Page base that keeps one view tree for the fragment's whole life. The first onCreateView
 * inflates the layout into an extra FrameLayout, and later calls re-parent that same tree. The
 * fragment stays on the event bus from onCreate to onDestroy, and its host must be a BaseActivity.
 * Paging fields and EmptyStatus work as in BaseActivity. emptyTarget lets a page pass its own root
 * as its empty layout.
 */
package hzy.app.networklibrary.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import hzy.app.networklibrary.util.EventBusUtil;

/**
 * Lazily built page: onCreateView inflates the layout into mView; initRootLayout() (called by the
 * subclass once the page is visible) runs initView(mView) then initData().
 */
public abstract class BaseFragment extends Fragment {
    private BaseActivity mContext;
    private View mView;
    private boolean isInitView;
    private boolean isInitRoot;
    private int pageNum = 1;
    private boolean isLastPage;
    /**
     * Bound virtually, so the subclass's retry() runs when the status text is tapped.
     */
    private final EmptyStatus emptyStatus = new EmptyStatus(this::retry);

    public abstract int getLayoutId();

    public abstract View getEmptyLayout();

    public abstract void initView(View mView);

    public abstract void initData();

    public void retry() {
    }

    public void clickBottomRefresh() {
    }

    public void requestSearchData(boolean isSearchClick) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity; any other host makes this cast throw.
        mContext = (BaseActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusUtil.INSTANCE.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A pager can destroy a page's view and later ask for it again while the kept mView still
        // sits in the old container. Adding a view that already has a parent throws
        // IllegalStateException, so mView is detached first.
        if (mView == null) {
            // Inflating into this wrapper with attachToRoot true makes the layout child 0 of the
            // wrapper, with params resolved against a FrameLayout. emptyTarget relies on it being
            // child 0.
            FrameLayout root = new FrameLayout(inflater.getContext());
            inflater.inflate(getLayoutId(), root, true);
            mView = root;
            isInitView = true;
        } else if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        return mView;
    }

    @Override
    public void onDestroy() {
        EventBusUtil.INSTANCE.unregister(this);
        super.onDestroy();
    }

    /**
     * Must follow onCreateView so mView exists. Each call reruns both initView and initData, and
     * isInitRoot shows whether it has run before.
     */
    public void initRootLayout() {
        isInitRoot = true;
        initView(mView);
        initData();
    }

    public BaseActivity getMContext() { return mContext; }

    public View getMView() { return mView; }

    public boolean isInitView() { return isInitView; }

    public boolean isInitRoot() { return isInitRoot; }

    /**
     * For pager pages, FragmentPagerAdapter sets this hint to true only on the current page.
     */
    public boolean isUserVisible() { return getUserVisibleHint(); }

    public int getPageNum() { return pageNum; }

    public void setPageNum(int pageNum) { this.pageNum = pageNum; }

    public boolean isLastPage() { return isLastPage; }

    public void setLastPage(boolean lastPage) { isLastPage = lastPage; }

    /**
     * For example, when getEmptyLayout() returns mView, the inflated layout (child 0) is hidden
     * and the status text goes in at index 0 inside the wrapper. It does not go into the pager's
     * container.
     */
    private View emptyTarget() {
        View view = getEmptyLayout();
        // the page's own root sits in the pager: stand in for its content instead
        return view == mView ? ((ViewGroup) mView).getChildAt(0) : view;
    }

    public void showEmptyLoading() { emptyStatus.show(emptyTarget(), "加载中...", false); }

    public void showEmptyNoDataView() { emptyStatus.show(emptyTarget(), "暂无数据", true); }

    public void showEmptyErrorView(String errorInfo) {
        emptyStatus.show(emptyTarget(), (errorInfo == null ? "加载失败" : errorInfo) + "\n点击重试", true);
    }

    public void showEmptyContentView() { emptyStatus.hide(); }
}
