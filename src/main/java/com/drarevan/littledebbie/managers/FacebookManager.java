/*
 * Posts a message with a picture to a fixed Graph API photos path through the Facebook SDK,
 * opening a session or asking for publish permission first when needed. postToFacebook re-enters
 * itself: with no open session it opens one, and the status callback calls postToFacebook again
 * once the session reaches OPENED, or OPENED_TOKEN_UPDATED while a permission request is pending;
 * an open session without publish_actions triggers a permission request and sets the pending flag;
 * an open session with it sends the request as an async task. Success shows a toast and notifies
 * the listener. The single shared instance holds the flag and listener.
 */
package com.drarevan.littledebbie.managers;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {
    private final static String LOG_TAG = "FacebookManager";
    /**
     * Permissions the post needs; checked against the session's granted list before every post.
     */
    private final List<String> PERMISSIONS = Arrays.asList("publish_actions");
    /**
     * Notified only after a post completes with no error.
     */
    public FacebookManagerListener listener;
    /**
     * Set when publish permission is requested; the status callback clears it on
     * OPENED_TOKEN_UPDATED and re-posts.
     */
    private boolean pendingPublishReauthorization = false;

    public interface FacebookManagerListener {
        public void didPostSuccess();
    }

    /**
     * The holder class creates INSTANCE on the first getInstance call, and class initialization
     * makes that creation happen once.
     */
    private static class SingletonHelper {
        private final static FacebookManager INSTANCE = new FacebookManager();
    }

    public static FacebookManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    public void postToFacebook(final Activity activity, final String message, final byte[] picture) {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            List<String> permissions = session.getPermissions();
            // For example, a session granted only public_profile lacks publish_actions and goes
            // down the permission-request path.
            if (!isSubsetOf(PERMISSIONS, permissions)) {
                Log.i(LOG_TAG, "Getting new permissions");
                pendingPublishReauthorization = true;
                Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity, PERMISSIONS);
                // This only requests permission; the post itself is sent later from the status
                // callback.
                session.requestNewPublishPermissions(newPermissionsRequest);
            } else {
                Bundle postParams = new Bundle();
                postParams.putString("message", message);
                // The same text is sent as both message and title.
                postParams.putString("title", message);
                postParams.putByteArray("picture", picture);

                Request.Callback callback = new Request.Callback() {
                    public void onCompleted(Response response) {
                        Log.i(LOG_TAG, "Postcallack: " + response.toString());
                        // A missing graph object leaves graphResponse and postId null; postId is
                        // only logged.
                        JSONObject graphResponse = null;
                        if (response.getGraphObject() != null) {
                            graphResponse = response.getGraphObject().getInnerJSONObject();
                        } else {
                            Log.e(LOG_TAG, "nullresponse");
                        }
                        String postId = null;
                        try {
                            if (graphResponse != null) {
                                postId = graphResponse.getString("id");
                                Log.i(LOG_TAG, "Post ID " + postId);
                            }
                        } catch (JSONException e) {
                            Log.e(LOG_TAG, "JSON error " + e.getMessage());
                        }
                        // Success is decided by the error alone, so a response with neither error
                        // nor graph object still counts as success.
                        FacebookRequestError error = response.getError();
                        if (error != null) {
                            Toast.makeText(activity.getBaseContext(), error.getErrorMessage().toString(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity.getBaseContext(), "Facebook Share Success", Toast.LENGTH_SHORT).show();
                            if (listener != null) {
                                listener.didPostSuccess();
                            }
                        }
                    }
                };

                // The request sends the bundle as a POST to this fixed graph path using the
                // current session.
                Request request = new Request(session, "129882169762/photos", postParams, HttpMethod.POST, callback);
                RequestAsyncTask task = new RequestAsyncTask(request);
                // The callback above runs once this task completes.
                task.execute();
            }
        } else {
            // The true argument allows the login UI to be shown when no session can be opened
            // silently.
            Session.openActiveSession(activity, true, new Session.StatusCallback() {

                // callback when session changes state
                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    Log.i(LOG_TAG, "state changed " + state.toString());
                    // The pending-permission case is checked first; OPENED_TOKEN_UPDATED without
                    // the flag, and any state other than OPENED, does nothing.
                    if ((pendingPublishReauthorization &&
                            state.equals(SessionState.OPENED_TOKEN_UPDATED))) {
                        pendingPublishReauthorization = false;
                        // The re-entry re-checks session state and permissions from the top before
                        // posting.
                        postToFacebook(activity, message, picture);
                    } else if (state.equals(SessionState.OPENED)) {
                        postToFacebook(activity, message, picture);
                    }

                }
            });
        }
    }

    /**
     * Returns true when every element of subset appears in superset; an empty subset yields true.
     */
    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }
}
