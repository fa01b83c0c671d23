package hzy.app.networklibrary.view;

import android.content.Context;
import android.util.AttributeSet;

/** The comment field; userIdString: ids of the users @-mentioned in it, comma-separated ("" for none). */
public class MsgEditText extends EditTextApp {
    private String userIdString = "";

    public MsgEditText(Context context) {
        super(context);
    }

    public MsgEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getUserIdString() { return userIdString; }
}
