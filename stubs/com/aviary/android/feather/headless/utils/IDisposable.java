// Small replacement for the outside Aviary (feather) library piece, written from its callers: an object that frees its resources.
package com.aviary.android.feather.headless.utils;

public interface IDisposable {
    void dispose();
}
