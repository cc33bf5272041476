package vn.tormerex.game.sdk.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Viet tokens of the accounts used on this device, one per line in a file on external storage
 * beside VietTokenManager2's folder; app info is asked with the last of them.
 */
public class VietTokenManager {

	/**
	 * The file sits in VietTokenManager2's folder, so it is shared with whatever else uses that
	 * folder on the device.
	 */
	private static final String FILE_NAME = "viettoken";

	private static File getTokenFile() {
		return new File(VietTokenManager2.folderSystem + "/" + VietTokenManager2.folderMain, FILE_NAME);
	}

	/**
	 * The stored tokens, oldest first; an empty array when there are none.
	 */
	public static synchronized String[] getVietIdToken() {
		List<String> tokens = readTokens();
		return tokens.toArray(new String[tokens.size()]);
	}

	/**
	 * Appends the token unless it is empty or already stored.
	 */
	public static synchronized void saveVietIdToken(String token) {
		if (token == null)
			return;
		token = token.trim();
		// The token is trimmed before the checks because readTokens trims each line. Without that,
		// a padded token would miss the contains check and be stored again.
		if (TextUtils.isStringNull(token))
			return;
		List<String> tokens = readTokens();
		if (tokens.contains(token))
			return;
		tokens.add(token);
		writeTokens(tokens);
	}

	/**
	 * Removes every stored copy of the token.
	 */
	public static synchronized void deleteVietIdToken(String token) {
		if (token == null)
			return;
		token = token.trim();
		List<String> tokens = readTokens();
		boolean removed = false;
		// List.remove takes out one match per call, so it is repeated until no copy is left.
		while (tokens.remove(token))
			removed = true;
		// The file is rewritten only when something was actually removed.
		if (removed)
			writeTokens(tokens);
	}

	private static List<String> readTokens() {
		List<String> tokens = new ArrayList<String>();
		File file = getTokenFile();
		if (!file.isFile())
			return tokens;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				// Blank lines and repeats are skipped, so a doubled or hand-edited file still
				// yields each token once, in first-seen order.
				if (line.length() > 0 && !tokens.contains(line))
					tokens.add(line);
			}
		} catch (Exception e) {
			// On a read error, the tokens read so far are returned as a partial list.
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return tokens;
	}

	private static void writeTokens(List<String> tokens) {
		// When this check fails nothing is written, and the save or delete is lost without any
		// error.
		if (!Utils.isSDCardOK(VietTokenManager2.folderMain))
			return;
		BufferedWriter writer = null;
		try {
			// The false flag truncates the file, so the whole list is rewritten on every change.
			writer = new BufferedWriter(new FileWriter(getTokenFile(), false));
			for (int i = 0; i < tokens.size(); i++) {
				writer.write(tokens.get(i));
				writer.write('\n');
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
