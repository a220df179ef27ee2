/*
 * Formats a byte count as readable text, using 1024-based units and two decimal places.
 */
package com.np.sharable.util;

import java.text.DecimalFormat;

public class FileSizeConversion {

	public String convertfileSize(long fileSize) {
		String convertedSize = null;
		// Zero and negative counts both produce "0 byte".
		if (fileSize > 0) {
			if (fileSize >= 1024) {
				// For example, 1536 / 1024 = 1.5 prints as "1.50 KB", and 1048576 prints as "1.00
				// MB".
				DecimalFormat df = new DecimalFormat("#.00");
				if (fileSize >= 1048576) {
					if (fileSize >= 1073741824) {
						double fs = fileSize / (double) (1024 * 1024 * 1024);
						convertedSize = String.valueOf(df.format(fs)) + " GB";
					} else {
						double fs = fileSize / (double) (1024 * 1024);
						convertedSize = String.valueOf(df.format(fs)) + " MB";
					}
				} else {
					double fs = fileSize / (double) 1024;
					convertedSize = String.valueOf(df.format(fs)) + " KB";
				}
			} else {
				// Counts below 1024 are shown raw, so 512 gives "512 byte(s)".
				convertedSize = String.valueOf(fileSize) + " byte(s)";
			}
		} else {
			convertedSize = "0 byte";
		}
		return convertedSize;
	}
}
