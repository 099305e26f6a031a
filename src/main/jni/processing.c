/*
 * Native part of AllInOneActivity. Only processing3 is implemented: the bounds of a new sticker.
 * processing1 and processing2 are declared in Java but never called, so they are left out.
 */
#include <jni.h>

/*
 * Returns {left, top, right, bottom} in view pixels: the drawable's current size, scaled down
 * (keeping its aspect) when it is larger than the view, centred in the view. The bitmap and
 * intrinsic widths are not needed for this.
 */
JNIEXPORT jfloatArray JNICALL Java_coloring_book_engine_activities_AllInOneActivity_processing3(
        JNIEnv *env, jclass clazz, jobject context, jint viewW, jint viewH, jfloat drawableW,
        jfloat drawableH, jint bitmapWidth, jint intrinsicWidth)
{
    float scale = 1.0f;
    if (drawableW > viewW) scale = viewW / drawableW;
    if (drawableH * scale > viewH) scale = viewH / drawableH;
    float w = drawableW * scale, h = drawableH * scale;
    float left = (viewW - w) / 2, top = (viewH - h) / 2;
    jfloat bounds[4] = { left, top, left + w, top + h };
    jfloatArray result = (*env)->NewFloatArray(env, 4);
    if (result != NULL) (*env)->SetFloatArrayRegion(env, result, 0, 4, bounds);
    return result;
}
