package com.np.sharable;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * Sets up ACRA crash reporting for the application.
 *
 */
@ReportsCrashes(formKey = "__")
public class MyApplication extends Application {
	@Override
	public void onCreate() {
		ACRA.init(this);
		ACRA.getErrorReporter().setReportSender(new CreashReportSender()); // sets a custom ReportSender
		super.onCreate();
	}
}
