/*
 * The constructor builds the sheet in code: a NumberPicker whose values 0 to n-1 index items, a
 * bar of three TextViews, and a white column holding both, placed at the window's bottom at full
 * width. Only 确定 calls the listener, with the wheel's index first and 0 for the other three
 * values; 取消 only dismisses.
 */
package hzy.app.pickerview.wheelview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.List;

import hzy.app.networklibrary.util.StringUtil;

/** A bottom sheet with a wheel of options: 取消, the title and 确定 (which hands the chosen index on). */
public class OptionsPickerView extends Dialog {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, int options4, View v);
    }

    public OptionsPickerView(Context context, String title, int colorRes, List<String> items, int selected,
                             final OnOptionsSelectListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final NumberPicker wheel = new NumberPicker(context);
        wheel.setDisplayedValues(items.toArray(new String[0]));
        wheel.setMinValue(0);
        // maxValue is the last index, so there is one text for each wheel step.
        wheel.setMaxValue(items.size() - 1);
        // The start is clamped into range: with 5 items, -1 gives 0 and 9 gives 4.
        wheel.setValue(Math.max(0, Math.min(selected, items.size() - 1)));
        // Without wrapping the wheel stops at the first and last item instead of looping.
        wheel.setWrapSelectorWheel(false);
        // Blocking descendant focus keeps the wheel's inner edit field from taking focus and
        // raising the keyboard.
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = text(context, "取消", Color.GRAY);
        cancel.setOnClickListener(v -> dismiss());
        TextView titleText = text(context, title, Color.BLACK);
        titleText.setGravity(Gravity.CENTER);
        TextView confirm = text(context, "确定", ContextCompat.getColor(context, colorRes));
        confirm.setOnClickListener(v -> {
            listener.onOptionsSelect(wheel.getValue(), 0, 0, 0, v);
            dismiss();
        });
        bar.addView(cancel);
        // Width 0 with weight 1 gives the title all space between the two buttons, centring its
        // text there.
        bar.addView(titleText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(confirm);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(bar);
        root.addView(wheel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static TextView text(Context context, String text, int color) {
        TextView view = new TextView(context);
        // 14 dp of padding on every side enlarges each tap area.
        int padding = StringUtil.INSTANCE.dp2px(14f);
        view.setPadding(padding, padding, padding, padding);
        view.setText(text);
        view.setTextColor(color);
        return view;
    }
}
