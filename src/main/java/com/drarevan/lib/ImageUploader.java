/*
 * Names a chat image after the current time in seconds and the user id, hands the full image and a
 * 400 by 400 copy to ImageLoader under chat_images, then posts the full image to the server script
 * in the background. The upload runs as an AsyncTask that encodes the bitmap as JPEG, stages the
 * bytes in a cache file and streams them as one multipart part whose filename carries the JSON
 * metadata. It reads ImageLoader.basePath and ImageLoader.activeContext, so both must be set
 * before an upload starts.
 */
package com.drarevan.lib;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploader {

	public static final String MAIN_DIRECTORY = "chat_images";
	private static ImageUploader instance = null;

	private ImageUploader() {
		// Exists to not allow other classes to access our constructor
	}

	/**
	 * Lazily creates the single instance; synchronized so that concurrent first calls cannot build
	 * two.
	 */
	public static synchronized ImageUploader getInstance() {
		if (instance == null) {
			instance = new ImageUploader();
		}
		return instance;
	}

	public String saveImageToServer(Bitmap baseImage, int user_id)
			throws JSONException {
		// A seconds value of 1000 and user 42 give 1000_42.jpg, so the path returned is
		// chat_images/1000_42.jpg.
		String imageName = Long.toString(System.currentTimeMillis() / 1000) + "_"
				+ Integer.toString(user_id) + ".jpg";

		JSONObject userDataDictionary = new JSONObject();
		userDataDictionary.put("user_id", Integer.toString(user_id));
		userDataDictionary.put("ImageName", imageName);
		userDataDictionary.put("ImageDirectory", MAIN_DIRECTORY);

		String relativePath = MAIN_DIRECTORY + File.separator + imageName;
		ImageLoader.getInstance().saveImage(baseImage, relativePath);

		// Scaling ignores the aspect ratio and uses no filtering, so every thumbnail is exactly
		// 400 by 400.
		Bitmap thumb = Bitmap.createScaledBitmap(baseImage, 400, 400, false);
		// Turns chat_images/1000_42.jpg into chat_images/1000_42_Thumb.jpg.
		String thumbPath = relativePath.replace(".jpg", "_Thumb.jpg");
		ImageLoader.getInstance().saveImage(thumb, thumbPath);

		// The upload is only started here; the relative path comes back before it finishes.
		saveImageToServer(baseImage, userDataDictionary);

		return relativePath;
	}

	public void saveImageToServer(Bitmap baseImage, JSONObject userDataDictionary)
			throws JSONException {
		// The two null parameters are never read by doInBackground.
		new UploadImage(baseImage, userDataDictionary).execute((Void) null,
				(Void) null);
	}

	public class UploadImage extends AsyncTask<Void, Void, String> {

		private Bitmap baseImage;
		private JSONObject userDataDictionary;

		public UploadImage(Bitmap baseImage, JSONObject userDataDictionary) {
			this.baseImage = baseImage;
			this.userDataDictionary = userDataDictionary;
		}

		@Override
		protected String doInBackground(Void... params) {
			String urlServer = ImageLoader.basePath + "image-saver.php";
			String lineEnd = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****";
			int bytesRead, bytesAvailable, bufferSize;

			int maxBufferSize = 1024 * 1024;
			try {
				File f = new File(ImageLoader.activeContext.getCacheDir(),
						"TEMP" + Long.toString(System.currentTimeMillis() / 1000));
				f.createNewFile();

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				baseImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				byte[] bitmapdata = bos.toByteArray();

				// write the bytes in file
				FileOutputStream fos = new FileOutputStream(f);
				fos.write(bitmapdata);
				FileInputStream fileInputStream = new FileInputStream(f);

				URL url = new URL(urlServer);
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + boundary);

				DataOutputStream outputStream = new DataOutputStream(
						connection.getOutputStream());
				// Writes the part opening: --*****, then a header naming the field userfile whose
				// filename is the JSON text of user_id, ImageName and ImageDirectory, then a blank
				// line before the raw bytes.
				outputStream.writeBytes(twoHyphens + boundary + lineEnd);
				outputStream
						.writeBytes("Content-Disposition: form-data; name=\"userfile\";filename=\""
								+ userDataDictionary.toString() + "\"" + lineEnd);
				outputStream.writeBytes(lineEnd);

				// Reads the staged file in chunks of at most 1 MiB.
				bytesAvailable = fileInputStream.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				byte[] buffer = new byte[bufferSize];

				bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				while (bytesRead > 0) {
					outputStream.write(buffer, 0, bufferSize);
					bytesAvailable = fileInputStream.available();
					bufferSize = Math.min(bytesAvailable, maxBufferSize);
					bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				}

				// Ends the body with the closing boundary --*****--.
				outputStream.writeBytes(lineEnd);
				outputStream.writeBytes(twoHyphens + boundary + twoHyphens
						+ lineEnd);

				// Asking for the response message sends the request and waits for the server's
				// status line; the message is only logged.
				String serverResponseMessage = connection.getResponseMessage();
				Log.d("UPLOADER", serverResponseMessage);

				fileInputStream.close();
				outputStream.flush();
				outputStream.close();
				fos.flush();
				fos.close();
			} catch (Exception e) {
				// Our failsafe handler
			}

			// The same constant is returned whether or not the upload got through, and nothing in
			// this class reads it.
			return "YAY";
		}
	}
}
