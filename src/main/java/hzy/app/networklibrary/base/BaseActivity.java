/*
 * Common screen lifecycle. onCreate adds the activity to AppManager, sets the layout, registers on
 * the event bus and only then runs initView. onDestroy dismisses the loading popup and undoes
 * those registrations in reverse order. pageNum and isLastPage hold list-paging state for
 * subclasses. EmptyStatus swaps the empty layout for a status text whose taps call retry().
 */
package hzy.app.networklibrary.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import hzy.app.networklibrary.util.AppManager;
import hzy.app.networklibrary.util.EventBusUtil;

/**
 * Base of every screen: sets the layout, registers EventBus (before initView, so sticky events
 * reach it), shows the loading / empty / error states over getEmptyLayout() and the loading dialog.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private BaseActivity mContext;
    /**
     * Starts at 1, the first page number.
     */
    private int pageNum = 1;
    private boolean isLastPage;
    private PopupWindow popWindow;
    /**
     * The bound method reference dispatches virtually, so a tap runs the subclass's override of
     * retry().
     */
    private final EmptyStatus emptyStatus = new EmptyStatus(this::retry);

    public abstract int getLayoutId();

    public abstract View getEmptyLayout();

    public abstract void initView();

    public void retry() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        AppManager.INSTANCE.addActivity(this);
        setContentView(getLayoutId());
        EventBusUtil.INSTANCE.register(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        // The popup is attached to this activity's window, so it is dismissed before the activity
        // is torn down.
        showDialogLoading(false);
        EventBusUtil.INSTANCE.unregister(this);
        AppManager.INSTANCE.removeActivity(this);
        super.onDestroy();
    }

    public BaseActivity getMContext() { return mContext; }

    public int getPageNum() { return pageNum; }

    public void setPageNum(int pageNum) { this.pageNum = pageNum; }

    public boolean isLastPage() { return isLastPage; }

    public void setLastPage(boolean lastPage) { isLastPage = lastPage; }

    /** The window whose status bar AppUtil.setFullScreenImmersion styles. */
    public Window immersionBar() { return getWindow(); }

    public void showEmptyLoading() { emptyStatus.show(getEmptyLayout(), "加载中...", false); }

    public void showEmptyNoDataView() { emptyStatus.show(getEmptyLayout(), "暂无数据", true); }

    public void showEmptyErrorView(String errorInfo) {
        // With a null errorInfo the default failure text is shown. Either way a retry line is
        // appended and the text becomes tappable.
        emptyStatus.show(getEmptyLayout(), (errorInfo == null ? "加载失败" : errorInfo) + "\n点击重试", true);
    }

    public void showEmptyContentView() { emptyStatus.hide(); }

    public void showDialogLoading(boolean isShow) { showDialogLoading(isShow, true); }

    public void showDialogLoading(boolean isShow, boolean isCancelable) {
        if (!isShow) {
            // Does nothing if the popup was never created.
            if (popWindow != null) popWindow.dismiss();
            return;
        }
        // Created once on first show and reused afterwards: a bare ProgressBar at wrap-content
        // size.
        if (popWindow == null) popWindow = new PopupWindow(new ProgressBar(this), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup takes the back key, which dismisses it. A non-cancelable popup is not
        // focusable, so back cannot close it.
        popWindow.setFocusable(isCancelable);
        View decor = getWindow().getDecorView();
        // showAtLocation needs an attached window token. An early call, for example from onCreate
        // before the decor is attached, or a call while finishing, shows nothing. A call while the
        // popup is already showing only updates focusability.
        if (!popWindow.isShowing() && decor.getWindowToken() != null && !isFinishing()) {
            popWindow.showAtLocation(decor, Gravity.CENTER, 0, 0);
        }
    }

    public PopupWindow popWindow() { return popWindow; }
}
