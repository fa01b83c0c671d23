/*
 * An AppCompat edit field whose two constructors only hand the context and attributes on to the
 * parent; other views here build on it.
 */
package hzy.app.networklibrary.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class EditTextApp extends AppCompatEditText {
    public EditTextApp(Context context) {
        super(context);
    }

    public EditTextApp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
