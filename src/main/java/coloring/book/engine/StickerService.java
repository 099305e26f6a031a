/*
 * Places image stickers, loaded from files under the app's external files directory, onto an
 * overlay image view as movable and scalable highlight views. A grid click builds a sticker path
 * from the clicked view's tag, records a free color-change file name next to it, and passes the
 * path to the path-based addSticker. That method reads the file fully into memory, wraps it in a
 * StickerDrawable and hands it to the drawable-based addSticker. The drawable-based method removes
 * the previous highlight view, wires the delete and apply listeners, and places the new view using
 * bounds computed in view space and mapped into image space. changeSticker swaps the drawable
 * inside the existing highlight view and keeps its alpha, so hv must already be set. Opening a
 * file only goes ahead when the Resources for the app's own package can be resolved; those
 * Resources are cached through weak references.
 */
package coloring.book.engine;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import coloring.book.engine.activities.AllInOneActivity;
import coloring.book.engine.sticker.DrawableHighlightView;
import coloring.book.engine.sticker.ImageViewDrawableOverlay;
import coloring.book.engine.sticker.ImageViewTouch2;
import coloring.book.engine.util.AssetsUtils;

import com.aviary.android.feather.headless.utils.IOUtils;
import com.aviary.android.feather.library.graphics.drawable.FeatherDrawable;
import com.aviary.android.feather.library.graphics.drawable.StickerDrawable;
import com.aviary.android.feather.library.services.PluginService;
import com.aviary.android.feather.library.tracking.Tracker;
import com.aviary.android.feather.library.utils.MatrixUtils;
import com.bramerel.editor.games.cute.dolls.coloring.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;

public class StickerService
{

    /**
     * Looked up in the constructor and cast to ImageViewDrawableOverlay wherever highlight views
     * are added, removed or selected, so the image_overlay view in the layout must be of that
     * type.
     */
    protected ImageViewTouch2 mImageView;

    protected Activity activity;

    /**
     * Highlight view of the most recently added sticker; each drawable-based addSticker replaces
     * it, and setDrawableHighlightView can also set it from outside.
     */
    protected DrawableHighlightView hv;

    protected int categoryCount = 0;

    protected List<String> stickerProductIds;

    protected String stickerName, packageName;
    
    /**
     * Full file path built by the grid listener from the clicked view's tag.
     */
    private String stickerPath;

    protected DrawableHighlightView.OnDeleteClickListener onDeleteClickListener;

    /**
     * Held weakly so the cached Resources can be collected; getResourcesSticker rebuilds it
     * whenever the referent is gone.
     */
    protected WeakReference<Resources> resources;

    protected WeakReference<ApplicationInfo> applicationInfo;

    /**
     * Used to resolve this activity's own package into an ApplicationInfo and then into Resources.
     */
    protected PackageManager packageManager;
    /**
     * Set by generateHairColorName to the first color-change path that does not yet exist beside
     * the chosen sticker.
     */
    private String changeColorHairFile = "";

    private boolean alreadyShowed = false;


    public StickerService(Activity activity)
    {
        this.activity = activity;
        this.mImageView = activity.findViewById(R.id.image_overlay);
        this.packageName = this.activity.getPackageName();
        packageManager = this.activity.getPackageManager();
    }

    /**
     * The tag of the clicked view must be a String path relative to the stickers folder; any other
     * tag type throws ClassCastException in the cast below.
     */
    public final View.OnClickListener onGridItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view)
        {
            if (view != null) {
                String path = (String) view.getTag();

                // For example, a tag of "1_dresses/2.png" gives <external files
                // dir>/assets/sd/stickers/1_dresses/2.png.
                stickerPath = activity.getExternalFilesDir(null) + "/assets/sd/stickers/" + path;
            }
            else
            {
                // A null view falls back to a fixed default sticker, so calling onClick(null) adds
                // that one.
                stickerPath = activity.getExternalFilesDir(null) + "/assets/sd/stickers/1_dresses/1.png";
            }

            generateHairColorName(stickerPath);
            addSticker(stickerPath, null);

        }
    };

    /**
     * The name is used as a file path, not an asset name; if the stream cannot be opened, or comes
     * back null, nothing is added.
     */
    protected void addSticker(String name, RectF rect)
    {

        stickerName = name;
        Log.d("Draw", name);

        InputStream stream = null;

        try {
            stream = openStickerAssetStream(stickerName, PluginService.StickerType.Small);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (null != stream) {
            try {
                ByteArrayInputStream input = null;

                ByteArrayOutputStream output = new ByteArrayOutputStream();

                try {
                    // The whole file is buffered so the file stream can be closed before the
                    // drawable decodes it; if the copy throws, input stays null and is still
                    // passed to StickerDrawable.
                    AssetsUtils.copyFileWithoutSecurity(stream, output);
                    byte[] buffer = output.toByteArray();
                    input = new ByteArrayInputStream(buffer);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                IOUtils.closeSilently(stream);

                // The stored path doubles as the drawable's identifier, and it is also used in the
                // tracking tag below.
                StickerDrawable drawable = new StickerDrawable(activity.getResources(), input, stickerName, "custom sticker");
                drawable.setAntiAlias(true);
                drawable.setDropShadow(false);

                Tracker.recordTag(stickerName + ": Selected");
                addSticker(drawable, rect);
            } catch (NullPointerException e) {
            }
        }
    }

    /**
     * Reads a sticker the same way as the path-based addSticker but uses copyFileSecurity, then
     * swaps it into the current highlight view instead of creating a new one.
     */
    protected void changeSticker(String name)
    {
        stickerName = name;
        InputStream stream = null;

        try {
            stream = openStickerAssetStream(stickerName, PluginService.StickerType.Small);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (null != stream) {
            try {
                ByteArrayInputStream input = null;

                ByteArrayOutputStream output = new ByteArrayOutputStream();

                try {
                    AssetsUtils.copyFileSecurity(stream, output);
                    byte[] buffer = output.toByteArray();
                    input = new ByteArrayInputStream(buffer);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                StickerDrawable drawable = new StickerDrawable(activity.getResources(), input, stickerName, "custom sticker");
                drawable.setAntiAlias(true);
                drawable.setDropShadow(false);

                IOUtils.closeSilently(stream);
                Tracker.recordTag(stickerName + ": Selected");
                // keep the current transparency when swapping the content
                int alpha = hv.getAlpha();
                hv.changeContent(drawable);
                hv.setAlpha(alpha);
            } catch (NullPointerException e) {
            }
        }
    }

    public String getName()
    {
        return "Sticker";
    }

    public DrawableHighlightView getHighlightView()
    {
        return hv;
    }

    protected void addSticker(FeatherDrawable drawable, RectF rect)
    {
        // The old view's delete listener is cleared first so it can no longer act after the view
        // is detached from the overlay.
        if (null != hv) {
            hv.setOnDeleteClickListener(null);
            ((ImageViewDrawableOverlay) mImageView).removeHightlightView(hv);
        }

        hv = new DrawableHighlightView(mImageView, R.style.AviaryGraphics_StickerHighlightView, drawable, true);

        hv.setOnDeleteClickListener(new DrawableHighlightView.OnDeleteClickListener() {

            @Override
            public void onDeleteClick()
            {
                // hv is read at click time, so it is the most recently added view; removal happens
                // only while the overlay holds at least one highlight view.
                if (stickersOnScreen()) {
                    hv.setOnDeleteClickListener(null);
                    ((ImageViewDrawableOverlay) mImageView).removeHightlightView(hv);
                    mImageView.invalidate();
                }

                // The name is cleared even when nothing was removed.
                stickerName = "";
            }
        });

        hv.setOnFlipClickListener(new DrawableHighlightView.OnFlipClickListener() {
            @Override
            public void onFlipClick()
            {
            }
        });

        hv.setOnApplyClickListener(new DrawableHighlightView.OnApplyClickListener() {
            @Override
            public void onApplyClick()
            {
                ((ImageViewDrawableOverlay) mImageView).setSelectedHighlightView(null);
                mImageView.postInvalidate();
            }
        });

        Matrix imageMatrix = mImageView.getImageViewMatrix();
        // A copy is inverted in place, so the view's own matrix is untouched while the copy maps
        // view coordinates back into image coordinates.
        Matrix matrix = new Matrix(imageMatrix);
        matrix.invert(matrix);

        int width = mImageView.getWidth();
        int height = mImageView.getHeight();

        float w = drawable.getCurrentWidth();
        float h = drawable.getCurrentHeight();

        // Callers must pass a StickerDrawable; any other FeatherDrawable throws ClassCastException
        // here.
        StickerDrawable stickerDrawable = (StickerDrawable) drawable;

        // The first four returned values are read as left, top, right and bottom in view pixels,
        // then mapped through the inverted matrix into image space for the crop rectangle.
        float[] bound = AllInOneActivity.processing3(activity, width, height, w, h,
                stickerDrawable.getBitmapWidth(), stickerDrawable.getIntrinsicWidth());

        MatrixUtils.mapPoints(matrix, bound);

        RectF cropRect = new RectF(bound[0], bound[1], bound[2], bound[3]);
        // The image rectangle covers the whole view, from the origin to its current width and
        // height.
        Rect imageRect = new Rect(0, 0, mImageView.getWidth(), mImageView.getHeight());

        hv.setup(activity, imageMatrix, imageRect, cropRect, false);
        hv.setScaleEnabled(true);
        ((ImageViewDrawableOverlay) mImageView).addHighlightView(hv);
        ((ImageViewDrawableOverlay) mImageView).setSelectedHighlightView(hv);
    }

    /**
     * Each listed type, and the default, keeps the name unchanged. On FileNotFoundException it
     * returns null, except for Large, which retries opening the name before giving up.
     */
    protected InputStream openStickerAssetStream(String name, PluginService.StickerType type)
            throws IOException
    {

        InputStream is = null;
        String localName = null;
        switch (type)
        {
            case Small:
            case Preview:
            default:
                localName = name;
                break;
        }

        try
        {
            is = openAsset(localName);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();

            if (type == PluginService.StickerType.Large)
            {
                try
                {
                    is = openAsset(localName);
                }
                catch (FileNotFoundException e1)
                {
                    is = openAsset(name);
                }
            }
            else
            {
                return null;
            }
        }

        return is;
    }

    /**
     * Opens the name as a filesystem path, but only when getResourcesSticker resolves; otherwise
     * it returns null without touching the file.
     */
    protected final InputStream openAsset(String name) throws IOException
    {
        if (getResourcesSticker() != null)
        {
            return new FileInputStream(name);
        }

        return null;
    }

    /**
     * Lazily resolves Resources for packageName through its ApplicationInfo, and returns null if
     * either lookup fails.
     */
    public final Resources getResourcesSticker()
    {
        if (resources == null || resources.get() == null)
        {
            ApplicationInfo info = getApplicationInfoSticker();
            if (info == null)
            {
                return null;
            }

            Resources res;

            try
            {
                res = packageManager.getResourcesForApplication(info);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                return null;
            }

            resources = new WeakReference<Resources>(res);
        }

        return resources.get();
    }

    /**
     * Cached the same way as the Resources; returns null when the package manager cannot find
     * packageName.
     */
    public final ApplicationInfo getApplicationInfoSticker()
    {

        if (applicationInfo == null || applicationInfo.get() == null)
        {
            try
            {
                applicationInfo = new WeakReference<ApplicationInfo>(
                        packageManager.getApplicationInfo(packageName, 0));
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
                return null;
            }
        }

        return applicationInfo.get();
    }

    public void setDrawableHighlightView(DrawableHighlightView drawableHighlightView)
    {
        hv = drawableHighlightView;
    }


    // finds the first free ".colorchangeN.png" name next to the given file
    private void generateHairColorName(String path)
    {
        // With .colorchange0.png and .colorchange1.png already in the sticker's folder, the loop
        // stops at i = 2 and stores .colorchange2.png.
        File file = new File(path);

        String parent = file.getParent();

        int i = 0;
        String filePath = parent + "/.colorchange" + i +".png";
        File fileChange = new File(filePath);
        while(fileChange.exists())
        {
            i++;
            filePath = file.getParent() + "/.colorchange" + i +".png";
            fileChange = new File(filePath);
        }
        
        changeColorHairFile = filePath;

    }

    /**
     * True when the overlay holds any highlight view, not just one created here.
     */
    protected boolean stickersOnScreen()
    {
        return ((ImageViewDrawableOverlay) mImageView).getHighlightCount() > 0;
    }
}
