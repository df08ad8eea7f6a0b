/*
 * Backs a demo-request form. getSchoolsForZip fetches schools for a zip code as JSON,
 * getFormMarkupFromSchoolList turns that result into HTML option elements for a school picker, and
 * submitRequest checks the form fields and posts them. Both network methods first check
 * connectivity and only show the offline alert when there is none, and their callbacks are not
 * invoked in that case. Results arrive asynchronously through the two handler interfaces, and
 * submitRequest also shows its own progress, error and result dialogs on the given Activity.
 */
package com.zalratia.StandardsApp.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalratia.StandardsApp.model.School;
import com.zalratia.StandardsApp.model.SchoolsForZip;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class ContactHelper {

	public interface StatesResponseHandler {
		/**
		 * success is false, with a null result, on any HTTP failure or on a body that cannot be
		 * parsed.
		 */
		public void onStatesReceived(boolean success, SchoolsForZip schoolsForZip);
	}
	public interface ContactHelperHandler {
		/**
		 * Called only after a POST completes, with true on success; validation errors and offline
		 * mode never reach it.
		 */
		public void onSubmissionComplete(boolean success);
	}

	private static final boolean DEBUG = false;
	private static final String TAG     = ContactHelper.class.getSimpleName();
	private static final String SUBMIT_URL = "https://www.examplesoft.example/demo-request";
	private static final String GET_SCHOOLS_BY_ZIP_URL = "https://www.examplesoft.example/schools_for_zip/%s.json";

	private static final String SUBMIT_MSG_TITLE   = "Free Demo Request";
	private static final String SUBMIT_MSG_SUCCESS = "Thanks for requesting a Examplesoft demonstration!  We'll be in touch shortly.";
	private static final String SUBMIT_MSG_FAILURE = "Oops! There was a problem with your submission. Please try again later.";

	// passed-in zip code async http get returns a states object and a response flag
	public static void getSchoolsForZip(String zip, final Activity activity, final StatesResponseHandler statesHandler) {

		if (NetworkHelper.isOffline(activity)) {
			NetworkHelper.displayOfflineAlert(activity);
		}
		else {
			// The one-element array lets the anonymous handler store the parsed result in a final
			// local.
			final SchoolsForZip[] schoolsForZip = new SchoolsForZip[1];

			// client
			AsyncHttpClient client = new AsyncHttpClient();

			// GET request
			String url = String.format(GET_SCHOOLS_BY_ZIP_URL, zip);
			// The zip is put into the URL as given, e.g. zip 10001 gives a path ending in
			// schools_for_zip/10001.json.
			client.get(url, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String body) {
					Gson gson = new Gson();
					try {
						schoolsForZip[0] = gson.fromJson(body, new TypeToken<SchoolsForZip>() {}.getType());
					}
					catch(java.lang.IllegalStateException|JsonSyntaxException e) {
						// A body that is not a SchoolsForZip JSON object reports failure instead
						// of throwing out of the callback.
						statesHandler.onStatesReceived(false, null);
						return;
					}
					statesHandler.onStatesReceived(true, schoolsForZip[0]);
				}

				@Override
				public void onFailure(Throwable e, String body) {
					statesHandler.onStatesReceived(false, null);
				}
			});
		}
	}

	/**
	 * schoolsForZip must not be null. The empty-valued prompt option is always emitted first, and
	 * each non-empty list becomes its own optgroup, with matching schools before nearby ones.
	 */
	public static String getFormMarkupFromSchoolList(SchoolsForZip schoolsForZip) {

		StringBuilder schoolsHTML = new StringBuilder();

		schoolsHTML.append("<option value=\"\">-- select your school --</option>");

		if (schoolsForZip.schools != null && schoolsForZip.schools.size() > 0) {
			schoolsHTML.append("<optgroup label=\"Matching Schools\">");
			for (School school : schoolsForZip.schools) {
				// The id becomes the value and the HTML-encoded name becomes the label;
				// String.valueOf turns a null name into the text "null".
				schoolsHTML.append(String.format("<option value=\"%d\">%s</option>", school.id, TextUtils.htmlEncode(String.valueOf(school.school_name))));
			}
			schoolsHTML.append("</optgroup>");
		}

		if (schoolsForZip.nearby_schools != null && schoolsForZip.nearby_schools.size() > 0) {
			schoolsHTML.append("<optgroup label=\"Nearby Schools\">");
			for (School school : schoolsForZip.nearby_schools) {
				schoolsHTML.append(String.format("<option value=\"%d\">%s</option>", school.id, TextUtils.htmlEncode(String.valueOf(school.school_name))));
			}
			schoolsHTML.append("</optgroup>");
		}

		// need to escape single quotes for school names that contain them
		String result = schoolsHTML.toString().replace("\'", "\\'");

		// Every apostrophe left after encoding is prefixed with a backslash, so the markup can sit
		// inside a single-quoted string literal.
		return result;
	}

	/**
	 * When there is no network it only shows the offline alert. Otherwise it either shows one
	 * alert listing every validation problem and stops, or it adds the app, source and event
	 * fields to params, which it changes in place, and posts them while a Submitting dialog is
	 * shown.
	 */
	public static void submitRequest(HashMap<String, String> params, final Activity activity, final ContactHelperHandler callback) throws UnsupportedEncodingException {

		if (NetworkHelper.isOffline(activity)) {
			NetworkHelper.displayOfflineAlert(activity);
		}
		else {

			// validate fields:
			// Role if teacher, require Email; else require Phone
			// Phone at least 10 digits
			// Zip & School required

			boolean phoneMissing = false;
			boolean emailMissing = false;
			boolean roleMissing = false;
			boolean zipMissing = false;
			boolean schoolMissing = false;

			String role = params.get("role");
			String zip  = params.get("zip");
			String school = params.get("school");

			// validate fields:
			// Role if teacher, require Email; else require Phone, zip and school always required
			if (role != null && role.length() > 1) {
				// Roles are compared case-insensitively, so "Teacher" also requires an email,
				// while any other role requires a phone.
				if (role.equalsIgnoreCase("teacher")) {
					// validate email
					String email = params.get("email");
					// An email passes with at least four characters and an @ anywhere, e.g. "a@bc"
					// passes but "a@b" does not.
					if (email == null || email.length() < 4 || ! email.contains("@")) {
						emailMissing = true;
					}
				}
				else {
					// validate phone
					String phone = params.get("phone");
					// The length counts every character, so "555-123-45" (10 characters) passes.
					if (phone == null || phone.length() < 10) {
						phoneMissing = true;
					}
				}
			}
			else {
				// A null role, or one shorter than two characters, is reported as missing, and the
				// phone is still checked as for non-teachers.
				roleMissing = true;
				// validate phone
				String phone = params.get("phone");
				if (phone == null || phone.length() < 10) {
					phoneMissing = true;
				}
			}
			if (zip == null || zip.length() == 0) {
				zipMissing = true;
			}
			if (school == null || school.length() == 0) {
				schoolMissing = true;
			}

			// Messages are joined with newlines. For example, no role, phone "123" and an empty
			// zip give three lines: the Role, Phone Number and Zip Code prompts.
			String alertMsg = "";

			if (roleMissing) {
				alertMsg += "Please select a Role";
			}
			if (emailMissing) {
				if (alertMsg.length() > 0) {
					alertMsg += "\n";
				}
				alertMsg += "Please enter an Email Address";
			}
			if (phoneMissing) {
				if (alertMsg.length() > 0) {
					alertMsg += "\n";
				}
				alertMsg += "Please enter a Phone Number";
			}
			// Zip and school share one else-if, so a missing zip hides the school message and at
			// most one of the two is shown.
			if (zipMissing) {
				if (alertMsg.length() > 0) {
					alertMsg += "\n";
				}
				alertMsg += "Please enter a Zip Code.";
			}
			else if (schoolMissing) {
				if (alertMsg.length() > 0) {
					alertMsg += "\n";
				}
				alertMsg += "Please enter a School.";
			}

			// if we have validation errors, display alert and do not attempt the request
			if (alertMsg != null && alertMsg.length() > 0) {

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("Oops!");
				builder.setMessage(alertMsg);
				builder.setPositiveButton("OK", null);

				AlertDialog alert = builder.create();
				alert.show();
			}

			// no errors, perform the request
			else {
				// "app" is set to android2.0 first and then overwritten for NGSS builds. Any keys
				// already in params with these names are replaced.
				params.put("app", "android2.0");
                // if building for NGSS, also add source="NGSS App" and event="android-ngss-mastery"
                if (BuildHelper.buildingForNgss()) {
                    params.put("app", "NGSS-Android");
                    params.put("source", "NGSS App");
                    params.put("event", "android-ngss-mastery");
                }
                else {
                    params.put("source", "CCSS App");
                    params.put("event", "android-cc-mastery");
                }
				RequestParams postParams = new RequestParams(params);

				Log.d(TAG, "post url: " + SUBMIT_URL);
				Log.d(TAG, "post params: " + postParams.toString());

                final AlertDialog.Builder tempBuilder = new AlertDialog.Builder(activity);
                tempBuilder.setMessage("Submitting...");

                final AlertDialog submittingDialog = tempBuilder.create();
                // The Submitting dialog stays up until either response callback dismisses it.
                submittingDialog.show();

				// client
				AsyncHttpClient client = new AsyncHttpClient();

				// POST
				client.post(SUBMIT_URL, postParams, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String body) {
                        // dismiss submitting dialog
                        submittingDialog.dismiss();

						final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle(SUBMIT_MSG_TITLE);
						builder.setMessage(SUBMIT_MSG_SUCCESS);
						builder.setPositiveButton("OK", null);

						AlertDialog alert = builder.create();
						alert.show();

						// The callback runs after the result alert is shown, with true here and
						// false in onFailure.
						callback.onSubmissionComplete(true);
					}

					@Override
					public void onFailure(Throwable e, String body) {
                        // dismiss submitting dialog
                        submittingDialog.dismiss();

						final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle(SUBMIT_MSG_TITLE);
						builder.setMessage(SUBMIT_MSG_FAILURE);
						builder.setPositiveButton("OK", null);

						AlertDialog alert = builder.create();
						alert.show();

						callback.onSubmissionComplete(false);
					}
				});

			}
		}
	}



}
