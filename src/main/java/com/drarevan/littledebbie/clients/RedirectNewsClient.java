/*
 * Asks the app's server for a news page address with a parameterless POST. It hands the "website"
 * string from the JSON reply to the success command. Transport errors and server error codes go to
 * the fail command.
 */
package com.drarevan.littledebbie.clients;

import com.drarevan.lib.network.BaseClient;
import com.drarevan.lib.network.PostRequester;
import com.drarevan.lib.network.ResponseCodeParser;
import com.drarevan.littledebbie.MyApp;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RedirectNewsClient extends BaseClient {

    public RedirectNewsClient(Command sCommand, Command fCommand) {

        super(sCommand, fCommand);
    }

    public void redirectNews() {

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // The reply comes back through handlePostResponse on this client.
        PostRequester pRequest = new PostRequester("news-redirect", params, true, this, this.getClass().getSimpleName());
        pRequest.sendAsyncPOST();
    }

    @Override
    public void handlePostResponse(String responseTag, JSONObject result, String errorMsg) {

        if (result != null && errorMsg == null) {

            // The website is read only when the parser finds no error code in the body.
            if (!ResponseCodeParser.checkJSONHasErrorCode(result, false, MyApp.getInstance().getCurrentActivity())) {

                try {
                    // If "website" is absent, getString throws, the trace is printed and neither
                    // command runs.
                    successCommand.execute(result.getString("website"));
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            else {

                // The fail message carries the whole JSON body.
                failCommand.execute("Error Code on Server" + result.toString());
            }
        }

        else {
            // Reached when result is null or an error message exists; errorMsg may itself be null
            // here.
            failCommand.execute(errorMsg);
        }
    }
}
