/*
 * Forwards each scroll callback to the listener unchanged, then asks the SnapHelper which view it
 * would snap to. A page is reported only when that view's adapter position differs from the last
 * one reported.
 */
package coloring.book.engine;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/**
 * Turns the scroll callbacks of a snapping RecyclerView into page changes: the page is the
 * position of the view the SnapHelper snaps to.
 */
public class RecyclerViewPageChangeListenerHelper extends RecyclerView.OnScrollListener {

    public interface OnPageChangeListener {
        void onScrollStateChanged(RecyclerView recyclerView, int newState);

        void onScrolled(RecyclerView recyclerView, int dx, int dy);

        void onPageSelected(int position);
    }

    private final SnapHelper snapHelper;
    private final OnPageChangeListener listener;
    /**
     * NO_POSITION at the start means the first snap view found is reported, even when it is
     * position 0.
     */
    private int position = RecyclerView.NO_POSITION;

    public RecyclerViewPageChangeListenerHelper(SnapHelper snapHelper, OnPageChangeListener listener) {
        this.snapHelper = snapHelper;
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        listener.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // The idle check catches the page a fling settles on.
            checkPage(recyclerView);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        listener.onScrolled(recyclerView, dx, dy);
        // Checking during the scroll too reports a new page as soon as the snap view changes; the
        // position comparison drops repeats.
        checkPage(recyclerView);
    }

    private void checkPage(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // With no layout manager, or no view to snap to, no page is reported.
        View snapView = layoutManager == null ? null : snapHelper.findSnapView(layoutManager);
        if (snapView != null && layoutManager.getPosition(snapView) != position) {
            position = layoutManager.getPosition(snapView);
            listener.onPageSelected(position);
        }
    }
}
