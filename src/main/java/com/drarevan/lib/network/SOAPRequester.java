/*
 * Sends a SOAP POST each time sendAsyncSOAP is called. The constructor stores the URL, action
 * header, envelope and responder, and each call starts a new background task that reads those
 * fields, so repeated calls send the same request again.
 */
package com.drarevan.lib.network;

import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Posts a SOAP envelope off the main thread and hands the reply body, or null on any failure, to
 * the responder on the main thread.
 */
public class SOAPRequester {

	/** Responder to a SOAP request
	 *
	 */
	public interface SOAPResponder {
		void handleSOAPResponse(String response);
	}

	private static final String LOG_TAG = "SOAPRequester";

	private String url;
	private String soapAction;
	private String envelope;
	private SOAPResponder responderCallback;

	public SOAPRequester(String url, String soapAction, String envelope, SOAPResponder rCallback) {
		this.url = url;
		this.soapAction = soapAction;
		this.envelope = envelope;
		this.responderCallback = rCallback;
	}

	public void sendAsyncSOAP() {
		// The thread pool executor lets this request run alongside other tasks, where the serial
		// default executor would queue it behind them.
		new SOAPAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class SOAPAsync extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				httppost.setHeader("SOAPAction", soapAction);
				httppost.setEntity(new StringEntity(envelope, "text/xml", "utf-8"));

				// BasicResponseHandler returns the body as a string and throws for a status of 300
				// or above, so an error status also lands in the catch and reaches the responder
				// as null.
				return httpclient.execute(httppost, new BasicResponseHandler());
			} catch (Exception e) {
				Log.e(LOG_TAG, "Error: " + e.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (responderCallback != null) {
				responderCallback.handleSOAPResponse(result);
			}
		}
	}
}
