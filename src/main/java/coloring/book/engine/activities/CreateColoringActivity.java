/*
 * Builds a coloring-template editor screen where the user places stickers and draws over a base
 * picture. Each subfolder of the bundled "sd/stickers" assets becomes a category button plus a
 * horizontal strip of sticker items. The picture is shown in an overlay image view, with a
 * PaintView for freehand drawing, and a mode button decides whether the PaintView or the sticker
 * overlay gets touches and undo/redo. The template named by the "assetPath" argument is loaded
 * through ShapeService after onCreateView returns, and loaded again on revert. Saving snapshots
 * the drag layer into a timestamped PNG and hands its path to the host activity, which must
 * implement OnReplaceFragment. Create it through newInstance so onCreate finds its argument;
 * onCreateView fills originalFileNames, which onResume later prunes.
 */
package coloring.book.engine.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import coloring.book.engine.PaintView;
import coloring.book.engine.ShapeService;
import coloring.book.engine.StickerService;
import coloring.book.engine.sticker.DragControllerService;
import coloring.book.engine.sticker.DrawableHighlightView;
import coloring.book.engine.sticker.DropTarget;
import coloring.book.engine.sticker.ImageViewDrawableOverlay;
import coloring.book.engine.sticker.ImageViewTouch2;
import coloring.book.engine.util.RateUs;

import com.aviary.android.feather.library.services.drag.DragView;
import com.aviary.android.feather.library.utils.BitmapUtils;
import com.bramerel.editor.games.cute.dolls.coloring.R;
import com.smsbackupandroid.lib.ExceptionHandler;
import com.smsbackupandroid.lib.Utils;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Hosts the sticker overlay and paint view, acts as the click listener for every sticker item, and
 * acts as the drop target listener for the overlay.
 */
public class CreateColoringActivity extends Fragment implements DropTarget.DropTargetListener, View.OnClickListener {
    /**
     * Intent extra keys: INTENT_PARAM_URIS carries a Parcelable array of image Uris, and
     * INTENT_PARAM_FILES carries one file path, which wins over the Uris when both are present.
     */
    public static final String
            INTENT_PARAM_URIS = "uris",
            INTENT_PARAM_FILES = "files";

    /**
     * Paths gathered in onCreateView from the launching intent, followed by the temporary
     * original.jpg; the preview is built from index 0, so an intent-supplied image takes
     * precedence over the blank picture.
     */
    public List<String> originalFileNames;

    /**
     * Every call site casts this to ImageViewDrawableOverlay, so the layout's image_overlay view
     * must be that type or each cast throws ClassCastException.
     */
    public ImageViewTouch2 mImageView;

    protected PaintView paintView;

    /**
     * mBitmap is the picture shown in mImageView; mPreview is the bitmap that mCanvas draws into,
     * rebuilt each time a preview is configured.
     */
    public Bitmap mBitmap;
    public Bitmap mPreview;
    public Canvas mCanvas;

    private ViewGroup stickerCategories;
    private ViewGroup stickersPanel;

    private String tempFileName = "";

    private View dragLayer, btnBack, topPanel;
    private ProgressDialog
            saveProgressBar,
            progressBar;

    List<String> processedPathes;

    /**
     * Parallel to originalFileNames: true when the path was taken as given (file extra or
     * Uri.getPath()), false when it was resolved through MediaStore or Utils.getFilePathForN.
     */
    private List<Boolean> originalFileTypes;
    private String assetPath;
    private ImageView
            btnSound,
            btnChooseMode;
    public ImageView
            btnRedo,
            btnUndo;
    private ImageView
            imgRevert;
    /**
     * Redo stack for sticker mode: undo pushes the removed highlight view here and redo pops the
     * most recent one, so restores happen last-removed-first.
     */
    private List<DrawableHighlightView>
            undoViews = new ArrayList<>();

    /**
     * panels, panelButtons, onButtons and offButtons are indexed by category; switchOffPanels
     * reads offButtons at a panel's index, which relies on every category having an "_off"
     * drawable.
     */
    private List<View> panels = new ArrayList<>();
    private List<ImageView> panelButtons = new ArrayList<>();

    private List<Integer>
            onButtons = new ArrayList<>(),
            offButtons = new ArrayList<>();

    private OnReplaceFragment onReplaceFragment;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host must implement OnReplaceFragment; any other host makes attach fail with
        // ClassCastException, and a valid host is asked to show an interstitial on every attach.
        if (activity instanceof OnReplaceFragment) {
            onReplaceFragment = (OnReplaceFragment) activity;
            if (onReplaceFragment != null)
                onReplaceFragment.onNeedShowInterstitial();
        } else {
            throw new ClassCastException(activity.toString() + " must implement OnReplaceFragment");
        }
    }

    @Override
    public void onResume() {
        // Keeps only paths whose files still exist, so images deleted while the screen was paused
        // drop out of the list.
        List<String> newList=new ArrayList<>();
        for (String name:originalFileNames){
            if (new File(name).exists())
                newList.add(name);
        }
        originalFileNames=newList;
        super.onResume();
    }

    /**
     * Passes the template path through the arguments Bundle so it is restored if the system
     * recreates the fragment.
     */
    public static CreateColoringActivity newInstance(String assetPath) {

        CreateColoringActivity fragment = new CreateColoringActivity();
        Bundle args = new Bundle();
        args.putString("assetPath", assetPath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Absent arguments key yields an empty path; a missing arguments Bundle makes
        // getArguments() return null and this line throw.
        assetPath = getArguments().getString("assetPath", "");
    }

    /**
     * Hands RateUs two actions: one saves the picture (which then moves on to the paint screen),
     * the other returns to the previous screen through the host.
     */
    public void showConfirmGoBackDialog() {
        RateUs.showExitCreateColoringDialog(getActivity(), new Runnable() {
            @Override
            public void run() {
                try {
                    savePhoto();
                } catch (Exception e) {
                    e.printStackTrace();
                    new ExceptionHandler(e, "SavePhoto");
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (onReplaceFragment != null)
                    onReplaceFragment.onBack();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_create_coloring, container, false);

        stickerCategories = view.findViewById(R.id.stickerCategories);
        stickersPanel = view.findViewById(R.id.stickersPanel);

        ViewGroup.LayoutParams wrap = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewGroup.LayoutParams fillWrap = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        paintView = view.findViewById(R.id.paint_view);
        // Starts the paint view with solid black as its color; touch for it is switched off at the
        // end of onCreateView.
        paintView.setMode(1);
        paintView.setPaintColor(Color.BLACK, true);

        try {
            // Each asset subfolder yields one category: a hidden HorizontalScrollView wrapping a
            // horizontal LinearLayout that prepareStickers fills, plus a toggle button in
            // stickerCategories.
            String[] subfolders = getActivity().getAssets().list("sd/stickers");

            for (int i = 0; i < subfolders.length; i++) {
                final HorizontalScrollView hScroll = new HorizontalScrollView(getActivity());
                hScroll.setLayoutParams(fillWrap);
                hScroll.setVisibility(View.INVISIBLE);

                stickersPanel.addView(hScroll);

                LinearLayout panel = new LinearLayout(getActivity());
                panel.setOrientation(LinearLayout.HORIZONTAL);
                panel.setLayoutParams(wrap);
                // The LinearLayout must be the scroll view's only child before prepareStickers
                // runs, because prepareStickers adds items to panel.getChildAt(0).
                hScroll.addView(panel);
                panels.add(hScroll);

                prepareStickers(hScroll, subfolders[i]);

                final ImageView imageView = new ImageView(getActivity());
                imageView.setLayoutParams(wrap);
                // The drawable base name is the text after the first underscore, e.g. folder
                // "01_animals" gives "animals", then "animals_on" and "animals_off"; a folder name
                // without an underscore throws ArrayIndexOutOfBoundsException, which the
                // IOException handler below does not catch.
                String name = subfolders[i].split("_")[1];
                final int idOn = getResources().getIdentifier(name + "_on", "drawable", getActivity().getPackageName());
                // getIdentifier returns 0 when no such drawable exists; then nothing is recorded
                // and the button keeps no image.
                if (idOn != 0) {
                    onButtons.add(idOn);
                    imageView.setImageResource(idOn);
                }

                final int idOff = getResources().getIdentifier(name + "_off", "drawable", getActivity().getPackageName());
                if (idOff != 0) {
                    offButtons.add(idOff);
                }

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opening a strip plays the slide-in animation only when no other strip is
                        // visible, so jumping straight from one category to another swaps strips
                        // without animating; closing always plays the hide animation.
                        if (hScroll.getVisibility() != View.VISIBLE) {

                            boolean showAnimation = true;
                            for (int i = 0; i < panels.size(); i++) {
                                if (panels.get(i).getVisibility() == View.VISIBLE) {
                                    showAnimation = false;
                                    break;
                                }
                            }

                            if (showAnimation)
                                hScroll.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.showbar));

                            hScroll.setVisibility(View.VISIBLE);
                            imageView.setImageResource(idOn);

                        } else {
                            hScroll.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.hidebar));
                            hScroll.setVisibility(View.INVISIBLE);
                            imageView.setImageResource(idOff);
                        }
                        // Hides every other strip and resets its button to the off image, so at
                        // most one strip stays open.
                        switchOffPanels(hScroll);
                    }

                });

                stickerCategories.addView(imageView);
                panelButtons.add(imageView);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Opens the first category at startup by simulating a tap; with no asset subfolders
        // getChildAt(0) is null and this line throws.
        stickerCategories.getChildAt(0).performClick();
        saveProgressBar = null;

        // Deletes leftover files whose names start with ".colorchange" from each direct subfolder
        // of the external-files sticker folder; deeper levels are not searched.
        File folder = new File(getActivity().getExternalFilesDir(null) + "/assets/sd/stickers/");
        File[] files = folder.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File subfolder = files[i];
                if (subfolder.isDirectory()) {
                    File[] list = subfolder.listFiles();
                    for (int k = 0; k < list.length; k++) {
                        File file = list[k];
                        if (file.getName().startsWith(".colorchange")) {
                            file.delete();
                        }
                    }
                }
            }
        }

        Intent intent = getActivity().getIntent();
        Parcelable[] uris = null;
        String sourceFile = null;

        // A VIEW intent supplies one image through its data Uri; any other intent is read for the
        // Uri array and file-path extras.
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            uris = new Parcelable[]{intent.getData()};

        } else {

            uris = intent.getParcelableArrayExtra(INTENT_PARAM_URIS);
            sourceFile = intent.getStringExtra(INTENT_PARAM_FILES);

        }
        originalFileNames = new ArrayList<String>();
        originalFileTypes = new ArrayList<Boolean>();
        // A file-path extra is used as is; otherwise each Uri is resolved to a path below.
        if (sourceFile != null) {
            originalFileNames.add(sourceFile);
            originalFileTypes.add(true);
        } else if (uris != null) {
            String[] proj = {MediaStore.Images.Media.DATA};
            for (Parcelable uri : uris) {

                // Resolution falls back in order: managedQuery, then ContentResolver.query with
                // the cursor handed to the activity to manage, then Utils.getFilePathForN; the
                // last fallback also handles failures while reading the DATA column.
                Cursor cursor = null;
                try {
                    cursor = getActivity().managedQuery((Uri) uri, proj, null, null, null);
                } catch (Exception e) {
                    try {
                        cursor = getActivity().getContentResolver().query((Uri) uri, proj, null, null, null);
                        if (cursor != null) getActivity().startManagingCursor(cursor);
                    } catch (Exception e1) {
                        String filePath = Utils.getFilePathForN((Uri) uri, getActivity());
                        originalFileNames.add(filePath);
                        originalFileTypes.add(false);
                        continue;
                    }
                }
                try {
                    if (cursor != null) {
                        int column_index = cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();

                        String path = cursor.getString(column_index);
                        originalFileNames.add(path);
                        originalFileTypes.add(false);
                    } else {
                        originalFileNames.add(((Uri) uri).getPath());
                        originalFileTypes.add(true);
                    }
                } catch (Exception e) {
                    String filePath = Utils.getFilePathForN((Uri) uri, getActivity());
                    originalFileNames.add(filePath);
                    originalFileTypes.add(false);
                }
            }
        }


        btnUndo = view.findViewById(R.id.btnUndo);
        btnUndo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // In drawing mode undo goes to the PaintView; in sticker mode it removes the top
                // highlight view and keeps it on undoViews for redo.
                if (paintView.isTouchEnabled()) {
                    paintView.undo(getActivity());
                } else {
                    DrawableHighlightView selectedHv = ((ImageViewDrawableOverlay) mImageView).popHighlightView();
                    if (selectedHv != null) {
                        undoViews.add(selectedHv);
                    }
                }
                checkUndoRedo();
            }
        });

        btnRedo = view.findViewById(R.id.btnRedo);
        btnRedo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (paintView.isTouchEnabled()) {
                    paintView.redo(getActivity());
                } else {

                    // Redo restores the most recently undone sticker only when one exists; in
                    // drawing mode the PaintView keeps its own history.
                    if (undoViews.size() > 0) {
                        DrawableHighlightView selectedHv = undoViews.remove(undoViews.size() - 1);
                        ((ImageViewDrawableOverlay) mImageView).addHighlightView(selectedHv);
                    }
                }
                checkUndoRedo();
            }
        });

        imgRevert = view.findViewById(R.id.imgRevert);
        imgRevert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImageViewDrawableOverlay) mImageView)
                        .clearOverlays();
                // Like the posted call below, the view passed on carries the chosen template's
                // asset path, so the same shape comes back.
                ShapeService service = new ShapeService(getActivity());
                v.setTag(assetPath);
                service.onGridItemClickListener.onClick(v);
                // Refreshes the buttons, since clearing the overlays leaves nothing to undo from
                // the sticker stack.
                checkUndoRedo();
            }
        });

        processedPathes = null;

        topPanel = view.findViewById(R.id.proc_header);

        mImageView = view.findViewById(R.id.image_overlay);
        // Double tap zoom is turned off while pinch scaling stays available.
        mImageView.setDoubleTapEnabled(false);
        mImageView.setScaleEnabled(true);

        dragLayer = view.findViewById(R.id.dragLayer);

        // Runs before the view is measured, so the preview sizing falls back to display dimensions
        // instead of the view's own.
        createAndConfigurePreview();
        // The drop target listener is this fragment, whose acceptDrop only accepts drags whose
        // source is this fragment.
        mImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        ((ImageViewDrawableOverlay) mImageView).setForceSingleSelection(false);
        ((ImageViewDrawableOverlay) mImageView).setDropTargetListener(this);
        ((ImageViewDrawableOverlay) mImageView).setScaleWithContent(true);

        // Saving here goes straight to savePhoto without the confirm dialog used by the back
        // button.
        view.findViewById(R.id.btnColoring).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    savePhoto();
                } catch (Exception e) {
                    e.printStackTrace();
                    new ExceptionHandler(e, "SavePhoto");
                }
            }
        });

        btnBack = view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showConfirmGoBackDialog();
            }
        });

        RateUs.showLikeOurAppDialog(getActivity());

        // Posting defers loading the template until after onCreateView has returned and the view
        // is attached; the bare View only carries assetPath as its tag for ShapeService's
        // listener.
        imgRevert.post(new Runnable() {
            @Override
            public void run() {
            ShapeService service = new ShapeService(getActivity());
            View view = new View(getActivity());
            view.setTag(assetPath);
            service.onGridItemClickListener.onClick(view);
            }
        });

        btnSound = view.findViewById(R.id.btnSound);
        btnSound.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Both preferences default to true and are flipped independently, e.g. sounds=true
                // and music=false become sounds=false and music=true; music resumes when it was
                // off before and pauses when it was on.
                boolean soundOld = PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .getBoolean("sounds.boolean", true);
                boolean musicOld = PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .getBoolean("music.boolean", true);


                // commit() writes synchronously, so updateSoundButton reads the new sound value
                // right after.
                PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .edit()
                        .putBoolean("sounds.boolean", !soundOld)
                        .commit();
                PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .edit()
                        .putBoolean("music.boolean", !musicOld)
                        .commit();
                if (onReplaceFragment != null) {
                    if (!musicOld)
                        onReplaceFragment.onResumeMusic();
                    else
                        onReplaceFragment.onPauseMusic();
                }
                updateSoundButton();
            }
        });

        btnChooseMode = view.findViewById(R.id.btnChooseMode);
        btnChooseMode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                    // Entering drawing mode clears the sticker selection so no sticker stays
                    // active while strokes are drawn; the icon shows draw_on or draw_off
                    // accordingly.
                    paintView.setTouchEnabled(!paintView.isTouchEnabled());
                    if(paintView.isTouchEnabled()) {
                        ((ImageViewDrawableOverlay)mImageView).setSelectedHighlightView(null);
                        btnChooseMode.setImageResource(R.drawable.draw_on);
                    } else {
                        btnChooseMode.setImageResource(R.drawable.draw_off);
                    }
                checkUndoRedo();
            }
        });

        // Starts in sticker mode: the PaintView ignores touch and undo/redo act on stickers until
        // the mode button is pressed.
        updateSoundButton();
        paintView.setTouchEnabled(false);
        return view;
    }

    /**
     * The icon follows only the sound preference, defaulting to on when never set.
     */
    private void updateSoundButton() {
        boolean sound = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean("sounds.boolean", true);
        if (sound) {
            btnSound.setImageResource(R.drawable.btn_volume_coloring);
        } else {
            btnSound.setImageResource(R.drawable.btn_volume_coloring_mute);
        }
    }


    /**
     * Each asset file becomes an item whose drawable is looked up by the file name without ".png",
     * e.g. "cat.png" gives drawable "cat"; the tag "01_animals/cat.png" is what StickerService
     * receives when the item is tapped through onClick.
     */
    private void prepareStickers(ViewGroup panel, String name) throws IOException {
        String[] files = getActivity().getAssets().list("sd/stickers/" + name);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < files.length; i++) {
            ImageView item = new ImageView(getActivity());
            item.setLayoutParams(lp);
            String file = files[i];
            int id = getResources().getIdentifier(file.replace(".png", ""), "drawable", getActivity().getPackageName());
            if (id != 0) {
                item.setImageResource(id);
            }
            item.setTag(name + "/" + file);
            item.setOnClickListener(this);

            ((ViewGroup) panel.getChildAt(0)).addView(item);
        }
    }

    /**
     * Hides every strip except exceptPanel and puts its button on the off image; passing null
     * hides them all.
     */
    private void switchOffPanels(View exceptPanel) {
        for (int i = 0; i < panels.size(); i++) {
            View view = panels.get(i);
            if (view != exceptPanel) {
                view.setVisibility(View.INVISIBLE);
                ImageView imageView = panelButtons.get(i);
                imageView.setImageResource(offButtons.get(i));
            }
        }
    }


    @Override
    public void onDestroy() {
        try {
            // mBitmap is cleared after recycling so later code sees no bitmap.
            if (mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
                mBitmap = null;
            }
            if (mPreview != null && !mPreview.isRecycled()) {
                mPreview.recycle();
            }
            // Removes the temporary processed file and original.jpg in the photo folder when the
            // fragment is destroyed.
            deleteOldProcessedFile();
            deleteOriginalFiles();

            if (progressBar != null) {
                progressBar.dismiss();
                progressBar = null;
            }

            if (saveProgressBar != null) {
                saveProgressBar.dismiss();
                saveProgressBar = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            new ExceptionHandler(e, "ChooseSticker::onDestroyError");
        }

        super.onDestroy();
    }

    /**
     * Paths live in the photo folder returned by Utils.getFolderPath: original.jpg holds the blank
     * base picture written by createAndConfigurePreview, and .temp2.jpg is removed on destroy.
     */
    public List<String> getTempOriginalFileName() {
        List<String> files = new ArrayList<String>();
        files.add(
                Utils.getFolderPath(getActivity().getString(R.string.photoFolder)) + "/original.jpg"
        );
        return files;
    }

    public List<String> getTempProcessedFileName() {
        List<String> files = new ArrayList<String>();
        files.add(
                Utils.getFolderPath(getActivity().getString(R.string.photoFolder)) + "/.temp.jpg"
        );
        return files;
    }

    public String getTempProcessedFileName2() {
        return Utils.getFolderPath(getActivity().getString(R.string.photoFolder)) + "/.temp2.jpg";
    }


    private void deleteOriginalFiles() {

        List<String> files = getTempOriginalFileName();
        for (int i = 0; i < files.size(); i++) {
            File file = new File(files.get(i));
            if (file.exists()) {
                file.delete();
            }
        }
        files.clear();
    }

    private void deleteOldProcessedFile() {
        if (getTempProcessedFileName2() != null) {
            File previousFile = new File(getTempProcessedFileName2());
            if (previousFile.exists()) {
                previousFile.delete();
            }
        }
    }

    /**
     * Shares a JPEG through a FileProvider whose authority is the package name plus
     * ".genericfileprovider"; getUriForFile throws IllegalArgumentException if no provider with
     * that authority covers the file.
     */
    private void share(String file) {


        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.setType("image/jpeg");
        // Grants the receiving app read access to the content Uri, which it cannot open otherwise.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(),
                getActivity().getPackageName() + ".genericfileprovider", new File(file)));
        startActivity(shareIntent);
    }

    private void share() {
    }

    private String newImageFileName() {
        // Names are local time to the second in "yyyyMMdd-HHmmss" form, so two saves within the
        // same second share a name and the second overwrites the first.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd-HHmmss");
        return df.format(new Date());
    }

    /**
     * Writes into ".user_templates" under the app's external files directory; success makes the
     * host open the saved path in "paint" mode, and failure shows a toast only while the fragment
     * is still attached.
     */
    private void savePhoto() {
        String reportDate = newImageFileName();
        File file = new File(getActivity().getExternalFilesDir(null) + "/.user_templates/", reportDate + ".png");
        file.getParentFile().mkdirs();
        saveToFile(file, new OnSaveListener() {
            @Override
            public void onSuccess(String startPath) {
                if (onReplaceFragment != null)
                    onReplaceFragment.onReplace("paint", startPath);
            }

            @Override
            public void onFailure(Exception e) {
                if (getActivity() != null) Toast.makeText(getActivity(), "Couldn't save the picture", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Both callbacks are invoked from onPostExecute, so they run on the UI thread.
     */
    public interface OnSaveListener {
        void onSuccess(String startPath);

        void onFailure(Exception e);
    }

    /**
     * The snapshot is taken in onPreExecute and only compressed in the background; an exception is
     * returned rather than thrown so onPostExecute can pick the callback.
     */
    public void saveToFile(final File file, final OnSaveListener onSaveListener) {
        new AsyncTask<String, String, Exception>() {
            // Copy of the drag layer's drawing cache taken on the UI thread; null when the cache
            // could not be built.
            private Bitmap snapshot;

            // Clears the sticker selection before the snapshot so selection handles do not appear
            // in the saved image. The snapshot is taken here, on the UI thread, and copied, so the
            // background only compresses it.
            protected void onPreExecute() {
                super.onPreExecute();
                ((ImageViewDrawableOverlay)mImageView).setSelectedHighlightView(null);
                dragLayer.setDrawingCacheEnabled(false);
                // The drawing cache is switched on again so the snapshot reflects the layer's
                // current state, including stickers; switching it off dropped any stale cache.
                dragLayer.setDrawingCacheEnabled(true);
                Bitmap cache = dragLayer.getDrawingCache();
                snapshot = cache == null ? null : cache.copy(Bitmap.Config.ARGB_8888, false);
            };

            @Override
            protected Exception doInBackground(String... params) {

                try {

                    file.getParentFile().mkdirs();

                    // Opened with append=false so an existing file is replaced, and the
                    // try-with-resources closes the stream on success or failure; PNG is lossless,
                    // so the quality value 100 has no effect.
                    try (FileOutputStream out = new FileOutputStream(file, false)) {
                        // A null snapshot makes this throw NullPointerException, which is caught
                        // below and reported as a failure.
                        snapshot.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                    }
                    Log.d("CreateColoringActivity", "Filed Saved Successfully");
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("CreateColoringActivity", "Failed to save File");
                    return e;
                }
            }


            // A null result means the write completed; any exception goes to onFailure.
            protected void onPostExecute(Exception result) {
                super.onPostExecute(result);

                if (result == null) {
                    if (onSaveListener != null) {
                        onSaveListener.onSuccess(file.getPath());
                    }
                } else {
                    if (onSaveListener != null) {
                        onSaveListener.onFailure(result);
                    }
                }
            }
        }.execute();

    }


    /**
     * Display height minus the header when it is visible, e.g. a 1920-pixel display with a
     * 120-pixel header gives 1800.
     */
    private int getProcImageViewHeight() {
        int topPanelHeight = 0;
        if (topPanel.getVisibility() == View.VISIBLE) {
            topPanelHeight = topPanel.getHeight();
        }
        return getActivity().getWindowManager().getDefaultDisplay().getHeight() - topPanelHeight;
    }

    private int getProcImageViewWidth() {
        return getActivity().getWindowManager().getDefaultDisplay().getWidth();
    }


    /**
     * Writes a blank 600x800 bitmap as original.jpg, appends that path, and then builds the
     * preview from index 0, which is an intent-supplied image when one was given.
     */
    private void createAndConfigurePreview() {
        try {
            mBitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
            try (FileOutputStream fos = new FileOutputStream(getTempOriginalFileName().get(0))) {
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
            originalFileNames.add(getTempOriginalFileName().get(0));
            createAndConfigurePreview(originalFileNames.get(0), true);
        } catch (Exception e) {
            e.printStackTrace();
            new ExceptionHandler(e, "CreateAndConfigurePreviewError");
        }

    }

    private void createAndConfigurePreview(String path, boolean deleteOldFile) {
        try {
            // The old bitmap is recycled first, including the blank one created just before this
            // call.
            if (mBitmap != null && !mBitmap.isRecycled())
                mBitmap.recycle();

            // Before layout the view reports 0, so the display-based size is used instead.
            int viewWidth = mImageView.getWidth();
            int viewHeight = mImageView.getHeight();
            if (viewWidth <= 0) viewWidth = getProcImageViewWidth();
            if (viewHeight <= 0) viewHeight = getProcImageViewHeight();

            int rotation = 0;
            ExifInterface exifReader;
            try {
                // Unreadable EXIF data leaves rotation at 0 and the image is used unrotated.
                exifReader = new ExifInterface(path);
                rotation = Utils.exifToDegrees(exifReader.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));

            } catch (IOException e) {
                e.printStackTrace();
            }


            // For 90 and 270 degrees the width and height arguments are swapped before rotating,
            // so a 1080x1800 view decodes with 1800 and 1080 and the rotated result matches the
            // view's shape.
            if (rotation == 90 || rotation == 270) {
                mBitmap = Utils.getThumbnailFromPath(path, viewHeight, viewWidth);
            } else {
                mBitmap = Utils.getThumbnailFromPath(path, viewWidth, viewHeight);
            }
            mBitmap = Utils.rotateBitmap2(mBitmap, rotation);

            if (mPreview != null && !mPreview.isRecycled()) {
                mPreview.recycle();
                mPreview = null;
            }
            
            // Only a successful decode updates the view and builds a new mPreview with its canvas;
            // on failure mPreview stays null after being recycled above.
            if(mBitmap != null) {
            mImageView.setImageBitmap(mBitmap, null, -1, 1);
            mPreview = BitmapUtils.copy(mBitmap, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mPreview);
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ExceptionHandler(e, "CreateAndConfigurePreviewError");
        }
    }

    /**
     * Skips recycling when mPreview equals mBitmap, so the bitmap still shown in the view is not
     * recycled.
     */
    protected void recyclePreview() {
        if (mPreview != null && !mPreview.isRecycled() && !mPreview.equals(mBitmap)) {
            mPreview.recycle();
        }
    }

    /**
     * The old preview is recycled only when a different bitmap replaces it, then the new one is
     * stored.
     */
    public void onPreviewChanged(Bitmap mPreview, boolean hasChanges,
                                 boolean recycleFlag) {
        if (mPreview == null || !mPreview.equals(this.mPreview)) {
            recyclePreview();
        }
        this.mPreview = mPreview;
    }

    /**
     * Clears only the first highlight view, and only when at least one sticker is on screen.
     */
    private void onClearCurrent(boolean autoCreatePreview) {
        if (stickersOnScreen()) {
            DrawableHighlightView oldHvView = ((ImageViewDrawableOverlay) mImageView)
                    .getHighlightViewAt(0);
            onClearCurrent(oldHvView, autoCreatePreview);
        }
    }

    private void onClearCurrent(DrawableHighlightView oldHvView, boolean autoCreatePreview) {
        Log.d("sticker", "onClearCurrent");
        // The delete listener is detached before removal so the removed view no longer calls back;
        // nothing happens when autoCreatePreview is false.
        if (autoCreatePreview && oldHvView != null) {
            oldHvView.setOnDeleteClickListener(null);
            ((ImageViewDrawableOverlay) mImageView)
                    .removeHightlightView(oldHvView);
        }

    }

    private boolean stickersOnScreen() {
        return ((ImageViewDrawableOverlay) mImageView).getHighlightCount() > 0;
    }

    public String getPath() {
        return Utils.getFolderPath(getActivity().getString(R.string.photoFolder));
    }


    /**
     * Returns true only when opening, copying and closing all succeed; any IOException is logged
     * and yields false.
     */
    private static boolean copyFile(final String inFileName, final String outFileName) {

        boolean copied = false;
        try {

            InputStream in = new FileInputStream(new File(inFileName));
            OutputStream out = new FileOutputStream(new File(outFileName));
            copyFile(in, out);
            in.close();
            out.flush();
            out.close();
            copied = true;

        } catch (IOException e) {
            Log.e("AssetsUtils", "Failed to copy file: " + inFileName, e);
        }
        return copied;
    }

    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read
        // in each pass.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * In drawing mode both buttons always look active; in sticker mode undo looks active only with
     * more than one highlight view, e.g. one view shows undo_inactive and two show btn_undo, and
     * redo looks active while undoViews is not empty.
     */
    private void checkUndoRedo() {
        if (paintView.isTouchEnabled()) {
            btnUndo.setImageResource(R.drawable.btn_undo);
            btnRedo.setImageResource(R.drawable.btn_redo);
        } else {
            if (((ImageViewDrawableOverlay) mImageView).getHighlightCount() > 1) {
                btnUndo.setImageResource(R.drawable.btn_undo);
            } else {
                btnUndo.setImageResource(R.drawable.undo_inactive);
            }
            if (undoViews.size() > 0) {
                btnRedo.setImageResource(R.drawable.btn_redo);
            } else {
                btnRedo.setImageResource(R.drawable.redo_inactive);
            }
        }
    }

    @Override
    public void onClick(View imageView) {
        // One hide animation instance is started on every visible strip before all strips are
        // switched off.
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.hidebar);
        for (int i = 0; i < panels.size(); i++) {
            View view = panels.get(i);
            if (view.getVisibility() == View.VISIBLE) {
                view.startAnimation(anim);
            }
        }
        switchOffPanels(null);

        StickerService service = new StickerService(getActivity());
        // StickerService receives the tapped item, whose tag names the sticker asset as
        // "category/file".
        service.onGridItemClickListener.onClick(imageView);

        // A new sticker empties the redo stack, calling dispose on the entries before the last,
        // then returns to sticker mode and refreshes the buttons.
        for (int i = 0; i < undoViews.size() - 1; i++) {
            undoViews.get(i).dispose();
        }
        undoViews.clear();
        paintView.setTouchEnabled(false);
        checkUndoRedo();
    }

    /**
     * Accepts only drags that started from this fragment.
     */
    @Override
    public boolean acceptDrop(final DragControllerService.DragSource source, int x, int y,
                              int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        return source == this;
    }

    @Override
    public void onDrop(final DragControllerService.DragSource source, int x, int y, int xOffset,
                       int yOffset, DragView dragView, Object dragInfo) {
    }


}
