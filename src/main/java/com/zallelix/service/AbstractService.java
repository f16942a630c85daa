/*
 * Gives each serializable service subclass a logging helper that does nothing unless
 * AbstractActivity.DEV_MOD is set, then prints any throwable's stack trace and sends the message
 * to android.util.Log, tagged with the subclass's simple name.
 */
package com.zallelix.service;

import android.util.Log;

import com.zallelix.activity.AbstractActivity;

import java.io.Serializable;

public abstract class AbstractService implements Serializable {

	private static final long serialVersionUID = 1L;

	protected final void log(final int loggingLevel, final String message, final Throwable throwable) {
		if (AbstractActivity.DEV_MOD) {
			/* Keeps TAG shorter than 23 chars */
			String TAG = getClass().getSimpleName();
			// Log.isLoggable may reject tags over 23 characters, so a name of 23 or more
			// characters keeps only its first 22.
			if (TAG.length() >= 23)
				TAG = TAG.substring(0, 22);
			if (throwable != null)
				throwable.printStackTrace();
			if (Log.isLoggable(TAG, loggingLevel)) {
				switch (loggingLevel) {
				case Log.VERBOSE:
					Log.v(TAG, message, throwable);
					break;

				case Log.INFO:
					Log.i(TAG, message, throwable);
					break;

				case Log.WARN:
					Log.w(TAG, message, throwable);
					break;

				case Log.ERROR:
					Log.e(TAG, message, throwable);
					break;

				case Log.DEBUG:
				// Levels not listed, such as Log.ASSERT, are written at debug level.
				default:
					Log.d(TAG, message, throwable);
					break;
				}
			}
		}
	}
}
