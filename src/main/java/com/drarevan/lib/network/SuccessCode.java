package com.drarevan.lib.network;

import android.app.AlertDialog;
import android.content.Context;

import org.json.JSONObject;

/**
 * A success that the server reports as success_type, with the message it sends along.
 */
public class SuccessCode {

	public String type;
	public String message;

	public SuccessCode(JSONObject json) {
		type = json.optString("success_type");
		message = json.optString("message");
	}

	public void showAlertWithMsg(Context context) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", null).show();
	}

	@Override
	public String toString() {
		return type + ": " + message;
	}
}
