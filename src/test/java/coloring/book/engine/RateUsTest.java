/*
 * Checks of RateUs, which counts screen openings in the int setting rate_condition and keeps a
 * rated flag. Once the counter reaches its threshold, a like-our-app dialog appears. Yes leads to
 * a rate dialog that opens the store, No leads to a feedback dialog that composes mail, and Later
 * or Close reset the counter. Tests write the same settings directly to set up each case and read
 * them back to check the result.
 */
package coloring.book.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import coloring.book.engine.util.RateUs;
import coloring.book.engine.util.SettingsHelper;

import com.bramerel.editor.games.cute.dolls.coloring.R;
import com.smsbackupandroid.lib.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Rate-us prompt, rate and feedback dialogs, and the exit dialogs of the back key. */
public class RateUsTest extends AppTest {

    private int counter() {
        // Both helpers read through Settings with defaults 0 and false, so an unset key reads like
        // a fresh install.
        return Settings.getInt(activity, "rate_condition", 0);
    }

    private boolean rated() {
        return Settings.getBoolean(activity, "rated", false);
    }

    /** Shows the "like our app" prompt (counter at its threshold) and clicks one of its buttons. */
    private Dialog prompt(int button) {
        // With the counter at 4, the next call crosses the threshold, just as the fifth call does
        // in fifthCreateScreenAsksLikeOurApp.
        Settings.setInt(activity, "rate_condition", 4);
        RateUs.showLikeOurAppDialog(activity);
        Dialog like = ShadowDialog.getLatestDialog();
        like.findViewById(button).performClick();
        assertFalse(like.isShowing());
        // The latest dialog after the click is the follow-up rate or feedback dialog, not the
        // prompt.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void fifthCreateScreenAsksLikeOurApp() {
        // The first four calls only raise the counter from 1 to 4 and show no dialog.
        for (int i = 1; i <= 4; i++) {
            RateUs.showLikeOurAppDialog(activity);
            assertEquals(i, counter());
        }
        assertNull(ShadowDialog.getLatestDialog());
        // Opening the create screen makes the fifth call, which shows the prompt.
        open("create_coloring", "sd/shapes/1.png");
        Dialog like = ShadowDialog.getLatestDialog();
        assertTrue(like.isShowing());
        assertEquals("Do you love using Cute Dolls Coloring?", text(like, R.id.tvSubTitle));
    }

    @Test
    public void yesRateOpensStoreAndNeverAsksAgain() {
        Dialog rate = prompt(R.id.btnRateUsYes);
        rate.findViewById(R.id.btnRateUsYes).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), store.getDataString());
        // Opening the store sets rated.
        assertTrue(rated());
        RateUs.showLikeOurAppDialog(activity);
        // Once rated, the prompt is not shown again, so the latest dialog is still the rate
        // dialog.
        assertSame(rate, ShadowDialog.getLatestDialog());
        // With no app for the store link the user is told so, and the dialog closes.
        Settings.setBoolean(activity, "rated", false);
        // Makes the store launch fail because no activity resolves it.
        shadowOf(activity.getApplication()).checkActivities(true);
        rate = prompt(R.id.btnRateUsYes);
        rate.findViewById(R.id.btnRateUsYes).performClick();
        assertEquals("Couldn't find an app to open the store", ShadowToast.getTextOfLatestToast());
        assertFalse(rate.isShowing());
    }

    @Test
    public void laterAndCloseResetTheCounter() {
        // Later on the rate dialog puts the counter back to 0 and leaves rated false.
        prompt(R.id.btnRateUsYes).findViewById(R.id.btnRateUsLater).performClick();
        assertEquals(0, counter());
        assertFalse(rated());
        Settings.setInt(activity, "rate_condition", 4);
        RateUs.showLikeOurAppDialog(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();
        assertEquals(0, counter());
        assertFalse(rated());
    }

    @Test
    public void noSendsFeedbackByMailOrSaysNoMailApp() throws Exception {
        Dialog feedback = prompt(R.id.btnRateUsNo);
        // With no mail app registered, Yes on the feedback dialog shows a toast and still sets
        // rated.
        feedback.findViewById(R.id.btnRateUsYes).performClick();
        assertEquals("Couldn't find an email app and account", ShadowToast.getTextOfLatestToast());
        assertTrue(rated());

        // Registers an activity whose filter takes ACTION_SENDTO with a mailto scheme, so the mail
        // intent now resolves.
        ComponentName mail = new ComponentName("org.mail", "org.mail.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail, filter);
        RateUs.showFeedbackDialog(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRateUsYes).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The mail intent goes out wrapped in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        assertEquals("Coloring Book Team <feedback@example.com>", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Only the toast from the first attempt was ever shown; the successful send adds none.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void showRateAndRateConditionRules() {
        // At counter 0 there is no prompt, and 3 is still below the threshold; one
        // updateRateCondition takes the counter to 4 and showRate turns true.
        assertFalse(RateUs.showRate(activity));
        Settings.setInt(activity, "rate_condition", 3);
        assertFalse(RateUs.showRate(activity));
        RateUs.updateRateCondition(activity);
        assertTrue(RateUs.showRate(activity));
        assertFalse(RateUs.showRate(activity, 5));
        assertTrue(RateUs.isRateCondition(activity, 0));
        // SettingsHelper writes the same rated key, and once it is set showRate is false for both
        // calls tried, while isRateCondition still answers from the counter.
        SettingsHelper.setBoolean(activity, "rated", true);
        assertFalse(RateUs.showRate(activity));
        assertFalse(RateUs.showRate(activity, 0));
        assertTrue(RateUs.isRateCondition(activity, 4));
        // After the reset the counter no longer meets even threshold 1.
        RateUs.resetRateCondition(activity);
        assertFalse(RateUs.isRateCondition(activity, 1));
    }
}
