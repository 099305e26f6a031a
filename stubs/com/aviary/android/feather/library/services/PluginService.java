// Small replacement for the outside Aviary (feather) library piece, written from its callers: the sticker sizes a sticker pack offers.
package com.aviary.android.feather.library.services;

public final class PluginService {
    public enum StickerType { Small, Preview, Large }
}
