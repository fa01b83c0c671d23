/*
 * Lays out three text views in one frame: a back arrow at the start, a 17sp title in the centre
 * and an action text at the end, all full height with 14dp side padding and a 48dp minimum bar
 * height. The action text starts gone; callers show and fill it through getFabiaoText.
 */
package hzy.app.networklibrary.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import hzy.app.networklibrary.util.StringUtil;

/** The title bar: back arrow, centred title and an action text on the right (hidden until used). */
public class LayoutHeader extends FrameLayout {
    private final TextView backText;
    private final TextView titleText;
    private final TextView fabiaoText;

    public LayoutHeader(Context context) {
        this(context, null);
    }

    public LayoutHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight(StringUtil.INSTANCE.dp2px(48f));
        int padding = StringUtil.INSTANCE.dp2px(14f);
        backText = text(context, "〈", Gravity.START | Gravity.CENTER_VERTICAL, padding);
        // Goes back only when the view's context is itself an Activity; with any other context a
        // tap on the arrow does nothing.
        backText.setOnClickListener(v -> {
            if (getContext() instanceof Activity) ((Activity) getContext()).onBackPressed();
        });
        titleText = text(context, "", Gravity.CENTER, padding);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        fabiaoText = text(context, "", Gravity.END | Gravity.CENTER_VERTICAL, padding);
        fabiaoText.setVisibility(GONE);
    }

    private TextView text(Context context, String text, int gravity, int padding) {
        TextView view = new TextViewApp(context);
        view.setText(text);
        view.setTextColor(Color.parseColor("#333333"));
        // Text is centred inside each view, while the layout gravity passed in places the view
        // within the bar.
        view.setGravity(Gravity.CENTER);
        view.setPadding(padding, 0, padding, 0);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
        return view;
    }

    public void setTitle(String title) { titleText.setText(title); }

    public TextView getTitleText() { return titleText; }

    public View getBackText() { return backText; }

    public TextView getFabiaoText() { return fabiaoText; }
}
