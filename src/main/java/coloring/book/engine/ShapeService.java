/*
 * Places shape images as stickers on the overlay image view. A grid click turns the tapped item's
 * tag into a file path and calls addSticker. That method reads the asset into memory, wraps it in
 * a StickerDrawable and passes it to the private overload. The overload centers the sticker in the
 * view at a fixed size and registers it as the selected highlight view. The inherited hv field
 * holds that view and can also be replaced through setDrawableHighlightView.
 */
package coloring.book.engine;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import coloring.book.engine.activities.AllInOneActivity;
import coloring.book.engine.sticker.DrawableHighlightView;
import coloring.book.engine.sticker.ImageViewDrawableOverlay;
import coloring.book.engine.util.AssetsUtils;

import com.aviary.android.feather.headless.utils.IOUtils;
import com.aviary.android.feather.library.graphics.drawable.FeatherDrawable;
import com.aviary.android.feather.library.graphics.drawable.StickerDrawable;
import com.aviary.android.feather.library.services.PluginService;
import com.aviary.android.feather.library.tracking.Tracker;
import com.aviary.android.feather.library.utils.MatrixUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ShapeService extends StickerService {

    public ShapeService(Activity context) {
        super(context);
    }
    /**
     * Factor that pads the sticker's height before it is fitted to the view, leaving empty space
     * above and below it.
     */
    public static final float EXTRA_SPACE_SCALE = 1.3f;

    @Override
    public void addSticker(String bmp, RectF rect) {
        InputStream is = null, is2 = null;

        stickerName = bmp;
        // Any failure to open the asset leaves is null, so the method returns without adding a
        // sticker.
        try {
            is = openStickerAssetStream(stickerName, PluginService.StickerType.Small);
        } catch (Exception e) {
            // asset not available, nothing is added
        }
        if (is != null) {
            try {
                // Buffer the asset stream in memory
                ByteArrayOutputStream byStream = new ByteArrayOutputStream();
                // The bytes are copied into memory so the asset stream can be closed right away;
                // the drawable reads from the in-memory copy.
                try {
                    AssetsUtils.copyFileWithoutSecurity(is, byStream);
                    byte[] bytesIs = byStream.toByteArray();
                    is2 = new ByteArrayInputStream(bytesIs);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                IOUtils.closeSilently(is);
                StickerDrawable drawable = new StickerDrawable(activity.getResources(), is2, stickerName, "custom sticker");
                drawable.setAntiAlias(true);
                drawable.setDropShadow(false);

                Tracker.recordTag(stickerName + ": Selected");
                // draw the sticker into the canvas
                addSticker(drawable);
            } catch (NullPointerException npe) {
                // avoid crash on null pointer
            }
        }
    }

    @Override
    public DrawableHighlightView getHighlightView() {
        return hv;
    }

    private void addSticker(FeatherDrawable drawable) {
        // Each call creates a new highlight view and stores it in hv, replacing the reference to
        // the previous one.
        hv = new DrawableHighlightView(null, 0, drawable, true);

        final Matrix imageMatrix = mImageView.getImageViewMatrix();
        int cropWidth = mImageView.getWidth();
        int cropHeight = mImageView.getHeight();

        int width = (int) drawable.getCurrentWidth();
        int height = (int) drawable.getCurrentHeight();
        // The drawable height is padded by 1.3 and truncated to an int; for example, a 200 x 300
        // drawable gives 390.
        height *= EXTRA_SPACE_SCALE;

        Matrix m = new Matrix(imageMatrix);
        m.invert(m);

        float[] r = AllInOneActivity.processing3(activity, mImageView.getWidth(), mImageView.getHeight(), drawable
                .getCurrentWidth(), drawable.getCurrentHeight(), ((StickerDrawable) drawable).getBitmapWidth(),
                ((StickerDrawable) drawable).getIntrinsicWidth());

        MatrixUtils.mapPoints(m, r);

        // scale the sticker, with its extra space, to the height of the view
        float stickerScale = 1.0f * cropHeight / height;

        // Fitting the padded height to a 600 x 780 view gives a scale of 780 / 390 = 2. The
        // sticker is then 400 wide at x 100 to 500 and 600 tall at y 90 to 690, filling 1/1.3 of
        // the height and centered both ways.
        float stickerW = width * stickerScale;
        float x1 = (cropWidth - stickerW) / 2;
        float stickerH = stickerScale * (int) drawable.getCurrentHeight();
        float y1 = (cropHeight - stickerH) / 2;
        float x2 = x1 + stickerW;
        // y2 mirrors y1, so the rectangle stays centered vertically.
        float y2 = cropHeight - y1;

        RectF cropRect = new RectF(x1, y1, x2, y2);
        Rect imageRect = new Rect(0, 0, cropWidth, cropHeight);
        // An identity matrix is passed, so the crop rectangle is in view pixels. Scaling is then
        // disabled on the highlight view, and mImageView must be an ImageViewDrawableOverlay for
        // the calls that follow.
        hv.setup(activity, new Matrix(), imageRect, cropRect, false);
        hv.setScaleEnabled(false);
        ((ImageViewDrawableOverlay) mImageView).addHighlightView(hv);
        ((ImageViewDrawableOverlay) mImageView).setSelectedHighlightView(hv);
    }

    @Override
    public void setDrawableHighlightView(DrawableHighlightView view) {
        hv = view;
    }

    @Override
    public String getName() {
        return "Shape";
    }

    public final View.OnClickListener onGridItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Without a view or tag, the first shape in the app's external files folder is used.
            // The tag must be a String. A tag containing sd/shapes is resolved under the assets
            // folder there, so "sd/shapes/3.png" becomes that folder plus
            // "/assets/sd/shapes/3.png". Any other tag is used as a full path.
            String defValue = activity.getExternalFilesDir(null) + "/assets/sd/shapes/1.png";
            String stickerResource = null;
            if (v != null) {
                Object t = v.getTag();
                if (t != null) {
                    stickerResource = (String) v.getTag();
                    if (stickerResource.contains("sd/shapes")) {
                        defValue = activity.getExternalFilesDir(null) + "/assets/" + stickerResource;
                    } else {
                        defValue = stickerResource;
                    }
                }
            }
            addSticker(defValue, null);
        }
    };
}
