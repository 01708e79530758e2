package com.drarevan.lib.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Reads text from the web or from a raw resource and hands it to a listener.
 */
public class FileUtils {

	private static final String LOG_TAG = "FileUtils";

	public interface LoadFromFileListener {
		void didLoadFileData(String fileData);
	}

	/**
	 * Downloads off the main thread; the listener gets the text on the main thread, or null on
	 * failure.
	 */
	public static void loadFromURL(final String url, final LoadFromFileListener listener) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					return readText(new URL(url).openStream());
				} catch (IOException e) {
					Log.w(LOG_TAG, e.toString());
					return null;
				}
			}

			@Override
			protected void onPostExecute(String fileData) {
				listener.didLoadFileData(fileData);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public static void loadRawFile(Context context, int resId, LoadFromFileListener listener) {
		String fileData = null;
		try {
			fileData = readText(context.getResources().openRawResource(resId));
		} catch (IOException e) {
			Log.w(LOG_TAG, e.toString());
		}
		listener.didLoadFileData(fileData);
	}

	private static String readText(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int bytesRead;
			while ((bytesRead = is.read(buffer)) > 0) {
				bos.write(buffer, 0, bytesRead);
			}
			return bos.toString("UTF-8");
		} finally {
			is.close();
		}
	}
}
