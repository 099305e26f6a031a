// Small replacement for the outside Aviary (feather) library piece, written from its callers: maps points through a matrix in place.
package com.aviary.android.feather.library.utils;

import android.graphics.Matrix;

public final class MatrixUtils {
    public static void mapPoints(Matrix matrix, float[] points) {
        matrix.mapPoints(points);
    }
}
