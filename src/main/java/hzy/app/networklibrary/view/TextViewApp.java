/*
 * A plain AppCompatTextView subclass adding no behaviour; both constructors only pass their
 * arguments to the superclass.
 */
package hzy.app.networklibrary.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextViewApp extends AppCompatTextView {
    public TextViewApp(Context context) {
        super(context);
    }

    public TextViewApp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
