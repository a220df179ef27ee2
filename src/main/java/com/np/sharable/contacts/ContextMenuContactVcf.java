/*
 * Derives a display name for a vCard file from its first FN, TEL or EMAIL line, then renames the
 * file after that name.
 */
package com.np.sharable.contacts;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;

import com.np.sharable.util.UiUtilities;

public class ContextMenuContactVcf {
	
	public static ContextMenuContactVcf contextMenuContactVcf = new ContextMenuContactVcf();

	public static ContextMenuContactVcf getInstance() {
		if (contextMenuContactVcf == null) {
			contextMenuContactVcf = new ContextMenuContactVcf();
		}

		return contextMenuContactVcf;
	}

	/**
	 * Returns "Contact" if the file is missing or has fewer than two lines, and an empty string if
	 * no line matches.
	 */
	public String getContactName(File vcfFile) {
		String extractedString = "Contact";
		File file;
		boolean exists = (file = vcfFile).exists();
		Scanner s;
		try {
			if (exists) {
				s = new Scanner(file);
				s.useDelimiter("\r?\n");
				// The first nextLine() consumes line one untested; from then on nextLine() returns
				// only the unread rest of the previous line, so next() tests every later non-blank
				// line.
				while (s.hasNextLine()) {
					String next = s.nextLine();
					new Scanner(next).useDelimiter("\n");
					String name = "";
					if (s.hasNextLine())
						name = s.next();					
					if (name.startsWith("FN:")) {
						extractedString = "";
						extractedString = name.split(":", -1)[1];	
						break;
					} else if (name.startsWith("TEL")) {
						extractedString = "";
						// Keeps the text between the first and second colons, e.g.
						// "TEL;TYPE=CELL:555" gives "555".
						extractedString = name.split(":", -1)[1];	
						break;
					} else if (name.startsWith("EMAIL")) {
						extractedString = "";
						extractedString = name.split(":", -1)[1];	
						break;
					} else if (name.startsWith("END")) {
						extractedString = "";
					} else {
						extractedString = "";
					}
				}
				
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		return extractedString;
	}

	public File renameContact(File sFile) {
		// getName keeps only the last path segment of the extracted name.
		String newName = new File(getContactName(sFile)).getName();
		File temp = UiUtilities.getContactFile(sFile.getParent() + File.separator + newName);
		// If the rename fails, the original file is returned.
		if (!sFile.renameTo(temp)) {
			return sFile;
		}
		return temp;
	}


}
