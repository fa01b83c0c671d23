/*
 * Reads title, hint and edit flag from XML once, then builds a title and either an edit field or a
 * text view, side by side or stacked as isVertical says. Both content views exist but only one is
 * added; content() picks the attached one, so the text getters and setter act on what is shown.
 */
package hzy.app.networklibrary.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import bratevan.hzy.app.R;
import hzy.app.networklibrary.base.BaseActivity;
import hzy.app.networklibrary.util.StringUtil;
import hzy.app.networklibrary.util.ToastUtilKt;

/**
 * A form row: the title (app:ltTitle) and its content, an edit field when app:ltIsEdit is true
 * (hint app:ltHint), else a text.
 */
public class LayoutTextWithContent extends LinearLayout {
    private final TextView titleText;
    private final TextView contentText;
    private final EditText contentEdit;

    public LayoutTextWithContent(Context context) {
        this(context, null);
    }

    public LayoutTextWithContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LayoutTextWithContent);
        String title = a.getString(R.styleable.LayoutTextWithContent_ltTitle);
        String hint = a.getString(R.styleable.LayoutTextWithContent_ltHint);
        boolean isEdit = a.getBoolean(R.styleable.LayoutTextWithContent_ltIsEdit, false);
        // Values are copied out before recycling, since the array can't be read afterwards.
        a.recycle();
        int padding = StringUtil.INSTANCE.dp2px(12f);
        setPadding(padding, padding, padding, padding);
        // isVertical runs inside the constructor, so an override must not depend on its own
        // class's fields, which are not set yet.
        setOrientation(isVertical() ? VERTICAL : HORIZONTAL);
        titleText = new TextViewApp(context);
        titleText.setText(title);
        titleText.setTextColor(Color.parseColor("#333333"));
        addView(titleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        contentText = new TextViewApp(context);
        contentEdit = new EditTextApp(context);
        contentEdit.setHint(hint);
        // Removes the edit field's default background so the row draws none.
        contentEdit.setBackground(null);
        TextView content = isEdit ? contentEdit : contentText;
        content.setTextColor(Color.parseColor("#666666"));
        content.setGravity(isVertical() ? Gravity.START | Gravity.TOP : Gravity.END | Gravity.CENTER_VERTICAL);
        // In a row the content takes the width left after the title, by weight 1, with its text at
        // the end; stacked, it spans the full width under the title.
        addView(content, isVertical() ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT) : new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    protected boolean isVertical() { return false; }

    public TextView getTitleText() { return titleText; }

    public TextView getContentText() { return contentText; }

    public EditText getContentEdit() { return contentEdit; }

    private TextView content() { return contentEdit.getParent() != null ? contentEdit : contentText; }

    /** The shown content, untrimmed (Kotlin's contentStr = ... needs this getter). */
    public String getContentStr() { return content().getText().toString(); }

    public void setContentStr(String content) { content().setText(content); }

    /**
     * Trimmed, so content of spaces only counts as empty.
     */
    public String getContentTextStr() { return content().getText().toString().trim(); }

    /** True (with a "请输入..." message) when the field is empty. */
    public boolean getContentIsEmpty(BaseActivity context) {
        if (!getContentTextStr().isEmpty()) return false;
        CharSequence hint = contentEdit.getHint();
        // The hint is read from the edit field even when the row shows text; with no hint the
        // message is 请输入 plus the title.
        ToastUtilKt.showToastCenterText(context, hint != null ? hint.toString() : "请输入" + titleText.getText());
        return true;
    }
}
