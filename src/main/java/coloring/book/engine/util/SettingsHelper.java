package coloring.book.engine.util;

import com.smsbackupandroid.lib.Settings;

/** Writes the same preferences that Settings reads (RateUs writes "rated" here and reads it there). */
public class SettingsHelper extends Settings {
}
