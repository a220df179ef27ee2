/*
 * Writes vCard text to a file, parses it with VCardParser, inserts the result with VCardUtils, and
 * checks the data rows that reach a recording provider. Parsing must come before inserting,
 * because the insert reads the parser's static contactDataBean, and assertions on contactMap read
 * the parser's static state too. Each test gets a new recorder from the setup method, so rows from
 * one test never show in another.
 */
package com.np.sharable.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Website;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Job 12 of ../shared/jobs.md: the rules the contact viewer rests on, reading a received vCard
 * (VCardParser) and inserting it into the phone's contacts (VCardUtils).
 */
@RunWith(RobolectricTestRunner.class)
public class VCardTest {

	Context app;
	ContactsRecorder contacts;

	@Before
	public void provider() {
		app = RuntimeEnvironment.getApplication();
		// Registering the recorder under the contacts authority routes the contact inserts made
		// through the resolver to it.
		contacts = Robolectric.buildContentProvider(ContactsRecorder.class).create(ContactsContract.AUTHORITY).get();
	}

	File vcf(String text) throws Exception {
		// Every call writes to the same name, so each test's card overwrites the previous one.
		File file = new File(app.getFilesDir(), "card.vcf");
		FileOutputStream out = new FileOutputStream(file);
		// The bytes are written as UTF-8 to match what the parser is given.
		out.write(text.getBytes("UTF-8"));
		out.close();
		return file;
	}

	void parseAndInsert(String text) throws Exception {
		// The parse result is not checked here; the following insert depends only on the static
		// bean it fills.
		new VCardParser(app).parseContact(app, vcf(text));
		new VCardUtils().insertContact(app, VCardParser.contactDataBean);
	}

	/** vCard 2.1 as Android's contacts export writes it. */
	@Test
	public void androidExportKeepsPhoneTypesWebsiteAndOrganization() throws Exception {
		parseAndInsert("BEGIN:VCARD\r\nVERSION:2.1\r\nN:Doe;John;;;\r\nFN:John Doe\r\n"
				+ "TEL;CELL:555-1234\r\nTEL;WORK:555-2222\r\nEMAIL;WORK:john@work.example\r\n"
				+ "ORG:Acme\r\nTITLE:Engineer\r\nURL:http://john.example.com/\r\nEND:VCARD\r\n");

		List<ContentValues> phones = contacts.rowsOf(Phone.CONTENT_ITEM_TYPE);
		// Two TEL lines give two phone rows, in the order they appear in the card: CELL first,
		// then WORK.
		assertEquals(2, phones.size());
		assertEquals("555-1234", phones.get(0).getAsString(Phone.NUMBER));
		assertEquals(Phone.TYPE_MOBILE, (int) phones.get(0).getAsInteger(Phone.TYPE));
		assertEquals(Phone.TYPE_WORK, (int) phones.get(1).getAsInteger(Phone.TYPE));
		assertEquals(Email.TYPE_WORK, (int) contacts.rowsOf(Email.CONTENT_ITEM_TYPE).get(0).getAsInteger(Email.TYPE));
		assertEquals("http://john.example.com/",
				contacts.rowsOf(Website.CONTENT_ITEM_TYPE).get(0).getAsString(Website.URL));
		List<ContentValues> organization = contacts.rowsOf(Organization.CONTENT_ITEM_TYPE);
		assertEquals("Acme", organization.get(0).getAsString(Organization.COMPANY));
		// Company and title must not share one row's values: the first organization row holds
		// "Acme" as company and not as title, and the title comes in a second row.
		assertFalse("Acme".equals(organization.get(0).getAsString(Organization.TITLE)));
		assertEquals("Engineer", organization.get(1).getAsString(Organization.TITLE));
	}

	/** vCard 3.0 with a grouped item whose label comes on the next line (X-ABLabel). */
	@Test
	public void version3TakesTypesAndGroupedLabels() throws Exception {
		parseAndInsert("BEGIN:VCARD\r\nVERSION:3.0\r\nN:Roe;Jane;;;\r\nFN:Jane Roe\r\n"
				+ "TEL;type=HOME:555-3333\r\nitem1.EMAIL;type=INTERNET:jane@example.com\r\n"
				+ "item1.X-ABLabel:_$!<Other>!$_\r\nEND:VCARD\r\n");

		// FN maps to an inner map whose first value is a list; its first entry is the formatted
		// name.
		assertEquals("Jane Roe", VCardParser.contactMap.get("FN").values().iterator().next().get(0));
		ContentValues phone = contacts.rowsOf(Phone.CONTENT_ITEM_TYPE).get(0);
		assertEquals("555-3333", phone.getAsString(Phone.NUMBER));
		// In vCard 3.0 the type comes as a type= parameter, and HOME must map to the home phone
		// type.
		assertEquals(Phone.TYPE_HOME, (int) phone.getAsInteger(Phone.TYPE));
		ContentValues email = contacts.rowsOf(Email.CONTENT_ITEM_TYPE).get(0);
		assertEquals("jane@example.com", email.getAsString(Email.ADDRESS));
		// The item1 group links the X-ABLabel line to the EMAIL before it, so the "Other" label
		// becomes the email's type.
		assertEquals(Email.TYPE_OTHER, (int) email.getAsInteger(Email.TYPE));
	}

	/** An empty note ends no parsing, and a phone of a type outside the known ones keeps its type as label. */
	@Test
	public void emptyValueAndUnknownPhoneTypeLoseNothing() throws Exception {
		// NOTE has an empty value; the TEL after it must still be read.
		parseAndInsert("BEGIN:VCARD\r\nVERSION:2.1\r\nFN:Ann Poe\r\nNOTE:\r\nTEL;FAX:555-4444\r\nEND:VCARD\r\n");

		ContentValues phone = contacts.rowsOf(Phone.CONTENT_ITEM_TYPE).get(0);
		assertEquals("555-4444", phone.getAsString(Phone.NUMBER));
		// FAX is not one of the mapped phone types, so its name is kept as the row's label.
		assertEquals("FAX", phone.getAsString(Phone.LABEL));
	}

	/** vCard 3.0: a grouped item with no label line after it, and a website whose value holds colons. */
	@Test
	public void version3GroupedItemWithoutLabelAndUrlWithColons() throws Exception {
		// The URL holds two colons beyond the one after the property name, so only the first colon
		// may split name from value.
		parseAndInsert("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ann Poe\r\nitem1.EMAIL;type=INTERNET:ann@example.com\r\n"
				+ "URL:http://ann.example.com:8080/\r\nEND:VCARD\r\n");

		assertEquals("ann@example.com", contacts.rowsOf(Email.CONTENT_ITEM_TYPE).get(0).getAsString(Email.ADDRESS));
		assertEquals("http://ann.example.com:8080/",
				contacts.rowsOf(Website.CONTENT_ITEM_TYPE).get(0).getAsString(Website.URL));
	}

	@Test
	public void missingFileIsReportedNotParsed() throws Exception {
		// Parsing a real card first leaves contactMap filled, so the size check below shows a
		// failed parse clears it.
		parseAndInsert("BEGIN:VCARD\r\nVERSION:2.1\r\nFN:Old Card\r\nEND:VCARD\r\n");
		assertFalse(new VCardParser(app).parseContact(app, new File(app.getFilesDir(), "gone.vcf")));
		assertEquals(0, VCardParser.contactMap.size());
	}
}
