/*
 * Asks the user for an email address in a dialog with one text field and, on OK, posts it as the
 * "email" field through an asynchronous PostRequester tagged "subscribe-email". subscribe must run
 * first: it stores the context and sets PostRequester's base URL, and both sendEmail and
 * handlePostResponse use that stored context. handlePostResponse reports the outcome to the user
 * as a centered long toast reading "Success" or "Error". There is one lazily created instance, so
 * the context is replaced by each subscribe call.
 */
package com.drarevan.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.drarevan.lib.network.InternetConnectedAgent;
import com.drarevan.lib.network.PostRequester;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * A utility that asks the user for an email address and posts it
 * to the subscribe endpoint.
 *
 */
public class EmailSubscriber implements PostRequester.PostResponder{

	
	/**
	 * Lazily created single instance, shared by every caller of getInstance.
	 */
	private static EmailSubscriber instance = null;
	/**
	 * Context from the most recent subscribe call; the connectivity check and the result toast
	 * both use it.
	 */
	private Context context;
	
	   /**
	    * Synchronized so two first calls racing here still create only one instance.
	    */
	   public static synchronized EmailSubscriber getInstance() {
	        if (instance == null) {
	        	instance = new EmailSubscriber();
	        }
	        return instance;
	    }
	   
	   private EmailSubscriber() {
	      
	   }
	   
	
	public void subscribe(Context activity, String APAuthURL) { 
			
            this.context = activity;
            
			// Sets the base URL before the dialog appears; sendEmail later passes only
			// "subscribe-email" to PostRequester.
			PostRequester.setupBaseURL(APAuthURL, false);		
			
		  AlertDialog.Builder alert = new AlertDialog.Builder(context);
		  
		  final EditText input = new EditText(context); 
		  alert.setTitle("Subscribe?");
		  alert.setMessage("Enter your Email!");
		  alert.setView(input);
		  
		  alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		  // The text is read at click time and sent unchecked, so an empty field is posted as an
		  // empty email.
		  Editable value = input.getText();
			  sendEmail(value.toString());
		  
		  }
		  });

		  alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {

		    }
		  });

		  alert.show();
		    
	}
	

     private void sendEmail(String email)
     {
    	 
    		// When this check fails nothing is posted, so handlePostResponse is not called and no
    		// toast appears.
    		if (InternetConnectedAgent.isConnectedToInternetWithNotification(context)) {
				
				ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>(
						1);
				postValues.add(new BasicNameValuePair("email", email));
				
			    // Passing this as the responder routes the result back to handlePostResponse.
			    PostRequester postRequester = new PostRequester("subscribe-email", postValues, true, this, this.getClass().getSimpleName());
	    		postRequester.sendAsyncPOST();
				
			}
    	 
    	 
    	
     }
	

	
	@Override
	public void handlePostResponse(String responseTag, JSONObject response,
			String error) {
		
		// Anything but a non-null response with a null error is reported as "Error".
		String msg = "Error";
		
		if(response != null && error == null) {
			Log.i("TEST", response.toString());
			msg = "Success";
						
		}else{
	
			Log.w(this.getClass().getSimpleName(), error);
		}
		        	
    	Toast custtoast = Toast.makeText(context, msg, Toast.LENGTH_LONG);	     
        custtoast.setGravity(Gravity.CENTER, 0, 0);  
        custtoast.show();	
        
        
	}
	

	
	
	
}
