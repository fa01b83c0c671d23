/*
 * Swaps a view for a status text in the same slot of its parent. show hides the target and inserts
 * the text at the target's index with its layout params. hide removes the text and makes the
 * target visible again. One TextView is created on first use and reused, and tapping it runs the
 * retry callback only when show allowed retry.
 */
package hzy.app.networklibrary.base;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The loading / empty / error text shown in place of a screen's empty layout. */
final class EmptyStatus {
    private final Runnable retry;
    private TextView statusView;
    private View target;

    EmptyStatus(Runnable retry) { this.retry = retry; }

    void show(View view, String text, boolean isRetry) {
        // With no view there is nothing to replace, so nothing happens.
        if (view == null) return;
        // Moving to a different target first restores the old one, so at most one target is hidden
        // at a time.
        if (target != null && target != view) hide();
        target = view;
        if (statusView == null) {
            statusView = new TextView(view.getContext());
            statusView.setId(android.R.id.empty);
            statusView.setGravity(Gravity.CENTER);
            statusView.setTextColor(Color.GRAY);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        // The text is inserted only once; later calls just change its content. A target without a
        // parent is hidden, but no text takes its place.
        if (statusView.getParent() == null && parent != null) {
            parent.addView(statusView, parent.indexOfChild(view), view.getLayoutParams());
        }
        view.setVisibility(View.GONE);
        statusView.setText(text);
        // A null listener clears any earlier retry listener, so tapping a loading text does
        // nothing.
        statusView.setOnClickListener(isRetry ? v -> retry.run() : null);
    }

    void hide() {
        if (statusView != null && statusView.getParent() != null) {
            ((ViewGroup) statusView.getParent()).removeView(statusView);
        }
        // target is kept, so calling hide again just makes it visible again.
        if (target != null) target.setVisibility(View.VISIBLE);
    }
}
