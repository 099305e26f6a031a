/*
 * Subclasses the androidx FileProvider without adding or overriding anything.
 */
package com.bramerel.editor.games.cute.dolls.coloring;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
