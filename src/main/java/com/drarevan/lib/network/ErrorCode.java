package com.drarevan.lib.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.json.JSONObject;

/**
 * An error that the server reports as error_type, with the message it sends along.
 */
public class ErrorCode {

	public String type;
	public String message;

	public ErrorCode(JSONObject json) {
		type = json.optString("error_type");
		message = json.optString("message");
	}

	public void showAlertWithError(Context context) {
		new AlertDialog.Builder(context).setTitle("Error").setMessage(message)
				.setPositiveButton("OK", null).show();
	}

	/**
	 * Shows the error from the activity, and its OK button finishes that activity.
	 */
	public void showAlertWithErrorFromActivityToDismiss(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle("Error").setMessage(message)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).show();
	}

	@Override
	public String toString() {
		return type + ": " + message;
	}
}
