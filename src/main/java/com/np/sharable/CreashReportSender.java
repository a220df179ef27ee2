package com.np.sharable;

import com.np.sharable.logger.Logger;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

import java.util.Map;

/**
 * ACRA's report sender of the application: writes each crash report into the
 * application's log (see {@link Logger}).
 *
 */
public class CreashReportSender implements ReportSender {

	@Override
	public void send(CrashReportData report) throws ReportSenderException {
		Logger logger = Logger.getInstance("", true);
		if (logger == null) {
			throw new ReportSenderException("Log is not available", null);
		}
		StringBuilder text = new StringBuilder("Crash report");
		for (Map.Entry<ReportField, String> field : report.entrySet()) {
			text.append('\n').append(field.getKey()).append(": ").append(field.getValue());
		}
		logger.println(text.toString());
	}
}
