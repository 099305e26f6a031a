package coloring.book.engine.sticker;

import com.aviary.android.feather.library.services.drag.DragView;

/**
 * A view that things can be dropped on; its listener decides whether a drop is taken.
 */
public interface DropTarget {

    interface DropTargetListener {
        /**
         * true means this drop is taken.
         */
        boolean acceptDrop(DragControllerService.DragSource source, int x, int y, int xOffset, int yOffset,
                           DragView dragView, Object dragInfo);

        void onDrop(DragControllerService.DragSource source, int x, int y, int xOffset, int yOffset,
                    DragView dragView, Object dragInfo);
    }

    void setDropTargetListener(DropTargetListener listener);
}
