/*
 * Sends a form-encoded HTTP POST on a background thread and hands the parsed JSON result back to a
 * PostResponder. setupBaseURL must be called first, because it fills the static baseURL and debug
 * flag that every instance shares. The constructors then fix the target URL, the parameters and
 * the callback. sendAsyncPOST starts a POSTAsync task. Its doInBackground does the request and
 * parsing and leaves any failure text in the instance's errorMsg field. onPostExecute then passes
 * the tag, the result and that text to the responder.
 */
package com.drarevan.lib.network;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * You must use PostRequester.setupBaseURL() before calling any other functions
 *
 */
public class PostRequester {

	/** Responder to a post request
	 *
	 */
	public interface PostResponder 	{
		/**
		 * result is null when the request or parsing threw, and errorMsg then holds the exception
		 * text; on success errorMsg is null.
		 */
		void handlePostResponse(String responseTag, JSONObject result, String errorMsg);
	}

	private static final String LOG_TAG = "PostRequester";
	
	/**
	 * Shared by every instance and set only by setupBaseURL, so a later setupBaseURL call changes
	 * the URL of requests built after it.
	 */
	private static String baseURL;
	
	private static boolean isInDebugMode;

	private PostResponder responderCallback;
	private String responseTag;

	private ArrayList<NameValuePair> dictToSend;


	private String url;
	/**
	 * Written on the worker thread in doInBackground and read by onPostExecute, which AsyncTask
	 * runs after doInBackground returns.
	 */
	private String errorMsg;
	

	public PostRequester(String newUrl, boolean useBaseURL, PostResponder rCallback, String rTag) {
		
		// When setupBaseURL was never called, the constructor only logs and returns, so url,
		// dictToSend and the callback stay null.
		if (PostRequester.baseURL == null) {
			Log.e(LOG_TAG, "Must init class with PostRequester.setupBaseURL");
			return;
		} 
			
		// For newUrl "login", url becomes baseURL followed by "scripts/login.php", so baseURL
		// needs its own trailing separator.
		if (useBaseURL) {
			StringBuilder	sb	= new StringBuilder();
			sb.append(baseURL);
			sb.append( "scripts/");
			sb.append(newUrl);
			sb.append(".php");

			url	= sb.toString();
		} else {
			url = newUrl;
		}
			
		// An empty list sends a POST with an empty form body.
		dictToSend = new ArrayList<NameValuePair>(0);
		responderCallback = rCallback;
		responseTag = rTag;
	}

	public PostRequester(String newUrl, ArrayList<NameValuePair> dToSend, boolean useBaseURL, PostResponder rCallback, String rTag) {
		
		if (PostRequester.baseURL == null) {
			Log.e(LOG_TAG, "Must init class with PostRequester.setupBaseURL");
			return;
		} 
			
		if (useBaseURL) {
			StringBuilder	sb	= new StringBuilder();
			sb.append(baseURL);
			sb.append( "scripts/");
			sb.append(newUrl);
			sb.append(".php");

			url	= sb.toString();
		} else {
			url = newUrl;
		}
		
		dictToSend = dToSend;
		responderCallback = rCallback;
		responseTag = rTag;
	}
	
	public static void setupBaseURL(String baseURL, boolean isInDebugMode) {
		PostRequester.baseURL = baseURL;
		PostRequester.isInDebugMode = isInDebugMode;
	}
	
	@SuppressLint("NewApi") // This takes care of our one API level check that lint gives 
	public void sendAsyncPOST() {
		POSTAsync obj = new POSTAsync();
		// The thread-pool executor lets several requests run in parallel, and dictToSend arrives
		// as params[0].
		obj.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dictToSend, null, null);
	}

	private class POSTAsync extends AsyncTask<ArrayList<NameValuePair>, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(ArrayList<NameValuePair>... params) {

			JSONObject jsonObj = null;

			try { 

				errorMsg = null;

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = null;

				httppost = new HttpPost(url);
				// UrlEncodedFormEntity turns the name/value pairs into an
				// application/x-www-form-urlencoded body.
				httppost.setEntity(new UrlEncodedFormEntity(params[0]));

				if (isInDebugMode) {
					Log.i(LOG_TAG, "Params: " + params[0].toString());
				}

				// Create a response handler
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				// Execute HTTP Post Request
				String responseBody = null;
				// BasicResponseHandler throws for status codes of 300 and above, so error statuses
				// reach the catch block below.
				responseBody = httpclient.execute(httppost, responseHandler);

				if (isInDebugMode) {
					Log.i(LOG_TAG, "Response: " + responseBody);
				}

				// Wrapper used when the response is not a JSON object
				JSONObject responseJSON = new JSONObject();

				// using new JSONTokener to parse response
				Object json = new JSONTokener(responseBody).nextValue();

				// A top-level array is wrapped under the key "array", a JSON object is used as is,
				// and any other value (a string, number or boolean) yields an empty object.
				if (json instanceof JSONArray) {
					responseJSON.put("array", json);
					jsonObj = responseJSON;
				}

				else if (json instanceof JSONObject) {

					jsonObj = (JSONObject) json;
				}

				else {

					jsonObj = responseJSON;
				}

			} catch (Exception e) {
				// Any exception leaves jsonObj null, which BaseClient-style responders treat as
				// failure.
				errorMsg = e.toString();
				Log.e(LOG_TAG, "Error: " + " " + errorMsg);

			}

			return jsonObj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			// Having no responder is allowed: the result is then dropped.
			if (responderCallback == null) {
				return;
			}

			responderCallback.handlePostResponse(responseTag, result, errorMsg);
		}
	}

}
