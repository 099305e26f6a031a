/*
 * Runs a coloring screen as a fragment. It loads an outline picture into the PaintView on a worker
 * thread, offers a fill tool, seventeen brushes and an endlessly scrolling color palette, and
 * saves the canvas as a PNG in the DCIM photo folder, registering it with MediaStore and
 * optionally sharing it. The host activity must implement OnReplaceFragment, and the fragment
 * hands it navigation, ads and music control. newInstance stores the asset path, onCreate reads
 * it, and onCreateView uses it. PaintView then calls onPreparedToLoad, which starts InitPaintView.
 * mState and the current color and glitter values are shared by the palette adapter, the loaders
 * and the saver.
 */
package coloring.book.engine.activities;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import coloring.book.engine.CircleColorView;
import coloring.book.engine.PaintView;
import coloring.book.engine.PreviewView;
import coloring.book.engine.RecyclerViewPageChangeListenerHelper;
import coloring.book.engine.ZoomView;
import coloring.book.engine.util.RateUs;

import com.bramerel.editor.games.cute.dolls.coloring.R;
import com.smsbackupandroid.lib.MarketingHelper;
import com.smsbackupandroid.lib.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PaintActivity extends Fragment implements
		PaintView.LifecycleListener {

	private static final String TAG = "MainActivity";
	public static final String INTENT_START_NEW = "com.coloringbook.paint.START_NEW";

	private static final String MIME_PNG = "image/png";

	/**
	 * Holds the loading flag, the resource id of a resource-based load (-1 for a path-based one),
	 * and the MediaStore URI of the last save, which lets the next save delete the older row; it
	 * survives a configuration change inside SavedState.
	 */
	private static class State {
		public boolean loadInProgress;
		public int loadedResourceId;
		public Uri savedImageUri;
	}

	protected PaintView paintView;

	private View progressBar;
	private View btnSave;
	private View btnShare;
	private View btnBack;
	private ImageView btnBrushMenu;

	private ImageView btnSound;
	private CircleColorsAdapter circleColorsAdapter;
	private RecyclerView circleColorsPager;

	/**
	 * The last chosen palette color and glitter flag; each palette page is bound with them so it
	 * can show the current selection.
	 */
	private int currentColor;
	private boolean currentGlitter = false;

	private static final int REQUEST_START_NEW = 0;
	private static final int DIALOG_PROGRESS = 1;
	private static final int SAVE_DIALOG_WAIT_MILLIS = 1500;

	private String assetPath;
	private ViewGroup brushMenu;
	private PreviewView previewView;
	private List<View> brushes;
	private View brush0;
	private ProgressDialog progressDialog;
	private boolean saveInProgress;
	private ZoomView zoomView;

	private boolean needMagicDialog = true;
	/**
	 * True while the zoom back to 1 started by choosing a brush is running; the zoom listener uses
	 * it so that animation does not switch the tool back to fill.
	 */
	private boolean smoothZooming = false;
	/**
	 * Makes the palette snap one page at a time, and is also handed to the page-change helper so
	 * it can tell which page is snapped.
	 */
	private SnapHelper snapHelper = new PagerSnapHelper();

	private OnReplaceFragment onReplaceFragment;
	
		/**
		 * Throws ClassCastException when the host does not implement OnReplaceFragment, so every
		 * later callback can rely on it; after the cast it asks the host for an interstitial on
		 * each attach.
		 */
		@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		if (context instanceof OnReplaceFragment) {
			onReplaceFragment = (OnReplaceFragment) context;
		} else {
			throw new ClassCastException(context.toString()
					+ " must implement OnReplaceFragment");
		}
		
		if (onReplaceFragment != null) {
			onReplaceFragment.onNeedShowInterstitial();
		}
	}
		
	/**
	 * Asks for confirmation before leaving; only the confirm action reaches the host's onBack.
	 */
	public void showConfirmGoBackDialog() {
		RateUs.showExitPaintDialog(getActivity(), new Runnable() {
	
			@Override
			public void run() {
				if (onReplaceFragment != null) {
					onReplaceFragment.onBack();				
				}
			}
		});
	}

	/**
	 * Builds and wires every control. Order matters: the brush views get their index tags before
	 * the clear.png case calls performClick, and the initial color read from paintView's last
	 * paint replaces the pencilColor value set earlier.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_paint, container, false);

		zoomView = view.findViewById(R.id.zoomView);

		btnBack = view.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {


			@Override
			public void onClick(View v) {
				showConfirmGoBackDialog();
			}
		});
		
		currentColor = getResources().getColor(R.color.pencilColor);
		currentGlitter = true;

		paintView = view.findViewById(R.id.paint_view);
		paintView.setZoomView(zoomView);
		paintView.setLifecycleListener(this);

		progressBar = view.findViewById(R.id.progressBar);

		// The progress animation is looked up by name; an id of 0 means the resource is absent,
		// and the bar then stays still.
		int id = getResources().getIdentifier("progress_anim", "anim", getActivity().getPackageName());
		if (id != 0) {
			Animation rotation = AnimationUtils.loadAnimation(getActivity(), id);
			progressBar.startAnimation(rotation);
		}

		// A SavedState carried over a configuration change restores the paint state, and a load
		// that had not finished is restarted. The activity's own retained holder is no SavedState.
		Object startState = getActivity().getLastNonConfigurationInstance();
		if (!(startState instanceof SavedState)) {
			paintView.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.GONE);
		} else {
			SavedState ss = (SavedState) startState;
			mState = ss.paintActivityState;

			paintView.setState(ss.paintViewState);

			paintView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);

			// Restart loading that was interrupted before the outline was ready
			if (mState.loadInProgress) {
				if (assetPath == null) {
					new InitPaintView(mState.loadedResourceId);
				} else {
					new InitPaintView(assetPath);
				}
			}
		}

		// Using developer specified colors
		int colorsIdentificator = getResources()
        		.getIdentifier("colors_0", "array", getActivity().getPackageName());
		
		// The colors_0 array must exist and hold at least one entry, since colors[0] becomes the
		// starting paint color with glitter on.
		TypedArray typedArray = getResources().obtainTypedArray(colorsIdentificator);
		int[] colors = new int[typedArray.length()];
		for (int i = 0; i < typedArray.length(); i++) {
			colors[i] = typedArray.getColor(i, 0);
		}
		typedArray.recycle();

		paintView.setPaintColor(colors[0], true);

		// Asks the host to put up a new paint fragment for the same assetPath, which starts the
		// picture over.
		view.findViewById(R.id.btn_trash).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onReplaceFragment != null) {
							onReplaceFragment
									.onReplace("recreate_paint", assetPath);
						}
					}
				});

		btnBrushMenu = view.findViewById(R.id.btnBrushMenu);
		brushMenu = view.findViewById(R.id.brushMenu);

		// Toggles the brush menu and swaps the button icon to match the new visibility.
		btnBrushMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (brushMenu.getVisibility() == View.VISIBLE) {
					brushMenu.setVisibility(View.GONE);
					btnBrushMenu.setImageResource(R.drawable.brush_off);
				} else {
					brushMenu.setVisibility(View.VISIBLE);
					btnBrushMenu.setImageResource(R.drawable.brush_on);
				}
			}
		});

		// Never added to the layout; it only turns a brush number and a color into the paint and
		// brush values handed to paintView.
		previewView = new PreviewView(getActivity());

		brushes = new ArrayList<View>();
		brushes.add(view.findViewById(R.id.brush1));
		brushes.add(view.findViewById(R.id.brush2));
		brushes.add(view.findViewById(R.id.brush3));
		brushes.add(view.findViewById(R.id.brush4));
		brushes.add(view.findViewById(R.id.brush5));
		brushes.add(view.findViewById(R.id.brush6));
		brushes.add(view.findViewById(R.id.brush7));
		brushes.add(view.findViewById(R.id.brush8));
		brushes.add(view.findViewById(R.id.brush9));
		brushes.add(view.findViewById(R.id.brush10));
		brushes.add(view.findViewById(R.id.brush11));
		brushes.add(view.findViewById(R.id.brush12));
		brushes.add(view.findViewById(R.id.brush13));
		brushes.add(view.findViewById(R.id.brush14));
		brushes.add(view.findViewById(R.id.brush15));
		brushes.add(view.findViewById(R.id.brush16));
		brushes.add(view.findViewById(R.id.brush17));

		brush0 = view.findViewById(R.id.brush0);

		// Tags hold 0-based indexes while drawable names are 1-based. A click on the view tagged 2
		// loads "brush3_on" for it and "brushN" for all the others. Brush mode (1) is then set,
		// and the view zooms smoothly to 1 at the origin, with smoothZooming raised first.
		final OnClickListener brushesClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				int brushNumber = (Integer) v.getTag();
				
				int id = getResources()
						.getIdentifier("brush" + (brushNumber + 1) + "_on", "drawable", getActivity().getPackageName());
				if (id != 0) {
					v.setBackgroundResource(id);
				}
				
				for (int i = 0; i < brushes.size(); i++) {
					if (brushes.get(i) != v) {
						int brushID = getResources()
								.getIdentifier("brush" + (i + 1), "drawable", getActivity().getPackageName());
						if (brushID != 0) {
							brushes.get(i).setBackgroundResource(brushID);
						}
					}
				}
				
				brush0.setBackgroundResource(R.drawable.fill_off);
				
				previewView = new PreviewView(getActivity());
				previewView.setBrush(brushNumber);
				previewView.setColor(paintView.getPaintColor());
				paintView.setMagicPaint(previewView.getMagicPaint());
				paintView.setBrushNumber(previewView.getBrush());
				paintView.setMode(1);

				smoothZooming = true;
				zoomView.smoothZoomTo(1, 0, 0);
			}
		};

		// Switches to fill mode (0): the fill icon is lit and every brush goes back to its plain
		// drawable.
		brush0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				brush0.setBackgroundResource(R.drawable.fill_on);
				for (int i = 0; i < brushes.size(); i++) {
					int id = getResources().getIdentifier(
							"brush" + (i + 1),
							"drawable", getActivity().getPackageName());
					if (id != 0) {
						brushes.get(i).setBackgroundResource(id);
					}
				}
				paintView.setMode(0);
			}
		});

		// Tags must be in place before any click, because brushesClick casts getTag to Integer.
		for (int i = 0; i < brushes.size(); i++) {
			brushes.get(i).setTag(i);
			brushes.get(i).setOnClickListener(brushesClick);
		}

		// Seeds the preview from the paint view's first last-used Paint, so the starting color,
		// brush and stroke width match the canvas.
		Paint paint = paintView.getLastPaint().get(0);
		currentColor = paint.getColor();
		previewView.setColor(currentColor);
		previewView.setBrush(paintView.getBrushNumber());
		previewView.setStrokeWidth(paint.getStrokeWidth());

		View btnUndo = view.findViewById(R.id.btnUndo);
		View btnRedo = view.findViewById(R.id.btnRedo);

		btnUndo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				paintView.undo(getActivity());
			}
		});
		btnRedo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				paintView.redo(getActivity());
			}
		});

		// assetPath is never null here, because onCreate defaults it to an empty string. A blank
		// clear.png picture starts with the first brush selected, which also zooms back to 1.
		if (assetPath.contains("clear.png")) {
			needMagicDialog = false;
			view.findViewById(R.id.brush1).performClick();
		}

		circleColorsAdapter = new CircleColorsAdapter();
		circleColorsPager = view.findViewById(R.id.gridsPager);
		// The adapter reports Integer.MAX_VALUE items, and scrolling starts at Integer.MAX_VALUE /
		// 2 = 1073741823, so the palette can scroll a long way in both directions. That position
		// maps to slot 0: the first color set, with glitter.
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
		circleColorsPager.setLayoutManager(linearLayoutManager);
		snapHelper.attachToRecyclerView(circleColorsPager);
		circleColorsPager.setAdapter(circleColorsAdapter);

		RecyclerViewPageChangeListenerHelper.OnPageChangeListener pageChangeListener = new RecyclerViewPageChangeListenerHelper.OnPageChangeListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				
			}

			@Override
			public void onPageSelected(int position) {
				pageSelected(position);
			}
		};
		RecyclerViewPageChangeListenerHelper changeListenerHelper = new RecyclerViewPageChangeListenerHelper(
				snapHelper, pageChangeListener);
		circleColorsPager.setOnScrollListener(changeListenerHelper);
		
		circleColorsPager.getLayoutManager().scrollToPosition(Integer.MAX_VALUE / 2);		

		btnSave = view.findViewById(R.id.btnSave);
		btnShare = view.findViewById(R.id.btnShare);

		// Every click starts a new BitmapSaver; the share button differs only in asking it to open
		// the share sheet after saving.
		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				new BitmapSaver(false).execute();
			}
		});

		btnShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				new BitmapSaver(true).execute();
			}
		});
		
		// Flips the sounds flag and the music flag, both defaulting to true, each on its own
		// stored value. The host then resumes or pauses music to match the new music value, and
		// the icon is redrawn.
		btnSound = view.findViewById(R.id.btnSound);
		btnSound.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				boolean oldSounds = PreferenceManager
						.getDefaultSharedPreferences(getActivity())
						.getBoolean("sounds.boolean", true);
				
				boolean musicEnabled = !PreferenceManager
						.getDefaultSharedPreferences(getActivity())
						.getBoolean("music.boolean", true);

				PreferenceManager
						.getDefaultSharedPreferences(getActivity())
						.edit().putBoolean("sounds.boolean", !oldSounds).commit();

				PreferenceManager
						.getDefaultSharedPreferences(getActivity())
						.edit().putBoolean("music.boolean", musicEnabled).commit();
				
				if (onReplaceFragment != null) {
					if (musicEnabled) {
						onReplaceFragment.onResumeMusic();
					} else {
						onReplaceFragment.onPauseMusic();
					}
				}
				
				updateSoundButton();	
			}
		});
		
		updateSoundButton();
		
		return view;
		
	}
	
	/**
	 * The icon follows the sounds flag alone, not the music flag.
	 */
	private void updateSoundButton() {
		boolean oldSounds = PreferenceManager
				.getDefaultSharedPreferences(getActivity())
				.getBoolean("sounds.boolean", true);
		
		if (oldSounds) {
			btnSound.setImageResource(R.drawable.btn_volume_coloring);
		} else {
			btnSound.setImageResource(R.drawable.btn_volume_coloring_mute);
		}		
	}
	
	/**
	 * The path travels in the arguments Bundle, so it is still available when the system
	 * re-creates the fragment.
	 */
	public static PaintActivity newInstance(String assetPath) {
		PaintActivity fragment = new PaintActivity();

		Bundle args = new Bundle();
		args.putString("assetPath", assetPath);

		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		assetPath = getArguments().getString("assetPath", "");
	}

	/**
	 * Each item is a full-width CircleColorView page showing one color set, either plain or with
	 * glitter.
	 */
	class CircleColorsAdapter extends
			RecyclerView.Adapter<CircleColorsAdapter.MyViewHolder> {

		public class MyViewHolder extends RecyclerView.ViewHolder {

			public MyViewHolder(View view) {
				super(view);
			}
		}

		public CircleColorsAdapter() {
		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = new CircleColorView(getActivity());
			return new MyViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(MyViewHolder holder, int position) {
			CircleColorView container = (CircleColorView) holder.itemView;
			// Cycles through 18 slots: set = slot / 2, and glitter is on for even slots. For
			// example, position 1073741823 gives (1073741832) % 18 = 0, which is set 0 with
			// glitter; the next position gives slot 1, which is set 0 without glitter.
			int positionInList = (position + 9) % 18;
			Log.d("AAA", "positionInList = " + positionInList);
			container.loadColors(positionInList / 2);
			container.setGlitter(positionInList % 2 != 1);
			container.setLayoutParams(new RelativeLayout.LayoutParams(
					RecyclerView.LayoutParams.MATCH_PARENT,
					RecyclerView.LayoutParams.WRAP_CONTENT));
			container.setPalletteColor(currentColor, currentGlitter);
			// The page arrows scroll one item from the first visible position; a chosen color is
			// remembered for later binds and applied to paintView at once.
			container.setOnColor(new CircleColorView.OnColor() {

				@Override
				public void onPageRight() {
					circleColorsPager.smoothScrollToPosition(((LinearLayoutManager) circleColorsPager
							.getLayoutManager()).findFirstVisibleItemPosition() + 1);
				}

				@Override
				public void onPageLeft() {
					circleColorsPager.smoothScrollToPosition(((LinearLayoutManager) circleColorsPager
							.getLayoutManager()).findFirstVisibleItemPosition() - 1);				
				}

				@Override
				public void onColorChoosed(int color, boolean isGlitter) {
					currentColor = color;
					currentGlitter = isGlitter;
					paintView.setPaintColor(color, isGlitter);
				}
			});
		}

		@Override
		public int getItemCount() {
			return Integer.MAX_VALUE;
		}

	}
	
	private void pageSelected(int position) {

	}

	/**
	 * Recognized in onCreateView only through instanceof, so any other retained object starts a
	 * fresh screen.
	 */
	private static class SavedState {
		public Object paintViewState;
		public State paintActivityState;
	}

	private State mState = new State();


	/**
	 * Posting a message defers the load until the current callback has returned. With no
	 * assetPath, a random outline resource is used.
	 */
	@Override
	public void onPreparedToLoad() {
		// Start loading on the UI thread
		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (assetPath == null) {
					new InitPaintView(StartNewActivity.randomOutlineId());
				} else {
					new InitPaintView(assetPath);
				}
			}
		};
		h.sendEmptyMessage(0);
	}

	@Override
	public void onStart() {
		super.onStart();

		MarketingHelper.reportRetantion(getActivity(), null);	
	}

	/**
	 * Connects as soon as it is constructed, scans the one file once connected, and disconnects
	 * when that scan completes.
	 */
	private class MediaScannerNotifier implements
			MediaScannerConnection.MediaScannerConnectionClient {
		private MediaScannerConnection connection;
		private String path;
		private String mimeType;

		public MediaScannerNotifier(Context context, String path,
				String mimeType) {
			this.path = path;
			this.mimeType = mimeType;
			connection = new MediaScannerConnection(context, this);
			connection.connect();
		}

		@Override
		public void onMediaScannerConnected() {
			connection.scanFile(path, mimeType);
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			connection.disconnect();
		}

	}
	
	private class PreviewBitmapSaver extends AsyncTask<Void, Void, Void> {
		private File file;
		private String filename;
		
		
		@Override
		protected Void doInBackground(Void... params) {
			filename = assetPath;
			file = new File(Environment.getExternalStorageDirectory(), "/dcim/"
					+ getString(R.string.photoFolder)
					+ "/.preview" + filename);

			paintView.saveToFile(file);
			return null;		
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (PaintActivity.this != null) {
				PaintActivity.this.getActivity().finish();
			}
		}
	}
	
	
	/**
	 * doInBackground first copies the source picture from a "/.user_templates/" path to a
	 * "/user_templates/" path; a failed copy is only logged and the save goes on. It then writes
	 * the canvas to DCIM/<photoFolder>/C<yyyyMMdd-HHmmss>.png. onPostExecute runs on the UI thread
	 * and registers that file with MediaStore.
	 */
	private class BitmapSaver extends AsyncTask<Void, Void, Void> {
		private Uri newImageUri;
		private File file;
		private String filename;
		
		public boolean needShare = false;
		
		public BitmapSaver(boolean share) {
			needShare = share;
		}
		
		private String newImageFileName() {
			SimpleDateFormat dateFormatter = new SimpleDateFormat(
					"yyyyMMdd-HHmmss");
			return dateFormatter.format(new Date());
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				File oldFile = new File(assetPath);
				File newFile = new File(assetPath.replace("/.user_templates/", "/user_templates/"));
				oldFile.getParentFile().mkdirs();
				newFile.getParentFile().mkdirs();
				Utils.copyFile(oldFile, newFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			filename = newImageFileName();
			file = new File(Environment.getExternalStorageDirectory(), "/dcim/"
					+ getString(R.string.photoFolder)
					+ "/C" + filename + ".png");

			paintView.saveToFile(file);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {
				ContentValues values = new ContentValues();
				values.put(Images.ImageColumns.TITLE, filename);
				values.put(Images.ImageColumns.DISPLAY_NAME, filename);
				values.put(Images.ImageColumns.MIME_TYPE, MIME_PNG);
				values.put(Images.ImageColumns.DATE_TAKEN,
						System.currentTimeMillis());
				// From Q on MediaStore fills _data itself and refuses it; it takes the folder instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					values.put(Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + getString(R.string.photoFolder));
				} else {
				values.put(Images.ImageColumns.DATA, file.toString());
				}

				File parentFile = file.getParentFile();
				// The bucket id is the hash of the lower-cased parent path and the bucket name is
				// the lower-cased folder name, so the picture groups under that folder in gallery
				// apps.
				values.put(Images.ImageColumns.BUCKET_ID, parentFile.toString()
						.toLowerCase().hashCode());
				values.put(Images.ImageColumns.BUCKET_DISPLAY_NAME, parentFile
						.getName().toLowerCase());

				newImageUri = getActivity().getContentResolver().insert(
					Images.Media.EXTERNAL_CONTENT_URI, values);

				// Remove the previously saved copy of this picture
				if (mState.savedImageUri != null) {
					getActivity().getContentResolver().delete(mState.savedImageUri,
						null, null);
				}
				// Replaced even when the insert returned null, so a later save then deletes
				// nothing.
				mState.savedImageUri = newImageUri;

				// The scan and the share happen only when the insert produced a row. The toast
				// still appears in either case; an exception here shows a failure toast instead.
				if (newImageUri != null) {
					new MediaScannerNotifier(getActivity(), file.toString(),
						MIME_PNG);
					if (needShare) {
						share(file.getAbsolutePath());
					}
				}
				
				Toast.makeText(getActivity(), "Saved", Toast.LENGTH_SHORT).show();

			} catch (Throwable e) {
				// error on image saving: the user is told, if the screen is still there
				if (getActivity() != null) Toast.makeText(getActivity(), "Couldn't save the picture", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The constructors run on the caller's thread. They hide the canvas, show progress, clear
	 * savedImageUri so the next save keeps the earlier picture's row, mark the load as in
	 * progress, decode the bitmap and create the handler. Only then do they start a thread that
	 * runs run().
	 */
	private class InitPaintView implements Runnable {
		private Bitmap originalOutlineBitmap;

		private Handler handler;

		public InitPaintView(int resourceId) {
			paintView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);

			mState.savedImageUri = null;
			mState.loadInProgress = true;
			mState.loadedResourceId = resourceId;

			originalOutlineBitmap = BitmapFactory.decodeResource(
					getResources(), resourceId);

			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Either message value 2 or 3 ends loading, marks the load finished in mState
					// and shows the canvas; any other value changes nothing.
					if (msg.what == 2
							|| msg.what == 3) {
						mState.loadInProgress = false;
						paintView.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
					}
				}
			};

			new Thread(this).start();
		}

		/**
		 * The path is tried first as an app asset and then as a file on disk. If both fail,
		 * originalOutlineBitmap stays null and is still passed to loadFromBitmap.
		 */
		public InitPaintView(String assetPath) {
			Log.d("AAA", "InitPaintView with assetPath = " + assetPath);
			paintView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);

			mState.savedImageUri = null;
			mState.loadInProgress = true;
			// -1 marks a path-based load, unlike the resource id stored by the other constructor.
			mState.loadedResourceId = -1;

			try (InputStream in = getActivity().getAssets().open(assetPath)) {
				originalOutlineBitmap = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				e.printStackTrace();
				try (InputStream in = new FileInputStream(new File(assetPath))) {
					originalOutlineBitmap = BitmapFactory.decodeStream(in);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				
			}

			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 2
							|| msg.what == 3) {
						mState.loadInProgress = false;
						paintView.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
					}
				}
			};

			new Thread(this).start();
		}

		/**
		 * Runs on the worker thread. loadFromBitmap gets the handler so PaintView can post back
		 * the message values that end loading.
		 */
		@Override
		public void run() {
			paintView.loadFromBitmap(originalOutlineBitmap, handler);
			zoomView.enableDispatch();
			zoomView.setListener(new ZoomView.ZoomViewListener() {
				
				@Override
				public void onZoomStarted(float zoom, float zoomOriginX,
						float zoomOriginY) {													
				}
				
				@Override
				public void onZooming(float zoom, float zoomOriginX,
						float zoomOriginY) {
					Log.d("AAA", "zoom TouchEnabled = false");
				}
				
				@Override
				public void onZoomEnded(float zoom, float zoomOriginX,
						float zoomOriginY) {
					Log.d("AAA", "zoom TouchEnabled = true");
				}
				
				@Override
				public void onZoomChanged(float zoom) {
					// Uses a 1e-4 tolerance, so a zoom of 1.00005 counts as 1. Once the
					// brush-triggered zoom reaches 1 the guard clears, and after that any zoom
					// above 1 in brush mode switches to fill.
					if (smoothZooming && zoom <= 1.0 + 1e-4) {
						smoothZooming = false;
					}
					
					if (!smoothZooming && zoom > 1.0 + 1e-4 && paintView.getMode() == 1) {
						brush0.performClick();
					}
				}
			});
		}
	}

	/**
	 * The file is exposed through a FileProvider URI whose authority is the package name plus
	 * ".genericfileprovider"; the read grant lets the receiving app open it.
	 */
	private void share(String path) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    shareIntent.setType(MIME_PNG);
	    
	    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    shareIntent.putExtra(Intent.EXTRA_STREAM,
	  	FileProvider.getUriForFile(
                getActivity(),
                getActivity().getPackageName() + ".genericfileprovider",
                new File(path)
        ));
	    
	    
	    startActivity(shareIntent);
	}

	
}
