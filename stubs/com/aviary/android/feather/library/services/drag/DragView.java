// Small replacement for the outside Aviary (feather) library piece, written from its callers: the view dragged in a drag-and-drop (a type only here).
package com.aviary.android.feather.library.services.drag;

public class DragView {
}
