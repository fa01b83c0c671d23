/*
 * Turns the parent's row into a stack by overriding isVertical, which the parent constructor reads
 * to set orientation, gravity and content width.
 */
package hzy.app.networklibrary.view;

import android.content.Context;
import android.util.AttributeSet;

/** LayoutTextWithContent with the content below its title. */
public class LayoutTextWithContentVertical extends LayoutTextWithContent {
    public LayoutTextWithContentVertical(Context context) {
        super(context);
    }

    public LayoutTextWithContentVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isVertical() { return true; }
}
