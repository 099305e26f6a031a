/*
 * Shows the coloring templates as an endlessly wrapping horizontal pager, with six pictures on
 * each page and one page per item. formImageUrls rebuilds the shared list imagePicturesUrls from
 * bundled shape assets, user templates on external storage, blank padding entries and sorted promo
 * assets, and redraws one indicator dot per page. The adapter reduces any adapter position to a
 * page modulo pageCount and shows list index 6 × page + slot in each slot. Tapping a picture
 * passes its path to the host activity, which must implement OnReplaceFragment, and long-pressing
 * a user template deletes it after a confirmation. Once loadCurrPosition has run, every page
 * change is saved in the gallery preferences, and the saved page is restored after the view is
 * built.
 */
package coloring.book.engine.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import coloring.book.engine.RecyclerViewPageChangeListenerHelper;
import coloring.book.engine.SquareImageView;
import coloring.book.engine.util.Consent;
import coloring.book.engine.util.RateUs;
import coloring.book.engine.util.TypefaceManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bramerel.editor.games.cute.dolls.coloring.R;
import com.smsbackupandroid.lib.ExceptionHandler;
import com.smsbackupandroid.lib.MarketingHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class GalleryActivity extends Fragment {

    public static final  String         REMOVE_ADS_PUCHASE_ID = "remove_ads";
    private static       MarketingHelper marketingHelper;
    public               List<String>   imagePicturesUrls;
    private              RecyclerView   picturesPager;
    private              ViewGroup      categoryCircles;
    /**
     * Snaps the horizontal pager to one item at a time, and each item is a whole page of six
     * pictures. The same instance is given to the page-change helper.
     */
    private              SnapHelper     snapHelper            = new PagerSnapHelper();
    private              View           btnBack;
    private              ImageView      btnSound;
    private              ImageLoader    imageLoader;
    private              DisplayImageOptions optionsPictures;

    /**
     * Must match the six SquareImageView slots in MyViewHolder, because pageCount, the padding in
     * formImageUrls and the slot index arithmetic all divide by it.
     */
    private int picturesOnPageCount = 6;

    private OnReplaceFragment onReplaceFragment;

    private Typeface          myTypeface;
    private PicturesPagerAdapter picturesPagerAdapter;
    /**
     * Stays false until loadCurrPosition has run once. Until then saveCurrPosition ignores page
     * changes, so scroll events fired while the pager first lays out cannot overwrite the stored
     * page.
     */
    private boolean              isIndexLoaded;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("Lifecycle", "OnAttach");

        // Any host that does not implement OnReplaceFragment fails here with ClassCastException,
        // before the interstitial request or list building runs.
        if (context instanceof OnReplaceFragment) {
            onReplaceFragment = (OnReplaceFragment) context;
        } else {
            throw new ClassCastException(context.toString()+ " must implement OnReplaceFragment");
        }

        if (onReplaceFragment != null) onReplaceFragment.onNeedShowInterstitial();

        // On the first attach categoryCircles and the adapter are still null, so only the list is
        // built here. The dots are drawn when onCreateView calls formImageUrls again.
        formImageUrls();
        if (picturesPagerAdapter != null){
            picturesPagerAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("Lifecycle", "OnCreateView");

        View view = inflater.inflate(R.layout.activity_gallery, container, false);

        imageLoader = ImageLoader.getInstance();


        categoryCircles = view.findViewById(R.id.categoryCircles);
        // Loaded for each new view and applied in bold to both promo title lines on the last page.
        myTypeface = TypefaceManager.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Black.ttf");

        this.picturesPagerAdapter = new PicturesPagerAdapter(getActivity());
        picturesPager = view.findViewById(R.id.picturesPager);
        // A horizontal LinearLayoutManager together with the PagerSnapHelper makes the
        // RecyclerView behave as a pager of full-width page items.
        picturesPager.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));


        snapHelper.attachToRecyclerView(picturesPager);
        picturesPager.setAdapter(picturesPagerAdapter);
        // When a page settles, its raw adapter position is stored (once loaded) and the matching
        // dot is lit. The raw position is saved rather than the page number, so a restore returns
        // to the same spot in the endless range.
        RecyclerViewPageChangeListenerHelper.OnPageChangeListener onPageChangeListener = new RecyclerViewPageChangeListenerHelper.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                saveCurrPosition(position);
                pageSelected(position);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        };
        RecyclerViewPageChangeListenerHelper recyclerViewOnPageChangeListenerHelper =
                new RecyclerViewPageChangeListenerHelper(snapHelper, onPageChangeListener);
        picturesPager.setOnScrollListener(recyclerViewOnPageChangeListenerHelper);

        // Runs after categoryCircles is found, so the dots are created now, one per page.
        formImageUrls();

        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // Decodes at a quarter of the width and height, about a sixteenth of the pixels, to keep
        // thumbnails small.
        bmOptions.inSampleSize = 4;


        // Shows ic_empty for an empty URI, ic_error on a failed load and ic_load while loading,
        // and caches decoded images in memory. It also clears the view before each load so a
        // recycled slot never flashes its previous picture, and uses RGB_565 at two bytes per
        // pixel.
        optionsPictures = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .decodingOptions(bmOptions)
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.ic_load)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();

        btnBack = view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onReplaceFragment != null) onReplaceFragment.onBack();
            }
        });

        btnSound = view.findViewById(R.id.btnSound);
        btnSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags default to true when unset. isMusicOn is already the new music state,
                // the negation of the stored value.
                boolean isSoundOn = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("sounds.boolean", true);
                boolean isMusicOn = !PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("music.boolean", true);

                // Sound and music are flipped together and written synchronously with commit, so
                // updateSoundButton below reads the new sound value. Example: both flags true
                // before the tap gives both false after it, and the host is told to pause music.
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("sounds.boolean", !isSoundOn).commit();
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("music.boolean", isMusicOn).commit();

                if (onReplaceFragment != null) {
                    if (isMusicOn) {
                        onReplaceFragment.onResumeMusic();
                    } else onReplaceFragment.onPauseMusic();
                }

                updateSoundButton();
            }
        });
        // Sets the initial icon from the stored sound flag.
        updateSoundButton();

        // Posting defers the restore to the UI thread's queue, after onCreateView has returned and
        // the pager has its adapter and layout manager. loadCurrPosition also marks the index as
        // loaded at that point.
        btnBack.post(new Runnable() {
            @Override
            public void run() {
                goToPage(loadCurrPosition());
            }
        });

        return view;
    }

    private void updateSoundButton() {
        // Only the sound flag picks the icon; the click handler keeps the music flag in step with
        // it.
        boolean isSound = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("sounds.boolean", true);
        if (isSound) {
            btnSound.setImageResource(R.drawable.btn_volume);
        } else {
            btnSound.setImageResource(R.drawable.btn_volume_mute);
        }
    }

    private void saveCurrPosition(int index) {
        if (isIndexLoaded) {
            // Stored as the raw adapter position in the private gallery preferences file and
            // written synchronously.
            SharedPreferences.Editor edit = getActivity().getSharedPreferences("gallery", Context.MODE_PRIVATE).edit();
            edit.putInt("curr_index", index);
            edit.commit();
        }
    }

    private int loadCurrPosition() {
        SharedPreferences prefs = getActivity().getSharedPreferences("gallery", Context.MODE_PRIVATE);
        // start in the middle of the endless pager, aligned to the first page
        int currIndex = (Integer.MAX_VALUE/2);

        if (imagePicturesUrls.size() >= picturesOnPageCount) {
            // Rounds the start index up to a multiple of the page count so the restored page maps
            // to the first real page. The loop runs only when there are at least six items, so the
            // divisor is never zero. With 19 items there are 4 pages, the last one partly filled,
            // and the index is raised until it is divisible by 4.
            while (currIndex % pageCount() != 0) {
                currIndex += 1;
            }
        }

        // A stored index, if present, wins over the aligned default and comes back unchanged.
        // Example: with 4 pages the default 1073741823 is raised once to 1073741824, which is 0
        // modulo 4, the first page.
        int opened = prefs.getInt("curr_index", currIndex);
        // From here on saveCurrPosition writes page changes.
        isIndexLoaded = true;

        return opened;
    }


    /** Pages of six, a partly filled last page included. */
    private int pageCount() {
        // Ceiling division, so 19 entries give (19 + 5) / 6 = 4. Zero entries give 0, which
        // callers test before dividing by it.
        return (imagePicturesUrls.size() + picturesOnPageCount - 1) / picturesOnPageCount;
    }

    private void pageSelected(int index) {
        int maxIndex = pageCount();
        int realIndex = 0;
        // Maps the endless adapter position to a real page; with no entries every position counts
        // as page 0.
        if (maxIndex != 0) realIndex = index % maxIndex;

        // Only the dot at realIndex is turned on. formImageUrls creates exactly one dot per page,
        // so dot indices line up with page numbers.
        if (categoryCircles.getChildCount() != 0) {
            for (int i = 0; i < categoryCircles.getChildCount(); i++) {
                if (i != realIndex) {
                    categoryCircles.getChildAt(i).setBackgroundResource(R.drawable.circle_select_off);
                } else {
                    categoryCircles.getChildAt(i).setBackgroundResource(R.drawable.circle_select_on);
                }
            }
        }
    }

    public void goToPage(int index) {
        // Saved before scrolling; the save is skipped if loadCurrPosition has not run yet.
        saveCurrPosition(index);

        // Jumps without animation. The dots are updated here directly rather than waiting for the
        // page-change listener.
        picturesPager.getLayoutManager().scrollToPosition(index);

        pageSelected(index);
        // Rebinds so the visible page reflects any change to the list.
        if (picturesPagerAdapter != null) picturesPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("Lifecycle", "OnStart");
        MarketingHelper.reportRetantion(getActivity(), null);

        // Each start may show the rate dialog.
        rate();
    }

    @Override
    public void onResume() {

        Log.d("Lifecycle", "OnResume");
        // Keeps the icon matching the stored sound flag whenever the fragment resumes.
        updateSoundButton();

        super.onResume();
    }

    private void rate() {

        // Any Throwable from the rate check or the dialog is printed and passed to
        // ExceptionHandler, so a failure here does not escape onStart.
        try {
            if (marketingHelper != null) {
                marketingHelper.updateRateCondition();
                // When showRate(10) returns true, the host activity shows its dialog with id
                // Dialogs.RATE.
                if (marketingHelper.showRate(10)) getActivity().showDialog(Dialogs.RATE);

            }
        } catch (Throwable e) {
            e.printStackTrace();
            new ExceptionHandler(e, "ShowRate");
        }
    }

    private final class Dialogs {
        /**
         * Dialog id passed to the activity's showDialog.
         */
        private final static int RATE = 1;
    }



    protected void formImageUrls() {

        try {
            // A fresh list on each call, so earlier entries, placeholders and promo items do not
            // pile up across rebuilds.
            imagePicturesUrls = new ArrayList<>();

            // Bundled templates; only names ending in .png are kept, in the order the asset
            // listing returns them.
            String[] assetList = getActivity().getAssets().list("sd/shapes");

            for (int i = 0; i < assetList.length; ++ i) {

                if (assetList[i].endsWith(".png")) {
                    imagePicturesUrls.add("assets://sd/shapes/" + assetList[i]);
                }
            }



            File userTemplatesDir = new File(getActivity().getExternalFilesDir(null) + "/user_templates/");
            if (userTemplatesDir.exists()) {
                String[] userTemplates = userTemplatesDir.list();

                for (int i = 0; i < userTemplates.length; i++) {
                    if (userTemplates[i].endsWith(".png")) {
                        imagePicturesUrls.add("file://" + getActivity().getExternalFilesDir(null) + "/user_templates/" + userTemplates[i]);
                    }
                }
            }

            // pad the last page with empty placeholders so promo items start on a new page
            int mod = (picturesOnPageCount - ((imagePicturesUrls.size() % picturesOnPageCount))) % picturesOnPageCount;
            for (int i = 0; i < mod; i++) {
                imagePicturesUrls.add("null" + new Random().nextInt(Integer.MAX_VALUE));
            }

            // Every promo name must begin with an integer and an underscore, and the list is
            // sorted by that integer. So 2_a.png comes before 10_b.png, which plain string order
            // would not give. Promo entries are added without a .png filter.
            String[] assetPromoList = getActivity().getAssets().list("sd/promo");
            List<String> promoList = new ArrayList<>();

            for (int i = 0; i < assetPromoList.length; i++) {
                promoList.add(assetPromoList[i]);
            }

            Collections.sort(promoList, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return (Integer.parseInt(o1.split("_")[0]) - Integer.parseInt(o2.split("_")[0]));
                }
            });

            for (int i = 0; i < promoList.size(); i++) {
                imagePicturesUrls.add("assets://sd/promo/" + promoList.get(i));
            }


            // Null on the first call from onAttach, before the view exists, so only the list is
            // built then.
            if (categoryCircles != null) {

                // Cleared first so the dot count is rebuilt to match the new page count after
                // templates are added or deleted.
                categoryCircles.removeAllViews();

                if (categoryCircles.getChildCount() == 0) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER_VERTICAL;

                    // A partly filled last page, such as a promo list that is not a multiple of six,
                    // gets its own dot and page.
                    int count = pageCount();

                    for (int i = 0; i < count; i++) {

                        ImageView icon = new ImageView(getActivity());
                        icon.setLayoutParams(lp);


                        // Every dot starts off; pageSelected later lights one.
                        icon.setBackgroundResource(R.drawable.circle_select_off);

                        categoryCircles.addView(icon);
                    }
                }
            }

        } catch (IOException e) {
            // An IOException from listing assets leaves the list as far as it was built, and the
            // adapter is still notified below.
            e.printStackTrace();
        }

        if (picturesPagerAdapter != null) {
            picturesPagerAdapter.notifyDataSetChanged();
        }
    }

    private void startNextActivity(String assetPath) {

        // Passes the path to the host under the key create_coloring. Asset paths arrive relative,
        // such as sd/shapes/x.png, and user templates arrive as absolute file paths.
        if (onReplaceFragment != null) onReplaceFragment.onReplace("create_coloring", assetPath);

    }



    public void updateGallery() {
        formImageUrls();
        if (picturesPagerAdapter != null) {
            picturesPagerAdapter.notifyDataSetChanged();
        }
        // Rebuilds the list and dots, then returns to the stored page, or to the aligned first
        // page if none is stored.
        goToPage(loadCurrPosition());
    }

    /**
     * Each item is one page inflated from gallery_pictures, with six picture slots, left and right
     * arrows and a promo title row.
     */
    class PicturesPagerAdapter extends RecyclerView.Adapter<PicturesPagerAdapter.MyViewHolder>{
        private LayoutInflater inflater;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            /**
             * Slot i shows list index 6 × page + i, so page 2 shows entries 12 to 17.
             */
            final SquareImageView[] squareImageViews = new SquareImageView[6];
            final View              btnLeft;
            final View              btnRight;

            ViewGroup promoTitle;
            TextView tvPromoTitle1;
            TextView tvPromoTitle2;

            public MyViewHolder(View view) {
                super(view);
                squareImageViews[0] = view.findViewById(R.id.squareImageView1);
                squareImageViews[1] = view.findViewById(R.id.squareImageView2);
                squareImageViews[2] = view.findViewById(R.id.squareImageView3);
                squareImageViews[3] = view.findViewById(R.id.squareImageView4);
                squareImageViews[4] = view.findViewById(R.id.squareImageView5);
                squareImageViews[5] = view.findViewById(R.id.squareImageView6);

                btnLeft = view.findViewById(R.id.btnLeft);
                btnRight = view.findViewById(R.id.btnRight);

                promoTitle = view.findViewById(R.id.promoTitle);

                tvPromoTitle1 = view.findViewById(R.id.ivPromoTitle1);
                tvPromoTitle2 = view.findViewById(R.id.ivPromoTitle2);

            }
        }

        public PicturesPagerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.gallery_pictures, parent, false);
            return new MyViewHolder(view);
        }


        /**
         * Recycled holders keep the images and listeners from their last page, so blank slots
         * clear both.
         */
        private void actionForNullPicture(final SquareImageView squareImageView) {
            squareImageView.setBackgroundColor(Color.TRANSPARENT);
            squareImageView.setImageDrawable(null);
            squareImageView.setOnClickListener(null);
            squareImageView.setOnLongClickListener(null);
        }
        private void actionForPromoApp(final SquareImageView squareImageView, final String imagePath) {
            squareImageView.setBackgroundColor(Color.TRANSPARENT);
            imageLoader.displayImage(imagePath, squareImageView, optionsPictures, null);

            squareImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String promo_package = imagePath.split("_")[1].replace(".png", "");
                    String urlContent = "https://play.google.com/store/apps/details?id=" + promo_package;
                    Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(urlContent));
                    startActivity(browse);
                }
            });
            squareImageView.setOnLongClickListener(null);
        }
        private void actionForRateUs(final SquareImageView squareImageView, final String imagePath) {
            squareImageView.setBackgroundColor(Color.TRANSPARENT);
            imageLoader.displayImage(imagePath, squareImageView, optionsPictures, null);

            squareImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (imagePath.contains("rateus")) {
                        RateUs.showRateDialog(getActivity());
                    }
                }
            });
            squareImageView.setOnLongClickListener(null);
        }
        private void actionForShare(final SquareImageView squareImageView, final String imagePath) {
            squareImageView.setBackgroundColor(Color.TRANSPARENT);
            imageLoader.displayImage(imagePath, squareImageView, optionsPictures, null);
            squareImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (imagePath.contains("share")) {
                        try
                        {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            String shareBody = "Let me recommend you this application";
                            intent.putExtra(Intent.EXTRA_SUBJECT,
                                    getString(R.string.app_name));
                            // Shares plain text through a chooser, with the app name as the
                            // subject and a store link in the body. Any exception from building or
                            // starting it is ignored.
                            intent.putExtra(Intent.EXTRA_TEXT, "\n" + shareBody + "\n\n" + "https://play.google.com/store/apps/details?id=" + "com.bramerel.editor.games.cute.dolls.coloring" + "\n\n");
                            startActivity(Intent.createChooser(intent, "choose one"));
                        }
                        catch(Exception e)
                        {
                        }
                    }
                }
            });
            squareImageView.setOnLongClickListener(null);
        }
        private void actionForPicture(final SquareImageView squareImageView, final String imagePath, final int index) {
            // Pictures get a white background, unlike the transparent promo and blank slots.
            squareImageView.setBackgroundColor(Color.WHITE);
            imageLoader.displayImage(imagePath, squareImageView, optionsPictures, null);

            squareImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (imagePicturesUrls.size() > index) {
                        // Strips the scheme, so an asset becomes sd/shapes/name.png and a user
                        // template becomes its absolute file path.
                        startNextActivity(imagePicturesUrls.get(index).replace("assets://", "").replace("file://", ""));
                    }
                }
            });
            squareImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    if (imagePicturesUrls.size() > index) {
                        final String path = imagePicturesUrls.get(index);
                        if (!path.startsWith("assets://")) {

                            Consent.showRemoveDialog(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    // After the user confirms, the file is removed and the list
                                    // and dots are rebuilt. Then the dot for the first visible
                                    // page is lit and the pager is rebound, and later entries
                                    // shift up into the freed slot.
                                    new File(path.replace("file://", "")).delete();
                                    formImageUrls();
                                    pageSelected(((LinearLayoutManager) picturesPager.getLayoutManager()).findFirstVisibleItemPosition());
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    }

                    return true;
                }
            });
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int positionLoop) {

            // The adapter reports Integer.MAX_VALUE items, so the adapter position is reduced
            // modulo the real page count, a partly filled last page included. With no items
            // maxIndex is 0 and every position shows page 0.
            int maxIndex = pageCount();
            int position = 0;
            if (maxIndex != 0) position = positionLoop % maxIndex;

            // Only the last page, which holds the promo entries when any exist, shows the promo
            // title. With no entries, position 0 never equals -1, so the title stays hidden.
            if (position == maxIndex - 1) {
                holder.tvPromoTitle1.setTypeface(myTypeface, Typeface.BOLD);
                holder.tvPromoTitle2.setTypeface(myTypeface, Typeface.BOLD);

                holder.tvPromoTitle1.setTextColor(Color.WHITE);
                holder.tvPromoTitle2.setTextColor(Color.WHITE);

                holder.promoTitle.setVisibility(View.VISIBLE);
            } else {
                holder.promoTitle.setVisibility(View.INVISIBLE);
            }

            for (int i = 0; i < picturesOnPageCount; i++) {
                int index = picturesOnPageCount*position + i;

                // The order of tests matters. The null prefix marks padding, and any entry from
                // sd/promo contains promo in its path, so rateus and share must be tested before
                // promo to get their own actions.
                if (imagePicturesUrls.size() > index) {
                    if (imagePicturesUrls.get(index).startsWith("null")) {
                        actionForNullPicture(holder.squareImageViews[i]);
                    } else if (imagePicturesUrls.get(index).contains("rateus")) {
                        actionForRateUs(holder.squareImageViews[i], imagePicturesUrls.get(index));
                    } else if (imagePicturesUrls.get(index).contains("share")) {
                        actionForShare(holder.squareImageViews[i], imagePicturesUrls.get(index));
                    } else if (imagePicturesUrls.get(index).contains("promo")) {
                        actionForPromoApp(holder.squareImageViews[i], imagePicturesUrls.get(index));
                    } else {
                        actionForPicture(holder.squareImageViews[i], imagePicturesUrls.get(index), index);
                    }
                } else {
                    // Past the end of the list, as on a partly filled last page, the slot is
                    // cleared the same way as a blank placeholder.
                    holder.squareImageViews[i].setImageDrawable(null);
                    holder.squareImageViews[i].setBackgroundColor(Color.TRANSPARENT);
                    holder.squareImageViews[i].setOnClickListener(null);
                    holder.squareImageViews[i].setOnLongClickListener(null);
                }
            }

            holder.btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The arrows scroll one position from the first visible page. The snap helper
                    // settles the result, and the page-change listener saves it and lights the
                    // dot.
                    picturesPager.smoothScrollToPosition(((LinearLayoutManager) picturesPager.getLayoutManager()).findFirstVisibleItemPosition() - 1);
                }
            });
            holder.btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    picturesPager.smoothScrollToPosition(((LinearLayoutManager) picturesPager.getLayoutManager()).findFirstVisibleItemPosition() + 1);
                }
            });

        }

        // effectively endless pager; positions wrap around the page count
        @Override
        public int getItemCount() {
            return Integer.MAX_VALUE;
        }
    }
}
