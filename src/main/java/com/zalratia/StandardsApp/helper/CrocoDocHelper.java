package com.zalratia.StandardsApp.helper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class CrocoDocHelper {

	private final static boolean DEBUG = false;
	private final static String TAG = "CrocoDocHelper";
	
	// CrocoDoc API Key
	private static final String CROCODOC_TOKEN = "YOUR_CROCODOC_API_TOKEN";

	private static final String CREATE_SESSION_URL   = "https://crocodoc.com/api/v2/session/create";
	private static final String VIEW_DOC_URL         = "https://crocodoc.com/view/";
	private static final String SESSION_MSG_FAILURE  = "Could not retrieve doc, please try again later.";
	
	public interface CrocoDocHelperSessionResponseHandler {
		public void onSuccess(String session);
		public void onFailure(String errorMessage);
	}
	

	/**
	 * Posts the token and document uuid. The handler gets either the session string from the JSON
	 * reply or an error message, never both.
	 */
	public static void createSession(String resUUID, final CrocoDocHelperSessionResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("token", CROCODOC_TOKEN);
		params.put("uuid",  resUUID);	
		
		// do the http post to create a viewing session for the document
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(CREATE_SESSION_URL, params, new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(String response) {
		    	try {
					JSONObject json   = new JSONObject(response);
					String     result = json.getString("session");
					responseHandler.onSuccess(result);
		    	} catch (JSONException e) {
		    		// A reply that is not JSON or has no "session" key is reported with this fixed
		    		// message instead of the body.
		    		responseHandler.onFailure(SESSION_MSG_FAILURE);
		    	}
		    }
		    
		    @Override
				public void onFailure(Throwable e, String response) {
		    	// The raw response body is passed on as the error message; with no body (a network
		    	// failure) the fixed message is used instead.
		    	responseHandler.onFailure(response != null ? response : SESSION_MSG_FAILURE);
		    }
		});
	}
	
	/**
	 * The session is appended without encoding, so it must already be safe to put in a URL.
	 */
	public static String getViewDocUrl(String session) {
		return VIEW_DOC_URL + session;
	}
}
