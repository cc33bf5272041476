/*
 * Saves a user's token and email as Base64 text in two separate files inside a per-user folder
 * under external storage, then reads each file back to log its length. Every failure is caught and
 * printed, so callers get no signal when a save did not happen.
 */
package vn.tormerex.game.sdk.utils;

import android.os.Environment;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class VietTokenManager2 {

	/**
	 * Resolved once, when the class loads.
	 */
	public static String folderSystem = Environment.getExternalStorageDirectory().toString();
	public static String folderMain = "Acme.GameAccount";
	public static String fileNameToken = "dG9rZW4uc29oYQ==";
	public static String fileNameEmail = "YWNjb3VudC5zb2hh";
	

	public static String getFolderNameUserId(String userId) {
		return folderSystem + "/" + folderMain + "/" + userId;
	}

	public static void vSaveUser(String userId, String userToken, String userEmail) {
		// The two writes are independent, so if one fails the other still runs.
		vSaveUserInfo(userId, true, userToken);
		vSaveUserInfo(userId, false, userEmail);
	}

	private static void vSaveUserInfo(String userId, boolean isToken, String message) {

		try {
			// Nothing is written unless Utils.isSDCardOK accepts the user's folder path relative
			// to external storage.
			if (Utils.isSDCardOK(folderMain + "/" + userId)) {
				String mFileName = fileNameToken;
				if(!isToken)
					mFileName = fileNameEmail;
				File f1 = new File(getFolderNameUserId(userId), mFileName);
				// Deleting and recreating leaves an empty file, so the append-mode writer below
				// replaces the old content rather than extending it.
				if (f1.exists()) {
					f1.delete();
				}

				f1.createNewFile();

				FileWriter fileWriter = new FileWriter(f1, true);
				BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
				try {
					// Base64.DEFAULT breaks long output into lines, and trim drops only the
					// trailing newline. A null message throws here and ends in the catch below.
					bufferedWriter.write(Base64.encodeToString(message.getBytes(), Base64.DEFAULT).trim());
				} finally {
					bufferedWriter.close();
				}

				Logger.e("file content length = " + readFile(new File(getFolderNameUserId(userId), mFileName)).length());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String readFile(File file) {

		try {
			StringBuilder text = new StringBuilder();

			BufferedReader br = new BufferedReader(new FileReader(file));
			String line;

			// Every line, the last one included, gets a '\n', so the logged length exceeds the
			// written text by the number of lines. Any failure returns "".
			while ((line = br.readLine()) != null) {
				text.append(line);
				text.append('\n');
			}
			br.close();

			return text.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
