package com.zallelix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.zallelix.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/** Several utilities  */
public final class UtilsActivity {

	
	/**
	 * Builds a crash report and returns the intent for ShowErrorActivity. The caller must start
	 * it.
	 */
	public static Intent doUncaughtException(Context context, Thread t,
                                             Throwable e) {
		
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);

		StringBuilder report = new StringBuilder("************ ");
		PackageInfo pi = null;
		// If package info cannot be read, pi stays null and the name and version lines are
		// omitted.
		try {
			pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception ex) {
			Log.e("Error", "Erreur", ex);
			
		}
		report.append(context.getString(R.string.error_software)).append(" ************\n");
		if (pi != null) {
			// Ajout au log noms et versions
			report.append(context.getString(R.string.error_software_name)).append(": ").append(pi.packageName).append("\n");
			report.append(context.getString(R.string.error_software_version)).append(": ").append(pi.versionCode).append("/").append(pi.versionName).append("\n");
		}
		report.append(context.getClass().getName()).append("\n\n************ ");
		report.append(context.getString(R.string.error_cause)).append(" ************\n");
		// Appending the StringWriter appends the full printed stack trace.
		report.append(result).append("\n************ ");
		report.append(context.getString(R.string.error_device)).append(" ************\nBrand: ");
		report.append(Build.BRAND).append("\nDevice: ");
		report.append(Build.DEVICE).append("\nModel: ");
		report.append(Build.MODEL).append("\nId: ");
		report.append(Build.ID).append("\nProduct: ");
		report.append(Build.PRODUCT).append("\n\n************ FIRMWARE ************\nSDK: ");
		report.append(Build.VERSION.SDK_INT).append("\nRelease: ");
		report.append(Build.VERSION.RELEASE).append("\nIncremental: ");
		report.append(Build.VERSION.INCREMENTAL).append("\n");
		
		Intent intent = new Intent(context, ShowErrorActivity.class);
		// "error" must match the key ShowErrorActivity reads.
		intent.putExtra("error", report.toString());
		return intent;
	}


}
