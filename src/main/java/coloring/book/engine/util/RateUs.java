/*
 * Shows the app's rating, feedback and exit-confirmation dialogs, and keeps the counter that
 * decides when the rating prompt appears. showLikeOurAppDialog is the entry point. When showRate
 * says the prompt is not due, it only bumps the "rate_condition" counter; otherwise it opens a
 * dialog that leads to showRateDialog or showFeedbackDialog. Choices in those dialogs write the
 * "rated" flag and may zero the counter, which ends or restarts the prompting cycle. The two exit
 * dialogs don't touch either value and only run the caller's Runnables.
 */
package coloring.book.engine.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.bramerel.editor.games.cute.dolls.coloring.R;
import com.smsbackupandroid.lib.Settings;

public class RateUs {
	// Check condition and show dialog
	public static void showLikeOurAppDialog(final Activity activity) {
		
		// Each call that doesn't show the prompt adds one to the counter. With the default
		// threshold of 4 and a counter at 0, calls one to four stay silent and raise it to 4, and
		// the fifth call shows the dialog without bumping it. Once "rated" reads true, the counter
		// keeps growing but showRate stays false.
		if (!showRate(activity)) {
			RateUs.updateRateCondition(activity);
			return;
		}
		Dialog dialog = new Dialog(activity);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.rateus_background);
		// This must come before setContentView, because window features can't be requested once
		// content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Outside taps are ignored, so only the buttons or the back key close the dialog.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.rateus_likeourapp_dialog);
		{
			TextView tvTitle = dialog.findViewById(R.id.tvTitle);
			tvTitle.setTypeface(TypefaceManager.createFromAsset(activity.getAssets(),"fonts/Rubik-Bold.ttf"));
			TextView tvSubTitle = dialog.findViewById(R.id.tvSubTitle);
			tvSubTitle.setTypeface(TypefaceManager.createFromAsset(activity.getAssets(),"fonts/Rubik-Regular.ttf"));
			// The "@AppName" placeholder in the subtitle string is swapped for the app_name
			// string.
			tvSubTitle.setText(activity.getString(R.string.rateus_do_you_love_using_appname).replace("@AppName", activity.getString(R.string.app_name)));
		}
		{
			View view = dialog.findViewById(R.id.btnRateUsYes);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Yes leads to the store-rating dialog and No to the feedback dialog. Neither
					// writes the flag here; the follow-up dialog decides it.
					showRateDialog(activity);
					dialog.dismiss();
				}
			});
		}
		{
			View view = dialog.findViewById(R.id.btnRateUsNo);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showFeedbackDialog(activity);
					dialog.dismiss();
				}
			});
		}
		{
			View view = dialog.findViewById(R.id.btnClose);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closing counts as "not now": the flag is cleared and the counter zeroed, so
					// with the default threshold the prompt returns on the fifth later call.
					SettingsHelper.setBoolean(activity,"rated",false);
					resetRateCondition(activity);
					dialog.dismiss();
				}
			});
		}

		// Back resets the flag and counter like the close button, but it also finishes the host
		// activity.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				SettingsHelper.setBoolean(activity,"rated",false);
				resetRateCondition(activity);
				activity.finish();
			}
		});
		dialog.show();
	}

	/**
	 * Confirms leaving the paint screen. Only Yes runs runExit, and a null runExit just dismisses.
	 * No, close and back only close the dialog.
	 */
	public static void showExitPaintDialog(final Activity activity, final Runnable runExit) {

		Dialog dialog = new Dialog(activity);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.rateus_background);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.exit_paint);
		{
			TextView tvTitle = dialog.findViewById(R.id.tvTitle);
			tvTitle.setTypeface(TypefaceManager.createFromAsset(activity.getAssets(),"fonts/Rubik-Bold.ttf"));
		}
		{
			View view = dialog.findViewById(R.id.btnYes);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (runExit != null) {
						runExit.run();
					}
					dialog.dismiss();
				}
			});
		}
		{
			View view = dialog.findViewById(R.id.btnNo);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		{
			View view = dialog.findViewById(R.id.btnClose);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}

		// The listener's parameter shadows the outer dialog, and both name the same dialog here.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Two-way variant: Yes runs runYes and No runs runNo, while close and back run neither.
	 * Callers can therefore tell an explicit No from a plain dismiss.
	 */
	public static void showExitCreateColoringDialog(final Activity activity, final Runnable runYes, final Runnable runNo) {

		Dialog dialog = new Dialog(activity);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.rateus_background);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.exit_createcoloring);
		{
			TextView tvTitle = dialog.findViewById(R.id.tvTitle);
			tvTitle.setTypeface(TypefaceManager.createFromAsset(activity.getAssets(),"fonts/Rubik-Bold.ttf"));
		}
		{
			View view = dialog.findViewById(R.id.btnYes);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (runYes != null) {
						runYes.run();
					}
					dialog.dismiss();
				}
			});
		}
		{
			View view = dialog.findViewById(R.id.btnNo);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (runNo != null) {
						runNo.run();
					}
					dialog.dismiss();
				}
			});
		}
		{
			View view = dialog.findViewById(R.id.btnClose);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Reached from Yes in the first dialog. Yes and No both set "rated" to true, which ends
	 * prompting. Later, close and back clear it and zero the counter, restarting the cycle.
	 */
	public static void showRateDialog(final Activity activity) {
		Dialog dialog = new Dialog(activity);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.rateus_background);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.rateus_rate_dialog);
		{
			TextView tvTitle = dialog.findViewById(R.id.tvTitle);
			tvTitle.setTypeface(TypefaceManager.createFromAsset(activity.getAssets(),"fonts/Rubik-Bold.ttf"));
			TextView tvSubTitle = dialog.findViewById(R.id.tvSubTitle);
			tvSubTitle.setTypeface(TypefaceManager.createFromAsset(activity.getAssets(),"fonts/Rubik-Regular.ttf"));
		}
		{
			View view = dialog.findViewById(R.id.btnRateUsYes);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag is written before the store is opened, so a failed launch still
					// ends prompting.
					SettingsHelper.setBoolean(activity,"rated",true);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// The store link is the rateUrlPrefix string plus this package name. When
					// nothing can open the URI, the user is told so.
					intent.setData(Uri.parse(activity.getString(R.string.rateUrlPrefix) + activity.getPackageName()));

					try {
						activity.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(activity, "Couldn't find an app to open the store", Toast.LENGTH_LONG).show();
					}
					dialog.dismiss();
				}
			});
		}
		{
			View view = dialog.findViewById(R.id.btnRateUsNo);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SettingsHelper.setBoolean(activity,"rated",true);
					dialog.dismiss();
				}
			});
		}
		{
			View view = dialog.findViewById(R.id.btnRateUsLater);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SettingsHelper.setBoolean(activity,"rated",false);
					RateUs.resetRateCondition(activity);
					dialog.dismiss();
				}
			});
		}
		{
			View view = dialog.findViewById(R.id.btnClose);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SettingsHelper.setBoolean(activity,"rated",false);
					RateUs.resetRateCondition(activity);
					dialog.dismiss();
				}
			});
		}

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				SettingsHelper.setBoolean(activity,"rated",false);
				resetRateCondition(activity);
				// As in the first dialog, back also finishes the activity.
				activity.finish();
			}
		});
		dialog.show();
	}

	/**
	 * Reached from No in the first dialog. Every button and back write "rated" as true, and no
	 * path here resets the counter.
	 */
	public static void showFeedbackDialog(final Activity activity) {
		Dialog dialog = new Dialog(activity);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.rateus_background);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.rateus_sendfeedback);
		{
			TextView tvTitle = dialog.findViewById(R.id.tvTitle);
			tvTitle.setTypeface(TypefaceManager.createFromAsset(activity.getAssets(),"fonts/Rubik-Bold.ttf"));
			TextView tvSubTitle = dialog.findViewById(R.id.tvSubTitle);
			tvSubTitle.setTypeface(TypefaceManager.createFromAsset(activity.getAssets(),"fonts/Rubik-Regular.ttf"));
		}
		{
			View view = dialog.findViewById(R.id.btnRateUsYes);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SettingsHelper.setBoolean(activity,"rated",true);
					// A bare mailto URI with ACTION_SENDTO limits handlers to mail apps, and the
					// recipient and subject travel as extras. EXTRA_EMAIL holds a single entry
					// formatted as "Name <address>".
					Uri mailTo = new Uri.Builder().scheme("mailto").build();
					Intent intent = new Intent(Intent.ACTION_SENDTO)
							.setData(mailTo)
							.putExtra(Intent.EXTRA_EMAIL,
									new String[]{activity.getString(R.string.developer_name) + " <" + activity.getString(R.string.mail_adress) + ">"})
							.putExtra(Intent.EXTRA_SUBJECT, "Feedback " + activity.getString(R.string.app_name))
							.putExtra(Intent.EXTRA_TEXT, "");

					// A null resolution and a resolution to the fallback component are both
					// treated as no mail app, which skips to the toast.
					ComponentName resolved = intent.resolveActivity(activity.getPackageManager());
					ComponentName fallback = ComponentName.unflattenFromString("com.android.fallback/.Fallback");
					if (resolved != null && !resolved.equals(fallback)) {
						try {
							Intent intentChooser = Intent.createChooser(intent, "Send email with");
							activity.startActivity(intentChooser);
							// Returning here skips dismiss, so this dialog stays open once the
							// chooser starts. An ActivityNotFoundException instead falls through
							// to the toast and dismiss.
							return;
						} catch (ActivityNotFoundException e) {
						}
					}
					Toast.makeText(activity, "Couldn't find an email app and account", Toast.LENGTH_LONG).show();
					dialog.dismiss();
				}
			});
		}
		{
			View view = dialog.findViewById(R.id.btnRateUsNo);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SettingsHelper.setBoolean(activity,"rated",true);
					dialog.dismiss();
				}
			});
		}
		{
			View view = dialog.findViewById(R.id.btnClose);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SettingsHelper.setBoolean(activity,"rated",true);
					dialog.dismiss();
				}
			});
		}

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				SettingsHelper.setBoolean(activity,"rated",true);
				activity.finish();
			}
		});
		dialog.show();
	}

	/**
	 * Uses the default threshold of 4. Returns false whenever "rated" is true; otherwise it
	 * returns true once the counter reaches 4.
	 */
	public static boolean showRate(Context c) {
		if(Settings.getBoolean(c,"rated", false)){
			return false;
		}
		return isRateCondition(c,4);
	}

	/**
	 * Same check as above, but with a threshold chosen by the caller.
	 */
	public static boolean showRate(Context c,int total) {
		if(Settings.getBoolean(c,"rated", false)){
			return false;
		}
		return isRateCondition(c,total);
	}

	public static boolean isRateCondition(Context c,int total) {
		// A missing counter reads as 0, so a total of 0 or below is true from the start. With a
		// total of 3 and a stored 3, it is true.
		return Settings.getInt(c,"rate_condition",0) >= total;
	}

	public static void updateRateCondition(Context c) {
		// Read-modify-write with a default of 0, so the first call ever stores 1.
		Settings.setInt(c,"rate_condition",Settings.getInt(c,"rate_condition",0) + 1);
	}

	public static void resetRateCondition(Context c) {
		// Zeroing restarts the wait. With threshold 4, four more bumps are needed before the
		// prompt shows again.
		Settings.setInt(c,"rate_condition",0);
	}
}
