/*
 * Checks whether a server JSON reply carries an "error_type" or "success_type" key and, when it
 * does, builds an ErrorCode or SuccessCode from it. The ErrorCode or SuccessCode can then show an
 * alert and the check is logged. Each method returns whether its key was present. rJObj must not
 * be null.
 */
package com.drarevan.lib.network;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class ResponseCodeParser {

	private static final String LOG_TAG = "ResponseCodeParser";
	
	
	public static boolean checkJSONHasErrorCode(JSONObject rJObj, boolean showAlert, Context context) {
		boolean errorOccurred = false;

		if (rJObj.has("error_type")) {

			errorOccurred = true;

			ErrorCode error = new ErrorCode(rJObj);

			if (showAlert) {
				error.showAlertWithError(context);
			}

			Log.i(LOG_TAG, "A Server ERROR Occurred: " + error.toString());
		}

		return errorOccurred;
	}
	
	/**
	 * Unlike checkJSONHasErrorCode, this always shows the activity-bound alert when an error is
	 * found, and it does not log.
	 */
	public static boolean checkJSONHasErrorCodeWithManualDisplaying(JSONObject rJObj, Activity activity) {
		boolean errorOccurred = false;
		
		if (rJObj.has("error_type")) {
			
			errorOccurred = true;
			ErrorCode error = new ErrorCode(rJObj);
			error.showAlertWithErrorFromActivityToDismiss(activity);
		}
		
		
		return errorOccurred;
	}
	
	public static boolean checkJSONHasSuccessCode(JSONObject rJObj, boolean showAlert, Context context) {
		boolean successOccurred = false;

		if (rJObj.has("success_type")) {

			successOccurred = true;
			SuccessCode sCode = new SuccessCode(rJObj);
			
			if (showAlert) {
				sCode.showAlertWithMsg(context);
			}

			Log.i(LOG_TAG, "A Server SUCCESS CODE Occurred: " + sCode.toString());
		}
		
		
		return successOccurred;

	}

}
