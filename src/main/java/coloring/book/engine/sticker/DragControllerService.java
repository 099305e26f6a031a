package coloring.book.engine.sticker;

/**
 * Drag and drop between views; only the source type is used.
 */
public class DragControllerService {

    /**
     * A marker type with no methods; it only tags who started a drag.
     */
    public interface DragSource {
    }
}
