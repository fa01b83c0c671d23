/*
 * Base RecyclerView adapter for lists with one row layout. onCreateViewHolder inflates layoutId
 * and wraps it through the overridable getViewHolder. onBindViewHolder attaches the click handlers
 * and then hands the row to the subclass's initView. The handlers look up the holder's position
 * when the row is tapped, not the position it was bound with.
 */
package hzy.app.networklibrary.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import hzy.app.networklibrary.util.MainViewHolder;

/** One row layout bound by initView(holder, position); row taps go to the OnItemClickListener. */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int layoutId;
    /**
     * The caller's list is kept as given, not copied. getItemCount reads its size on every call,
     * so edits to that list appear once the adapter is notified.
     */
    private final List<T> list;
    private OnItemClickListener onItemClickListener;
    /**
     * Read only while a row is being bound, so changing it affects only rows bound afterwards.
     */
    private boolean isLongClick;

    public interface OnItemClickListener {
        void onItemClickListener(int position, RecyclerView.ViewHolder holder);

        default void onItemLongClickListener(int position, RecyclerView.ViewHolder holder) {
        }
    }

    public BaseRecyclerAdapter(int layoutId, List<T> list) {
        this.layoutId = layoutId;
        this.list = list;
    }

    public RecyclerView.ViewHolder getViewHolder(View itemView) {
        return new MainViewHolder(itemView);
    }

    public abstract void initView(RecyclerView.ViewHolder holder, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself; the parent is
        // passed only so the layout's params are resolved against it.
        return getViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setOnClickListener(v -> {
            // The bound position goes stale after inserts or removals. getRealPosition returns the
            // current adapter position, or -1 (NO_POSITION) while the row is being removed or laid
            // out, and this check drops taps in that state.
            if (onItemClickListener != null && getRealPosition(holder) >= 0) {
                onItemClickListener.onItemClickListener(getRealPosition(holder), holder);
            }
        });
        if (isLongClick) {
            holder.itemView.setOnLongClickListener(v -> {
                if (onItemClickListener != null && getRealPosition(holder) >= 0) {
                    onItemClickListener.onItemLongClickListener(getRealPosition(holder), holder);
                }
                // Returning true consumes the long press, so the plain click handler does not also
                // fire.
                return true;
            });
        }
        initView(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        return list == null ? 0 : list.size();
    }

    /**
     * A subclass can override this to map positions differently. Both click handlers go through
     * it, so any mapping applies to taps as well.
     */
    public int getRealPosition(RecyclerView.ViewHolder holder) {
        return holder.getAdapterPosition();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setIsLongClick(boolean isLongClick) {
        this.isLongClick = isLongClick;
    }
}
