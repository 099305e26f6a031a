/*
 * Home screen fragment that needs a host implementing OnReplaceFragment, which it calls to open
 * the gallery and to resume or pause music. onCreateView inflates the layout, fills the more-apps
 * panel from two parallel resource arrays, wires the rate, play, privacy policy and sound buttons,
 * and asks for the storage write permission. Sound and music flags live in the default
 * SharedPreferences under "sounds.boolean" and "music.boolean". The answer to the permission
 * request arrives in onRequestPermissionsResult.
 */
package coloring.book.engine.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import coloring.book.engine.util.PermissionUtils;

import com.bramerel.editor.games.cute.dolls.coloring.R;
import com.smsbackupandroid.lib.MarketingHelper;

public class HomeActivity extends Fragment {
    public static final String REMOVE_ADS_PUCHASE_ID = "remove_ads";
    /**
     * Host captured in onAttach; the click handlers still check it for null before calling it.
     */
    private OnReplaceFragment onReplaceFragment;
    private LayoutInflater inflater;
    /**
     * Drawable ids resolved from the homescreen_app_images names, read with the same index as
     * links.
     */
    private int[] images;
    public String[] links;
    private ViewGroup moreAppsPanel;
    private ImageView btnSound;
    private ImageButton btnPrivacyPolicy;
    private static MarketingHelper marketingHelper;

    /**
     * Attachment fails with a ClassCastException unless the host implements OnReplaceFragment, so
     * later callbacks can rely on the cast.
     */
    @Override public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnReplaceFragment) {
            onReplaceFragment = (OnReplaceFragment) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement OnReplaceFragment");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_home, container, false);
        moreAppsPanel = view.findViewById(R.id.moreAppsPanel);
        // Must run after moreAppsPanel is assigned, because the link items are added to that
        // panel.
        formMoreLinks();
        final View btnRate = view.findViewById(R.id.btnRate);
        final View btnPlay = view.findViewById(R.id.btnPlay);
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.rate_url)));
                // If no installed app can handle the rate URL, startActivity throws
                // ActivityNotFoundException, which is shown here as a long toast.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "Couldn't find an app to open the store", Toast.LENGTH_LONG).show();
                }
            }
        });
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onReplaceFragment != null) {
                    // The "gallery" tag picks the next screen; no image is chosen yet, so the path
                    // is null.
                    onReplaceFragment.onReplace("gallery", null);
                }
            }
        });
        btnPrivacyPolicy = view.findViewById(R.id.btnPrivacyPolicy);
        btnPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url))));
            }
        });
        btnSound = view.findViewById(R.id.btnSound);
        btnSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // Both flags default to true when absent and each is inverted on its own. Starting
                // from true and true, a click stores false and false and pauses music. If the two
                // flags ever differ, they stay different after every click.
                boolean isSounds = preferences.getBoolean("sounds.boolean", true);
                boolean isMusic = preferences.getBoolean("music.boolean", true);
                isMusic = !isMusic;
                PreferenceManager
                        .getDefaultSharedPreferences(getActivity())
                        .edit()
                        .putBoolean("sounds.boolean", !isSounds)
                        .commit();
                PreferenceManager
                        .getDefaultSharedPreferences(getActivity())
                        .edit()
                        .putBoolean("music.boolean", isMusic)
                        .commit();
                // Music playback follows the new music flag, while the icon follows the sounds
                // flag.
                if (null != onReplaceFragment) {
                    if (isMusic) {
                        onReplaceFragment.onResumeMusic();
                    } else {
                        onReplaceFragment.onPauseMusic();
                    }
                }
                updateSoundButton();
            }
        });
        updateSoundButton();
        // Request code 10 is the value onRequestPermissionsResult compares against to recognise
        // this request.
        PermissionUtils.askPermission(
                getActivity(),
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                10,
                null);
        return view;
    }

    /**
     * Reads only the sounds flag, defaulting to true, so the unmuted icon shows when nothing is
     * stored yet.
     */
    private void updateSoundButton() {
        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("sounds.boolean", true)) {
            btnSound.setImageResource(R.drawable.btn_volume);
        } else {
            btnSound.setImageResource(R.drawable.btn_volume_mute);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        MarketingHelper.reportRetantion(getActivity(), null);
    }

    @Override
    public void onResume() {
        // Redraws the icon on every resume so it matches the flag currently stored.
        updateSoundButton();
        super.onResume();
    }

    private void formMoreLinks() {
        inflater = getLayoutInflater();
        String[] imageNames = getResources().getStringArray(R.array.homescreen_app_images);
        images = new int[imageNames.length];
        for (int i = 0; i < imageNames.length; i++) {
            // getIdentifier returns 0 when no drawable with that name exists in the app package.
            images[i] = getResources().getIdentifier(imageNames[i], "drawable", getActivity().getPackageName());
        }
        links = getResources().getStringArray(R.array.homescreen_app_links);
        // homescreen_app_images must be at least as long as homescreen_app_links, since images[i]
        // is read for each link index.
        for (int i = 0; i < links.length; i++) {
            View view = inflater.inflate(R.layout.item_more_apps_pager_image, moreAppsPanel, false);
            ImageView imageView = view.findViewById(R.id.image);
            // Copied into a final local so each click listener keeps its own index into links.
            final int position = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(links[position]));
                    startActivity(intent);
                }
            });
            imageView.setImageResource(images[i]);
            // Inserting at index 0 puts each new item before the earlier ones, so links a, b, c
            // appear in the panel as c, b, a.
            moreAppsPanel.addView(view, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The first argument tells PermissionUtils whether this result belongs to the code 10
        // request. The Runnable passed last shows a short toast and finishes the host activity.
        PermissionUtils.onRequestPermissionsResult(
                requestCode == 10,
                grantResults,
                null,
                new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "Did not get the necessary authority", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                });
    }
}
