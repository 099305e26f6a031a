/*
 * Hosts the coloring book's screens as fragments stacked in one container, with a touch-driven
 * game view layered on top. onCreate builds the sound manager, posts creation of the game engine
 * onto the game view, copies the bundled "sd" asset folder, adds the home screen and sets up Unity
 * ads. Screens change through onReplace and go back through the back stack. When painting reports
 * ready, the game controller and a pool of ten touch sprites start, and each touch-down borrows a
 * sprite that goes back to the pool once the engine removes it. onResume and onPause drive the
 * static active flag, the music and a one-second banner retry loop.
 */
package coloring.book.engine.activities;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import balloongame.BalloonsSoundManager;
import balloongame.GameController;

import coloring.book.engine.PaintView;
import coloring.book.engine.util.AssetsUtils;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.bramerel.editor.games.cute.dolls.coloring.R;
import com.smsbackupandroid.lib.MarketingHelper;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.UnityServices;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;
import com.unity3d.services.banners.view.BannerPosition;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.ads.IShowAdListener;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

import java.util.ArrayList;
import java.util.List;

import sage.BodyType;
import sage.GameEngine;
import sage.Sprite;
import sage.StandardGameView;
import sage.sound.SoundManager;

public class AllInOneActivity extends AppCompatActivity implements
        OnReplaceFragment,
        PaintView.OnPaintReady,
        View.OnTouchListener {

    static {
        // The Error is caught so that class loading goes on if the library is absent; the native
        // methods at the end of the class would then throw UnsatisfiedLinkError when called.
        try {
            System.loadLibrary("processing");
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    /**
     * Static, so it is shared by every instance; the interstitial retry loop reads it and stops
     * once it is false.
     */
    public static boolean active = false;
    public GameEngine mGameEngine;
    private SoundManager mSoundManager;
    private StandardGameView gameView;
    private static final int DUMMY_OBJECT_POOL_SIZE = 10;
    /**
     * Starts empty and is filled with DUMMY_OBJECT_POOL_SIZE sprites in prepareAndStartGame;
     * onTouch takes from it and DummyObject.onRemovedFromGameEngine puts back, both while locking
     * this activity.
     */
    private List<DummyObject> mDummyObjectPool = new ArrayList<>();
    private GameController gameController;
    private final Handler bannerHandler = new Handler();
    /**
     * Kept so onReplace can remove the previous listener before adding a new one.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_allinone);


        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        mSoundManager = createSoundManager();
        gameView = findViewById(R.id.gameView);
        // Posting defers building the engine until the view's message queue runs the runnable
        // after onCreate returns, so mGameEngine stays null until then.
        gameView.post(new Runnable() {
            @Override
            public void run() {
                mGameEngine = new GameEngine(AllInOneActivity.this, gameView, 4);
                mGameEngine.setSoundManager(mSoundManager);
            }
        });


        initImageLoader(getApplicationContext());

        mSoundManager = createSoundManager();
        gameView = findViewById(R.id.gameView);
        gameView.post(new Runnable() {
            @Override
            public void run() {
                mGameEngine = new GameEngine(AllInOneActivity.this, gameView, 4);
                mGameEngine.setSoundManager(mSoundManager);
            }
        });

        // Copies the "sd" asset folder before any fragment is added.
        AssetsUtils.copyAssetFolder(this, "sd");
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The first screen is added without addToBackStack, so back from home falls through to the
        // default activity behaviour.
        fragmentTransaction.add(R.id.fragment_container, new HomeActivity(), "home");
        fragmentTransaction.commit();

        UnityBanners.setBannerListener(new UnityBannerListener());
        // The test flag comes from a boolean resource, so test mode is switched per build without
        // code changes.
        UnityMonetization.initialize(this, getString(R.string.adUnityGameId), null, getResources().getBoolean(R.bool.test_unity_ads));
    }

    /**
     * Protected so a subclass can supply another SoundManager; onCreate calls it before anything
     * plays.
     */
    protected SoundManager createSoundManager() {
        return new BalloonsSoundManager(getApplicationContext());
    }

    /**
     * Configures the ImageLoader singleton with the application context. LIFO makes the most
     * recently requested image load first, worker threads run at NORM_PRIORITY - 2, which is 3,
     * and disk cache files are named by MD5 hash.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .writeDebugLogs()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onResumeMusic() {
        // Null-checked because it can be called through the interface before onCreate has set the
        // sound manager.
        if (mSoundManager != null)
            mSoundManager.resumeBgMusic();
    }

    @Override
    public void onPauseMusic() {
        if (mSoundManager != null)
            mSoundManager.pauseBgMusic();
    }


    @Override
    public void onBack() {
        // Pops one entry that onReplace pushed; the pop runs asynchronously.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onBackPressed() {
        // The paint and create screens get a confirmation dialog instead of an immediate pop; any
        // other top fragment uses the default back handling.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof PaintActivity) {
            ((PaintActivity) fragment).showConfirmGoBackDialog();
        } else if (fragment instanceof CreateColoringActivity) {
            ((CreateColoringActivity) fragment).showConfirmGoBackDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The home screen asks through this activity, so the answer is handed on to it.
        Fragment home = getSupportFragmentManager().findFragmentByTag("home");
        if (home != null) {
            home.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onReplace(String fragmentTag, String imagePath) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // The previous replace's listener is removed, so one listener refreshes the gallery when it
        // is visible after a back stack change.
        if (backStackListener != null) fragmentManager.removeOnBackStackChangedListener(backStackListener);
        // The listener runs after every push or pop and only refreshes the gallery when it is on
        // screen, so returning from the paint screen shows updated pictures.
        fragmentManager.addOnBackStackChangedListener(backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {

                // The tag "gallery" is only used for GalleryActivity in onReplace, which makes the
                // cast hold.
                GalleryActivity galleryFragment = (GalleryActivity) fragmentManager.findFragmentByTag("gallery");
                if (galleryFragment != null && galleryFragment.isVisible()) {
                    galleryFragment.updateGallery();
                }
            }
        });
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Fragments are added over the container rather than replacing it, so earlier screens stay
        // alive beneath and reappear on pop. A tag matching no branch adds nothing, but an entry
        // is still pushed to the back stack.
        if (fragmentTag.equals("home")) {
            fragmentTransaction.add(R.id.fragment_container, new HomeActivity(), "home");
        } else if (fragmentTag.equals("gallery")) {
            fragmentTransaction.add(R.id.fragment_container, new GalleryActivity(), "gallery");
        } else if (fragmentTag.equals("create_coloring")) {
            fragmentTransaction.add(R.id.fragment_container, CreateColoringActivity.newInstance(imagePath), "create_coloring");
        } else if (fragmentTag.equals("paint")) {
            fragmentTransaction.add(R.id.fragment_container, PaintActivity.newInstance(imagePath), "paint");
        } else if (fragmentTag.equals("recreate_paint")) {
            // For "recreate_paint" the current top entry, the old paint screen, is popped first so
            // the new paint screen takes its place and the stack does not grow.
            fragmentManager.popBackStack();
            fragmentTransaction.add(R.id.fragment_container, PaintActivity.newInstance(imagePath), "paint");
        }
        // A null name means a later popBackStack() removes only this entry.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onNeedShowInterstitial() {
        loadUnityInterstitial();
    }

    @Override
    public void onResume() {
        // Set before the banner loop starts so the interstitial loop sees the activity as visible.
        active = true;
        loadUnityBanner();
        // No null check is needed here because onCreate always creates the sound manager before
        // the first onResume.
        mSoundManager.resumeBgMusic();

        super.onResume();
    }

    @Override
    public void onPause() {
        // Clearing the flag ends any pending interstitial retry the next time it fires.
        active = false;
        // The banner poll stops here; onResume starts it again.
        bannerHandler.removeCallbacksAndMessages(null);
        mSoundManager.pauseBgMusic();
        super.onPause();
    }

    /**
     * Guards paintReady so the game and the toast start once per activity instance, however many
     * times painting reports ready.
     */
    private boolean gameStarted = false;

    @Override
    public void paintReady() {
        if (!gameStarted) {
            gameStarted = true;
            showCustomToast();
            // Needs mGameEngine, which is set only by the runnable posted in onCreate.
            prepareAndStartGame();
        }
    }

    private boolean stopped = false;

    private void prepareAndStartGame() {
        gameController = new GameController(mGameEngine);
        gameController.addToGameEngine(mGameEngine, 2);
        // The stop callback may arrive off the UI thread, so the engine stop and the visibility
        // change are posted to the UI thread, where view changes must happen.
        gameController.setOnStopGame(new GameController.OnStopGame() {
            @Override
            public void onStop() {
                AllInOneActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopped = true;
                        mGameEngine.stopGame();
                        gameView.setVisibility(View.GONE);
                    }
                });
            }
        });
        mGameEngine.startGame();
        gameView.setVisibility(View.VISIBLE);
        gameView.postInvalidate();
        // The pool is filled only after startGame, and the touch listener is set afterwards, so
        // touches are handled only once sprites exist.
        for (int i = 0; i < DUMMY_OBJECT_POOL_SIZE; i++) {
            mDummyObjectPool.add(new DummyObject(mGameEngine));
        }
        findViewById(R.id.gameView).setOnTouchListener(this);
    }


    /**
     * Fades both views from alpha 0.1 to 1 over 800 ms; the in-animation's end listener gives both
     * views a fade to 0 over 800 ms with a 1500 ms start offset (0 + 1500). The two views share
     * one animation instance, so the listener fires for that shared animation.
     */
    public void showCustomToast() {
        final View ivCongratulations = findViewById(R.id.ivCongratulations);
        final View ivShadow = findViewById(R.id.ivShadow);
        final AlphaAnimation inAnimation = new AlphaAnimation(0.1f, 1f);
        final AlphaAnimation outAnimation = new AlphaAnimation(1f, 0f);
        inAnimation.setDuration(800);
        // FillAfter keeps the last alpha, so the views stay fully shown between the two animations
        // and hidden after the second.
        inAnimation.setFillAfter(true);
        outAnimation.setDuration(800);
        outAnimation.setFillAfter(true);
        outAnimation.setStartOffset(inAnimation.getStartOffset() + 1500);
        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ivCongratulations.setAnimation(outAnimation);
                ivShadow.setAnimation(outAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        ivCongratulations.clearAnimation();
        ivCongratulations.setAnimation(inAnimation);

        ivShadow.clearAnimation();
        ivShadow.setAnimation(inAnimation);
    }

    /**
     * Synchronized on the activity, matching the lock in DummyObject.onRemovedFromGameEngine,
     * because the pool list is shared with the engine thread. Each down or pointer-down takes the
     * first free sprite; once all ten are out, touches still return true but draw nothing.
     */
    public synchronized boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN || motionEvent.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            if (!mDummyObjectPool.isEmpty()) {
                DummyObject obj = mDummyObjectPool.remove(0);
                obj.init(motionEvent);
                obj.addToGameEngine(mGameEngine, 0);
            }
            // Returning true for down events keeps this view receiving the rest of the gesture;
            // every other action returns false.
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        // The engine may still be null if the posted runnable in onCreate never ran.
        if (mGameEngine != null) {
            mGameEngine.stopGame();
        }
        super.onDestroy();
    }

    /**
     * Ads count as hidden when the show_ads resource is false, when the package name contains
     * "full", or during the trial period reported by MarketingHelper.
     */
    public boolean IsAdsHidden() {

        if (!getResources().getBoolean(R.bool.show_ads)) return true;
        if (isFullVersion() || MarketingHelper.isTrialPeriod(this)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isFullVersion() {
        return getPackageName().contains("full");
    }

    private class UnityBannerListener implements IUnityBannerListener {
        /**
         * Only the first loaded banner is kept; later loads are ignored until
         * onUnityBannerUnloaded clears bannerView.
         */
        public void onUnityBannerLoaded(String placementId, View view) {
            Log.d("AAA", "banner before set");
            if (bannerView == null) {
                bannerView = view;
                // A view can have only one parent, so it is detached before being added to
                // unityads_root; removeAllViews clears every child of that old parent, not only
                // the banner.
                if (bannerView.getParent() != null)
                    ((ViewGroup) bannerView.getParent()).removeAllViews();
                Log.d("AAA", "banner setted");
                ((ViewGroup) findViewById(R.id.unityads_root)).addView(view);
            }

        }


        public void onUnityBannerUnloaded(String placementId) {
            bannerView = null;
        }

        public void onUnityBannerShow(String placementId) {
        }

        public void onUnityBannerClick(String placementId) {
        }

        public void onUnityBannerHide(String placementId) {
        }

        public void onUnityBannerError(String message) {
        }
    }


    /**
     * Set by UnityBannerListener when a banner loads and cleared when it unloads; loadUnityBanner
     * only requests a banner while it is null.
     */
    private View bannerView;

    // Retries every second until Unity services are initialized and the banner placement is ready.
    private void loadUnityBanner() {
        // Re-posts itself every second until services are ready. onPause removes the pending
        // attempt, so only the chain that the latest onResume started runs.
        bannerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("AAA", "attempt to load banner");
                // Once services are ready the chain ends: it either requests a banner or, when one
                // is already shown, only logs.
                if (UnityServices.isInitialized() && UnityAds.isReady("banner")) {
                    if (bannerView == null) {
                        UnityBanners.setBannerPosition(BannerPosition.BOTTOM_CENTER);
                        UnityBanners.loadBanner(AllInOneActivity.this, "banner");
                        Log.d("AAA", "load banner");
                    } else {
                        Log.d("AAA", "bannerView != null");
                    }
                } else {
                    loadUnityBanner();
                }
            }
        }, 1000);
    }

    /**
     * Polls once a second with a new Handler each time until the "video" placement is ready, then
     * shows it once. If active is false when a check fires, the chain stops and is not restarted
     * until onNeedShowInterstitial is called again.
     */
    private void loadUnityInterstitial() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (active) {
                    if (UnityAds.isReady("video")) {
                        Log.d("unityads", "unity interstitial ready, show");
                        showUnityInterstitial(AllInOneActivity.this, false, "video");
                    } else {
                        Log.d("unityads", "interstitial attempt later");
                        loadUnityInterstitial();
                    }
                }
            }
        }, 1000);
    }

    private void showUnityInterstitial(Context context, final boolean share, String placementId) {
        // Shows nothing when the placement is not ready or its content type is not "SHOW_AD",
        // compared case-insensitively.
        if (UnityMonetization.isReady(placementId)) {
            final PlacementContent placementContent = UnityMonetization.getPlacementContent(placementId);
            if (placementContent.getType().equalsIgnoreCase("SHOW_AD")) {

                ((ShowAdPlacementContent) placementContent).show(this, new IShowAdListener() {
                    @Override
                    public void onAdStarted(String placementId) {

                    }

                    @Override
                    public void onAdFinished(String placementId, UnityAds.FinishState result) {
                        AllInOneActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                });
            }
        }
    }


    /**
     * A short-lived touch marker drawn with R.drawable.touch_visual; its instances are reused
     * through mDummyObjectPool rather than created per touch.
     */
    public class DummyObject extends Sprite {
        private long mTotalMilis;

        public DummyObject(GameEngine gameEngine) {
            super(gameEngine, R.drawable.touch_visual, BodyType.Circular);
        }

        @Override
        public void startGame(GameEngine gameEngine) {
        }

        @Override
        public void onRemovedFromGameEngine() {
            super.onRemovedFromGameEngine();
            // Removal hands the sprite back to the pool, so the pool never holds more than the ten
            // created at start as long as each sprite is added once. The engine calls this from
            // its own thread, so the pool is locked as in onTouch.
            synchronized (AllInOneActivity.this) {
                mDummyObjectPool.add(this);
            }
        }

        @Override
        public void onUpdate(long elapsedMillis, final GameEngine gameEngine) {
            mTotalMilis += elapsedMillis;
            // Elapsed time is summed across updates, so with 16 ms frames the total passes 200
            // after 13 updates (208 ms) and the sprite asks the engine to remove it.
            if (mTotalMilis > 200) {
                gameEngine.removeGameObject(this);
            }
        }

        /**
         * Must run before each reuse: it moves the sprite to the pointer that triggered the event
         * and resets the timer, so a recycled sprite does not vanish at once.
         */
        public void init(MotionEvent motionEvent) {
            // getActionIndex picks the pointer that went down, so a second finger's pointer-down
            // places the sprite under that finger, not under the first.
            mX = motionEvent.getX(motionEvent.getActionIndex());
            mY = motionEvent.getY(motionEvent.getActionIndex());
            mTotalMilis = 0;
        }
    }

    /**
     * Backed by the "processing" library loaded in the static block.
     */
    public static native int[] processing1(Context context, int[] pixels, long timeNow, long timeModified);

    public static native byte[] processing2(Context context, int[] pixels, long timeNow, long timeModified);

    public static native float[] processing3(Context context, int viewWidth, int viewHeight, float drawableWidth, float drawableHeight, int bitmapWidth, int intrinsicWidth);


}
