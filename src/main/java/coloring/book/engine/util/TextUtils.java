/*
 * Reads a whole text file into one string, returning an empty string when the file is missing or
 * reading fails.
 */
package coloring.book.engine.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class TextUtils {
	public static String readTextFromFile(File file) {
		if (!file.exists()) {
			return "";
		}
		String s = "";
		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				// readLine strips each line ending, so lines are rejoined with \n and any
				// non-empty result ends in a newline.
				sb.append(line + "\n");
			}
			sb.trimToSize();
			s = sb.toString();
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return s;
	}
}
