/*
 * Wraps a list and its adapter for an ItemTouchHelper: the movement flags allow vertical drags and
 * sideways swipes as the two flags say, onMove and onSwiped change the list and tell the adapter,
 * and a dragged row is tinted, then set to white when the gesture ends. The list must be the one
 * the adapter shows, or rows and data drift apart.
 */
package hzy.app.networklibrary.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.Collections;
import java.util.List;

import bratevan.hzy.app.R;

/**
 * Reorders rows by dragging (isDrag: up and down) and removes them by swiping (isSwipe) in the list
 * the adapter shows. Drags are started by the rows themselves (ItemTouchHelper.startDrag); the dragged
 * row is tinted while it moves.
 */
public class MyItemTouchHelperCallBack<T> extends ItemTouchHelper.Callback {
    private final Context context;
    private final List<T> list;
    private final RecyclerView.Adapter<?> adapter;
    private final boolean isSwipe;
    private final boolean isDrag;

    public MyItemTouchHelperCallBack(Context context, List<T> list, RecyclerView.Adapter<?> adapter, boolean isSwipe, boolean isDrag) {
        this.context = context;
        this.list = list;
        this.adapter = adapter;
        this.isSwipe = isSwipe;
        this.isDrag = isDrag;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(isDrag ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0,
                isSwipe ? ItemTouchHelper.START | ItemTouchHelper.END : 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Long press never starts a drag; only explicit startDrag calls do.
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // Called for each row the dragged one passes, so swapping neighbours step by step moves it
        // to its new place.
        Collections.swap(list, from, to);
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        // Removes on a swipe either way; the adapter is told the single position so later rows
        // shift up.
        list.remove(position);
        adapter.notifyItemRemoved(position);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_f5));
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Sets white whatever background the row had before the drag.
        viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
    }
}
