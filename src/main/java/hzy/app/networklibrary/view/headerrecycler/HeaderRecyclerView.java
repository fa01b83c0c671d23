/*
 * A RecyclerView subclass adding no behaviour; both constructors just pass their arguments to
 * RecyclerView.
 */
package hzy.app.networklibrary.view.headerrecycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class HeaderRecyclerView extends RecyclerView {
    public HeaderRecyclerView(Context context) {
        super(context);
    }

    public HeaderRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
