package com.drarevan.lib.network;

import org.json.JSONObject;

/**
 * Turns responder callbacks into one success and one failure Command; both commands must be
 * non-null because each handler calls one without checking.
 */
public class BaseClient
	implements PostRequester.PostResponder, SOAPRequester.SOAPResponder {
	
	/**
	 * Interface that handles the response being successful or not
	 */
	public interface Command {
		/**
		 * Called with the result of the service call
		 * @param result Either the passed JSONObject or String depending on which service was called
		 */
		public abstract void execute(Object result);
	}
	
	protected Command successCommand;
	protected Command failCommand;
	
	/**
	 * Constructor for the client
	 * @param sCommand the command for the successful case
	 * @param fCommand the command for the failed case
	 */
	public BaseClient(Command sCommand, Command fCommand) {
		successCommand = sCommand;
		failCommand = fCommand;
	}
	
	/* (non-Javadoc)
	 * @see com.drarevan.lib.network.PostRequester.PostResponder#handlePostResponse(java.lang.String, org.json.JSONObject, java.lang.String)
	 */
	@Override
	public void handlePostResponse(String responseTag, JSONObject result, String errorMsg) {
		// A null result or any error message counts as failure; on failure the error message,
		// possibly null, goes to failCommand, never the JSON.
		if (result == null || errorMsg != null) {
			failCommand.execute(errorMsg);
		} else {
			successCommand.execute(result);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.drarevan.lib.network.SOAPRequester.SOAPResponder#handleSOAPResponse(java.lang.String)
	 */
	@Override
	public void handleSOAPResponse(String response) {
		// A SOAP response has no separate error channel, so only a null string counts as failure.
		if (response == null) {
			failCommand.execute("No Response");
		} else {
			successCommand.execute(response);
		}
	}

}
