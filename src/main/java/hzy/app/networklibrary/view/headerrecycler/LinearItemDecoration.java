/*
 * The Builder turns dimension and colour resources into pixels and a colour, and build() copies
 * them into the decoration. getItemOffsets reserves span pixels below each row that hasLine
 * allows, and onDraw paints a rectangle into exactly that gap, so the two stay in step through
 * hasLine.
 */
package hzy.app.networklibrary.view.headerrecycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A divider line of span height under each row of a vertical list, inset by the paddings; the last one optional. */
public class LinearItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int span;
    private final int leftPadding;
    private final int rightPadding;
    private final boolean showLastLine;

    private LinearItemDecoration(Builder builder) {
        paint.setColor(builder.color);
        span = builder.span;
        leftPadding = builder.leftPadding;
        rightPadding = builder.rightPadding;
        showLastLine = builder.showLastLine;
    }

    /**
     * A row gets a line unless it is the adapter's last item and showLastLine is false; e.g. with
     * 5 items and showLastLine off, positions 0 to 3 have lines and 4 has none. A view no longer
     * bound to the adapter reports -1, which counts as not last.
     */
    private boolean hasLine(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        return showLastLine || position < parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasLine(view, parent) ? span : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasLine(child, parent)) continue;
            // The line follows the row's bottom edge plus its translationY, so it moves with the
            // row during item animations.
            int top = child.getBottom() + (int) child.getTranslationY();
            // The line starts after the list's left padding plus leftPadding and ends before its
            // right padding plus rightPadding; e.g. width 1080, list paddings 0 and insets of 30
            // give x from 30 to 1050.
            c.drawRect(parent.getPaddingLeft() + leftPadding, top, parent.getWidth() - parent.getPaddingRight() - rightPadding,
                    top + span, paint);
        }
    }

    public static class Builder {
        private final Context context;
        /**
         * Defaults are a 1-pixel line, no insets and a shown last line; color stays 0, fully
         * transparent, unless setColorResource is called, so the gap appears but nothing visible
         * is drawn in it.
         */
        private int span = 1;
        private int leftPadding;
        private int rightPadding;
        private int color;
        private boolean showLastLine = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setSpan(@DimenRes int res) {
            span = context.getResources().getDimensionPixelSize(res);
            return this;
        }

        public Builder setLeftPadding(@DimenRes int res) {
            leftPadding = context.getResources().getDimensionPixelSize(res);
            return this;
        }

        public Builder setRightPadding(@DimenRes int res) {
            rightPadding = context.getResources().getDimensionPixelSize(res);
            return this;
        }

        public Builder setPadding(@DimenRes int res) {
            return setLeftPadding(res).setRightPadding(res);
        }

        public Builder setColorResource(@ColorRes int res) {
            color = ContextCompat.getColor(context, res);
            return this;
        }

        public Builder setShowLastLine(boolean showLastLine) {
            this.showLastLine = showLastLine;
            return this;
        }

        public LinearItemDecoration build() {
            return new LinearItemDecoration(this);
        }
    }
}
