/*
 * Base for dialog fragments docked at the bottom. onAttach takes the host as a BaseActivity, and
 * onCreate sets a title-less style and registers on the event bus. onCreateView inflates the
 * layout once and reuses it, and onStart restyles the dialog window on every show. Subclasses call
 * initRootLayout() to run initView on that view. Results go back through the OnDismissListener
 * overloads, which all default to doing nothing, so a listener overrides only the ones it needs.
 */
package hzy.app.networklibrary.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import hzy.app.networklibrary.util.EventBusUtil;
import hzy.app.networklibrary.util.keyboard.KeyBoardUtil;

/** A dialog along the bottom of the screen; the choice made in it goes to mOnDismissListener. */
public abstract class BaseDialogFragment extends DialogFragment implements KeyBoardUtil.OnSoftKeyBoardVisibleListener {
    private BaseActivity mContext;
    private View mView;
    private boolean isInitView;
    private boolean isInitRoot;
    private boolean clearAlpha;
    private int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private OnDismissListener mOnDismissListener;

    public interface OnDismissListener {
        default void onConfirmClick() {
        }

        default void onConfirmClick(int type) {
        }

        default void onConfirmClick(String content) {
        }

        default void onConfirmClick(String content, int type) {
        }

        default void onConfirmClick(int objectId, int replyId, String content, String ateId, int objectType) {
        }
    }

    public abstract int getLayoutId();

    public abstract View getEmptyLayout();

    public abstract void initView(View mView);

    public void retry() {
    }

    /** The soft keyboard opened or closed (KeyBoardUtil); height is the keyboard's height in px. */
    @Override
    public void showKeyBoard(boolean isShow, int height) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity; any other host makes this cast throw
        // ClassCastException.
        mContext = (BaseActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set before the dialog is created, which is why this happens in
        // onCreate. Theme 0 keeps the default theme and only drops the title area.
        setStyle(STYLE_NO_TITLE, 0);
        // Registration lasts from onCreate to onDestroy, so the fragment keeps receiving events
        // while its dialog is hidden.
        EventBusUtil.INSTANCE.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Once inflated, mView is returned on every later onCreateView, so view state survives
        // being recreated. isInitView marks the first inflate.
        if (mView == null) {
            mView = inflater.inflate(getLayoutId(), container, false);
            isInitView = true;
        }
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null before the dialog exists or when the fragment is not shown as a
        // dialog. Window styling is then skipped.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            // A transparent background lets the layout's own background show in place of the
            // default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Full width with height dialogHeight, which is wrap-content by default. This is
            // reapplied on every start, so a height set by setDialogHeight survives hiding and
            // showing.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, dialogHeight);
            window.setGravity(Gravity.BOTTOM);
            // Only removes the dim. Setting clearAlpha back to false does not restore it on a
            // window that has already started.
            if (clearAlpha) window.setDimAmount(0f);
        }
    }

    @Override
    public void onDestroy() {
        EventBusUtil.INSTANCE.unregister(this);
        super.onDestroy();
    }

    public void initRootLayout() {
        // Set before initView runs, so it already reads true inside it. mView must already exist:
        // called before onCreateView, initView receives null. Each call runs initView again.
        isInitRoot = true;
        initView(mView);
    }

    public void setDialogHeight(int height) {
        // Stored first so the next onStart uses it, then applied at once if the window exists. For
        // example, setDialogHeight(600) before show() gives a 600 px window when it starts.
        dialogHeight = height;
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
    }

    public BaseActivity getMContext() { return mContext; }

    public View getMView() { return mView; }

    public boolean isInitView() { return isInitView; }

    public boolean isInitRoot() { return isInitRoot; }

    public boolean getClearAlpha() { return clearAlpha; }

    public void setClearAlpha(boolean clearAlpha) { this.clearAlpha = clearAlpha; }

    public OnDismissListener getMOnDismissListener() { return mOnDismissListener; }

    public void setMOnDismissListener(OnDismissListener listener) { mOnDismissListener = listener; }
}
