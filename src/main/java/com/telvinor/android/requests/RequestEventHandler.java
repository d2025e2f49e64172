package com.telvinor.android.requests;

import android.app.Activity;

import com.telvinor.android.LegacyTools;
import com.telvinor.android.R;
import com.telvinor.android.data.Dataset;
import com.telvinor.android.externals.Tools;
import com.telvinor.android.requests.parser.RequestParser;
import com.telvinor.android.requests.result.RequestError;
import com.telvinor.android.requests.result.RequestResult;

/**
 * All callbacks and dialog calls run on the activity's UI thread. With a null activity, none of
 * them run at all, not even onError.
 */
public abstract class RequestEventHandler {
	private Activity activity;

	/**
	 * 
	 * @param activity
	 *            acticity that runs the @see Progress Dialog
	 */
	public RequestEventHandler(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * Called when the prozess on result was completed and a result was parsed
	 * and can be used.
	 * 
	 * @param result
	 *            The parsed result
	 */
	public abstract void onResult(RequestResult result);

	/**
	 * Called when the prozess completed with an error. If an error code and
	 * message is available they can be used.
	 * 
	 * @param error
	 *            The error that was received
	 */
	public abstract void onError(RequestError error);

	/**
	 * Shows the progress dialog
	 */
	public void showProgressDialog() {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					LegacyTools.getInstance().showProgressDialog(activity,
							Tools.getTitle(activity),
							Tools.getMessage(activity, R.string.dialog_loading_message), null);
				}
			});
		}
	}

	/**
	 * Dismisses the progress dialog
	 */
	public void dismissProgressDialog() {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The application object must be a Dataset, or this cast throws.
					LegacyTools.getInstance().dismissProgressDialog(activity,
							(Dataset) activity.getApplication());
				}
			});
		}
	}

	/**
	 * handles the result of the parser
	 * 
	 * @param parser
	 *            parser holding either an error or a result
	 */
	public void handleParser(final RequestParser parser) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// A set error takes priority: onResult is called only when the parser holds no
					// error.
					if (parser.getError() != null) {
						onError(parser.getError());
					} else {
						onResult(parser.getResult());

					}
				}
			});
		}
	}
}
