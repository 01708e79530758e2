/*
 * Shows a dialog where the user types a reason for reporting a user or item, then posts that
 * report asynchronously. Package name and app version are read once when the dialog is built. On
 * OK, the captured values, both ids, an always-empty Offense and the typed notes go to the URL in
 * the system property flag.report.url, or a built-in default when it is unset. The response is
 * only logged, and the single lazily created instance holds no state.
 */
package com.drarevan.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.EditText;

import com.drarevan.lib.network.PostRequester;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * An utility for reporting an in app object for something such as
 * being offensive, inappropriate, etc.
 * 
 * This simple API reveals a dialog for the user to type out their reason why they're reporting it
 * 
 * 	FlagReporter.getInstance().reportUserOrItem(activity, user_id, reporter_id);
	
	Simply call the getInstance() function and use it
 *
 */
public class FlagReporter implements PostRequester.PostResponder{


	private static FlagReporter instance = null;
	
	   /**
	    * Synchronized so two first calls racing here still create only one instance.
	    */
	   public static synchronized FlagReporter getInstance() {
	        if (instance == null) {
	        	instance = new FlagReporter();
	        }
	        return instance;
	    }
	   
	   private FlagReporter() {
	      
	   }


 /**
  * User_ID identifies who or what is reported and Reporter_ID who reports it; both go out as
  * decimal strings.
  */
 public void reportUserOrItem(Context context, final int User_ID, final int Reporter_ID) {
  AlertDialog.Builder alert = new AlertDialog.Builder(context);

  final EditText input = new EditText(context); 
  alert.setTitle("Report?");
  alert.setMessage("Would you like to log a report?");
  alert.setView(input);

  final int userID = User_ID;
  final int reporterID = Reporter_ID;
  // Read while the context is at hand, so the click listener needs only the captured strings.
  final String bundleID = context.getPackageName();
  
  String versionNumber;
  
  // If the package lookup fails, "-1.0" is sent as the version and the exception is logged.
  try {
       versionNumber = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;         
  } catch (PackageManager.NameNotFoundException e) {
	   versionNumber = "-1.0";
       Log.w(this.getClass().getSimpleName(), e.toString());        
  }
  
  final String appVersion = versionNumber;
  
  alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
  public void onClick(DialogInterface dialog, int whichButton) {
  // Read at click time; an empty field is still sent as empty Notes.
  String value = input.getText().toString();
  
  ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
  
  params.add(new BasicNameValuePair("BundleID", bundleID));
  params.add(new BasicNameValuePair("AppVersion", appVersion));
  params.add(new BasicNameValuePair("UserID", Integer.toString(userID)));
  params.add(new BasicNameValuePair("ReporterID", Integer.toString(reporterID)));
  // The offense category is always sent empty; only Notes carries the user's text.
  params.add(new BasicNameValuePair("Offense", ""));
  params.add(new BasicNameValuePair("Notes", value));
        
  // FlagReporter.this is needed because a plain this here would be the click listener, which is
  // not a PostResponder.
  PostRequester postRequester = new PostRequester(
          System.getProperty("flag.report.url", "http://203.0.113.10/MUD/Report.php"), params, false, FlagReporter.this,
          getClass().getSimpleName());
  postRequester.sendAsyncPOST();
  }
  });

  alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
  public void onClick(DialogInterface dialog, int whichButton) {
    // Canceled.
	  dialog.cancel();
    }
  });

  alert.show();

 }
 
 
	/**
	 * Only logs the outcome; the user sees no confirmation either way.
	 */
	@Override
	public void handlePostResponse(String responseTag, JSONObject response,
			String error) {
		if(response != null && error == null) {
			Log.i("TEST", response.toString());
		}else{
	
			Log.w(this.getClass().getSimpleName(), error);
		}
	}


}
