package com.zallelix.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.zallelix.R;

import java.io.File;

/**
 * Asynchronous call for opening send e-mail panel. This code is similar for
 * send result or anything, result is implied (here in
 * {@link AbstractActivity#onActivityResult(int, int, Intent)}).
 * 
 * 
 * 
 */
public class SendEmailService extends AbstractService {

	private static final long serialVersionUID = 1L;

	/* Inner fields */
	private final Activity parentActivity;

	public final static int SEND_EMAIL = 6;

	/**
	 * Default constructor. This class is instanciated into the UI Thread in
	 * order to get the current Activity reference. This Activity reference will
	 * be used for async call to child Activity (sending mail).
	 * 
	 * @param parentActivity
	 *            The Activity that is the reference of the current service.
	 *            This reference will be transmitted to any child Activity.
	 */
	public SendEmailService(final Activity parentActivity) {
		super();
		this.parentActivity = parentActivity;
	}

	/**
	 * Creates an email intent with subject and address. This intent will call a
	 * child Activity we will be notified from.
	 * 
	 * @param emailAddress
	 *            The email address recipient. Can be empty.
	 * @param subject
	 *            The subject title of the sended email.
	 * @param emailText
	 *            The text of the sended email.
	 * @param attachment
	 *            The attacmment. Can be empty.
	 */
	public void sendEmail(String emailAddress, String subject, String emailText, final File attachment) {
	    Uri attachmentUri = null;
        if (attachment != null) {
            // The authority must equal the FileProvider authority declared for this package,
            // "<package>.provider". A file outside that provider's configured paths makes this
            // throw.
            attachmentUri = FileProvider.getUriForFile(
              parentActivity,
              parentActivity.getApplicationContext().getPackageName() + ".provider",
              attachment);
        }
		/* Intent creation */
		final Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_TEXT, emailText);
		/* Add recipients */
		if (emailAddress != null && emailAddress.trim().length() > 0) {
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAddress });
		}
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		/* Intent type */
		emailIntent.setType("multipart/mixed");
		/* Attachment */
		if (attachmentUri != null) {
			emailIntent.putExtra(Intent.EXTRA_STREAM, attachmentUri);
		}
		Intent chooserIntent = Intent.createChooser(emailIntent, parentActivity.getString(R.string.title_activity_sendemail));
		/* Code is in each parent reference Activity */
		parentActivity.startActivityForResult(chooserIntent, SEND_EMAIL);
	}
}
