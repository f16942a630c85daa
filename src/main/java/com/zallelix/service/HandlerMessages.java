package com.zallelix.service;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.ref.WeakReference;

/**
 * Handler for asynchronous messages. Method
 * {@link HandlerMessages#handleMessage(Message)} is called in UI thread to
 * display warnings, errors, etc. from another thread or service (executed in
 * non UI thread).
 * 
 * <p>
 * The Activity is held through a weak reference in order to avoid leaks.
 * </p>
 */
public class HandlerMessages extends Handler {

	/** Reference */
	private final WeakReference<? extends Activity> outer;

	/**
	 * Default constructor. Enter a weak reference to the current Activity
	 * calling this handler (for using Toast...).
	 * 
	 * @param activity
	 *            The Activity to wrap with a weak reference.
	 */
	public HandlerMessages(Activity activity) {
		outer = new WeakReference<Activity>(activity);
	}

	@Override
	public void handleMessage(Message message) {
		// obj must be a String or null; any other type throws ClassCastException here.
		String textMessage = (String) message.obj;
		Activity activity = outer.get();
		// The Activity may already have been collected; the message is then dropped silently, as
		// is a null text.
		if (activity != null && textMessage != null) {
			Toast.makeText(activity, textMessage, Toast.LENGTH_LONG).show();
		}
	}
}
