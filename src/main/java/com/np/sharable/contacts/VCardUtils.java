/*
 * Turns a list of parsed contact fields into one new device contact, submitted as a single batch
 * of content provider operations. insertContact first queues a raw contact insert. It then walks
 * the beans and picks a helper by each bean's parent key. Each helper appends one data row insert
 * whose kind and type come from the bean's type and whose payload is the bean's value. Every data
 * row points back to the raw contact insert by its position in the shared operation list, so that
 * insert must stay first; the finished list goes to applyBatch in one call.
 */
package com.np.sharable.contacts;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;

/**
 * Instances keep no per-contact state; each insertContact call builds and submits its own local
 * batch, so one instance can be reused for many contacts.
 */
public class VCardUtils {
	String TAG = "InsertContact";

	/**
	 * Adds exactly one raw contact per call, however many beans are passed; an empty list still
	 * yields a batch of one operation, which creates a contact with no data rows. Every bean needs
	 * a non-null parent, and a bean routed to a helper that branches on type also needs a non-null
	 * type, because equalsIgnoreCase is called on those fields and a null throws
	 * NullPointerException before anything reaches the provider.
	 */
	public void insertContact(Context ctx,
			ArrayList<ContactDataBean> contatDataBeanList) {

		// Operations are applied in list order, and back references name earlier operations by
		// their index in this list, so nothing may be added ahead of the raw contact insert.
		ArrayList<ContentProviderOperation> contact_list = new ArrayList<ContentProviderOperation>();

		// index of the raw contact insert, used as back reference by the data rows
		int rawContactID = contact_list.size();

		// Both account columns are left null, so the new raw contact belongs to no sync account;
		// the id it receives is what every later data row reads through the back reference at
		// index 0.
		contact_list.add(ContentProviderOperation
				.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null).build());

		// Beans are dispatched in the order given, and repeated parents such as two TEL beans each
		// add their own row, so duplicates become separate data rows rather than overwriting each
		// other. Example: beans FN, TEL, EMAIL give a batch of four operations at indices 0 to 3,
		// and indices 1 to 3 all take their raw contact id from index 0.
		for (ContactDataBean contactBean : contatDataBeanList) {
			// Matching ignores case, so "fn", "Fn" and "FN" all reach addFullName; a parent that
			// matches none of these keys falls through every branch and the bean adds nothing.
			if (contactBean.parent.equalsIgnoreCase("FN")) {
				// A name is not required: a batch without FN still creates the raw contact, and
				// several FN beans each add their own name row.
				addFullName(contact_list, contactBean, rawContactID);
			} else if (contactBean.parent.equalsIgnoreCase("TEL")) {
				addPhone(contact_list, contactBean, rawContactID);
			} else if (contactBean.parent.equalsIgnoreCase("EMAIL")) {
				addEmail(contact_list, contactBean, rawContactID);
			} else if (contactBean.parent.equalsIgnoreCase("ADR")) {
				addAddress(contact_list, contactBean, rawContactID);
			} else if (contactBean.parent.equalsIgnoreCase("ORG")) {
				addOrganization(contact_list, contactBean, rawContactID);
			} else if (contactBean.parent.equalsIgnoreCase("TITLE")) {
				addTitle(contact_list, contactBean, rawContactID);
			} else if (contactBean.parent.equalsIgnoreCase("NICKNAME")) {
				addNickname(contact_list, contactBean, rawContactID);
			} else if (contactBean.parent.equalsIgnoreCase("URL")) {
				addWebsite(contact_list, contactBean, rawContactID);
			} else if (contactBean.parent.equalsIgnoreCase("BDAY")) {
				addBirthDay(contact_list, contactBean, rawContactID);
			} else if (contactBean.parent.equalsIgnoreCase("X-AIM")) {
				// X-AIM and IM both produce the same instant messaging row; the parent key only
				// chooses the helper and is not stored.
				addIm(contact_list, contactBean, rawContactID);
			} else if (contactBean.parent.equalsIgnoreCase("IM")) {
				addIm(contact_list, contactBean, rawContactID);
			} else if (contactBean.parent.equalsIgnoreCase("IP")) {
				// IP and X-SIP both become SIP address rows through addIp.
				addIp(contact_list, contactBean, rawContactID);
			} else if (contactBean.parent.equalsIgnoreCase("X-SIP")) {
				addIp(contact_list, contactBean, rawContactID);
			} else if (contactBean.parent.equalsIgnoreCase("RELATION")) {
				addRelation(contact_list, contactBean, rawContactID);
			} else if (contactBean.parent.equalsIgnoreCase("contact_event")) {
				// The two spellings contact_event and Events both route to addEvent, while BDAY
				// goes to addBirthDay, so birthdays get the birthday type regardless of their bean
				// type.
				addEvent(contact_list, contactBean, rawContactID);
			} else if (contactBean.parent.equalsIgnoreCase("Events")) {
				addEvent(contact_list, contactBean, rawContactID);
			} else if (contactBean.parent.equalsIgnoreCase("NOTE")) {
				addNote(contact_list, contactBean, rawContactID);
			}
		}

		// Nothing is written to the provider before this point; all earlier steps only build
		// operations in memory, and applyBatch runs them all against the contacts authority in one
		// call.
		try {
			ctx.getContentResolver().applyBatch(
					ContactsContract.AUTHORITY, contact_list);
		} catch (RemoteException e) {
			// Both checked exceptions are caught and only printed, so the method returns normally
			// and the caller receives no signal that the contact was not stored.
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			// OperationApplicationException is thrown when the provider cannot apply one of the
			// queued operations; it is reported the same way as a RemoteException from the
			// provider process.
			e.printStackTrace();
		}
	}

	/**
	 * Stores an EMAIL bean's value as the address of an email row, choosing the email type by
	 * comparing the bean type without regard to case. PREF and MOBILE both give TYPE_MOBILE; WORK,
	 * HOME and OTHER map to their namesakes; any other string becomes a custom type labelled with
	 * that string.
	 */
	private void addEmail(ArrayList<ContentProviderOperation> contact_list,
			ContactDataBean contactBean, int rawContactID) {
		// PREF maps to the same mobile type as the MOBILE branch below; no primary flag is set on
		// the row.
		if (contactBean.type.equalsIgnoreCase("PREF")) {
			// Phone.RAW_CONTACT_ID names the raw contact id column that every data row kind
			// shares, so using it for an email row still links the row to the new raw contact.
			contact_list.add(ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID, rawContactID)
					.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
					.withValue(Email.ADDRESS, contactBean.value)
					.withValue(Email.TYPE, Email.TYPE_MOBILE).build());
		} else if (contactBean.type.equalsIgnoreCase("WORK")) {
			contact_list.add(ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID, rawContactID)
					.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
					.withValue(Email.ADDRESS, contactBean.value)
					.withValue(Email.TYPE, Email.TYPE_WORK).build());
		} else if (contactBean.type.equalsIgnoreCase("HOME")) {
			contact_list.add(ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID, rawContactID)
					.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
					.withValue(Email.ADDRESS, contactBean.value)
					.withValue(Email.TYPE, Email.TYPE_HOME).build());
		} else if (contactBean.type.equalsIgnoreCase("OTHER")) {
			contact_list.add(ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID, rawContactID)
					.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
					.withValue(Email.ADDRESS, contactBean.value)
					.withValue(Email.TYPE, Email.TYPE_OTHER).build());
		}

		else if (contactBean.type.equalsIgnoreCase("MOBILE")) {
			contact_list.add(ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID, rawContactID)
					.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
					.withValue(Email.ADDRESS, contactBean.value)
					.withValue(Email.TYPE, Email.TYPE_MOBILE).build());
		} else {
			// Fallback for unrecognised types: the row gets TYPE_CUSTOM and the label keeps the
			// bean type exactly as received, so type "school" stores label "school" in lower case.
			contact_list.add(ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID, rawContactID)
					.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
					.withValue(Email.ADDRESS, contactBean.value)
					.withValue(Email.TYPE, Email.TYPE_CUSTOM)
					.withValue(Email.LABEL, contactBean.type).build());
		}
	}

	/**
	 * Builds one phone row from a TEL bean, choosing the phone type from twenty-two keywords
	 * compared without regard to case. Like addTitle, every branch back-references the literal
	 * index 0 instead of rawContactID; the two agree only while the raw contact insert is the
	 * first operation in the batch.
	 */
	private void addPhone(ArrayList<ContentProviderOperation> contact_list,
			ContactDataBean contactBean, int rawContactID) {
		// PREF and MAIN both store TYPE_MAIN, and the bean value goes into the number column as
		// given, with no formatting.
		if (contactBean.type.equalsIgnoreCase("PREF")) {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
							.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
							.withValue(Phone.NUMBER, contactBean.value)
							.withValue(Phone.TYPE, Phone.TYPE_MAIN).build());

		} else if (contactBean.type.equalsIgnoreCase("CELL")) {
			// CELL and MOBILE are synonyms here and both produce TYPE_MOBILE.
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
							.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
							.withValue(Phone.NUMBER, contactBean.value)
							.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
		} else if (contactBean.type.equalsIgnoreCase("HOME")) {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
							.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
							.withValue(Phone.NUMBER, contactBean.value)
							.withValue(Phone.TYPE, Phone.TYPE_HOME).build());
		} else if (contactBean.type.equalsIgnoreCase("MOBILE")) {
			contact_list.add(ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, contactBean.value)
					.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
		} else if (contactBean.type.equalsIgnoreCase("WORK")) {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
							.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
							.withValue(Phone.NUMBER, contactBean.value)
							.withValue(Phone.TYPE, Phone.TYPE_WORK).build());
		} else if (contactBean.type.equalsIgnoreCase("FAX_WORK")) {
			// FAX_WORK and OTHER_FAX map to their own fax types; there is no plain FAX or HOME_FAX
			// keyword, so a type of "FAX" falls through to a custom row labelled "FAX".
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
							.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
							.withValue(Phone.NUMBER, contactBean.value)
							.withValue(Phone.TYPE, Phone.TYPE_FAX_WORK).build());
		} else if (contactBean.type.equalsIgnoreCase("PAGER")) {
			contact_list.add(ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, contactBean.value)
					.withValue(Phone.TYPE, Phone.TYPE_PAGER).build());
		} else if (contactBean.type.equalsIgnoreCase("VOICE")) {
			// VOICE has no matching phone type constant here, so it is stored as TYPE_OTHER and
			// the voice keyword itself is not kept.
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
							.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
							.withValue(Phone.NUMBER, contactBean.value)
							.withValue(Phone.TYPE, Phone.TYPE_OTHER).build());
		} else if (contactBean.type.equalsIgnoreCase("CALLBACK")) {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
							.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
							.withValue(Phone.NUMBER, contactBean.value)
							.withValue(Phone.TYPE, Phone.TYPE_CALLBACK).build());
		} else if (contactBean.type.equalsIgnoreCase("CAR")) {
			contact_list.add(ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, contactBean.value)
					.withValue(Phone.TYPE, Phone.TYPE_CAR).build());
		} else if (contactBean.type.equalsIgnoreCase("COMPANY_MAIN")) {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
							.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
							.withValue(Phone.NUMBER, contactBean.value)
							.withValue(Phone.TYPE, Phone.TYPE_COMPANY_MAIN)
							.build());
		} else if (contactBean.type.equalsIgnoreCase("ISDN")) {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
							.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
							.withValue(Phone.NUMBER, contactBean.value)
							.withValue(Phone.TYPE, Phone.TYPE_ISDN).build());
		} else if (contactBean.type.equalsIgnoreCase("MAIN")) {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
							.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
							.withValue(Phone.NUMBER, contactBean.value)
							.withValue(Phone.TYPE, Phone.TYPE_MAIN).build());
		} else if (contactBean.type.equalsIgnoreCase("OTHER_FAX")) {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
							.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
							.withValue(Phone.NUMBER, contactBean.value)
							.withValue(Phone.TYPE, Phone.TYPE_OTHER_FAX)
							.build());
		} else if (contactBean.type.equalsIgnoreCase("RADIO")) {
			contact_list.add(ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, contactBean.value)
					.withValue(Phone.TYPE, Phone.TYPE_RADIO).build());
		} else if (contactBean.type.equalsIgnoreCase("TELEX")) {
			contact_list.add(ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, contactBean.value)
					.withValue(Phone.TYPE, Phone.TYPE_TELEX).build());
		} else if (contactBean.type.equalsIgnoreCase("TTY_TDD")) {
			contact_list.add(ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, contactBean.value)
					.withValue(Phone.TYPE, Phone.TYPE_TTY_TDD).build());
		} else if (contactBean.type.equalsIgnoreCase("WORK_MOBILE")) {
			// Keywords match only as whole strings with underscores; a combined type such as
			// "WORK,CELL" matches no branch and is stored as a custom type labelled "WORK,CELL".
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
							.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
							.withValue(Phone.NUMBER, contactBean.value)
							.withValue(Phone.TYPE, Phone.TYPE_WORK_MOBILE)
							.build());
		} else if (contactBean.type.equalsIgnoreCase("WORK_PAGER")) {
			contact_list.add(ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, contactBean.value)
					.withValue(Phone.TYPE, Phone.TYPE_WORK_PAGER).build());
		} else if (contactBean.type.equalsIgnoreCase("ASSISTANT")) {
			contact_list.add(ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, contactBean.value)
					.withValue(Phone.TYPE, Phone.TYPE_ASSISTANT).build());
		} else if (contactBean.type.equalsIgnoreCase("MMS")) {
			contact_list.add(ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, contactBean.value)
					.withValue(Phone.TYPE, Phone.TYPE_MMS).build());
		} else if (contactBean.type.equalsIgnoreCase("CUSTOM")) {
			// The literal CUSTOM keyword sets TYPE_CUSTOM but writes no label value, whereas the
			// final else writes the bean type as the label.
			contact_list.add(ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, contactBean.value)
					.withValue(Phone.TYPE, Phone.TYPE_CUSTOM).build());
		} else {
			// Any other keyword becomes a labelled custom type; for example, type "SATELLITE"
			// yields TYPE_CUSTOM with label "SATELLITE".
			contact_list.add(ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, contactBean.value)
					.withValue(Phone.TYPE, Phone.TYPE_CUSTOM)
					.withValue(Phone.LABEL, contactBean.type).build());
		}
	}

	/**
	 * Stores the whole FN value as the structured name's display name; no given or family name
	 * columns are set by this code, so the value is not split into parts here.
	 */
	private void addFullName(ArrayList<ContentProviderOperation> contact_list,
			ContactDataBean contactBean, int rawContactID) {
		contact_list
				.add(ContentProviderOperation
						.newInsert(Data.CONTENT_URI)
						.withValueBackReference(Phone.RAW_CONTACT_ID,
								rawContactID)
						.withValue(Data.MIMETYPE,
								StructuredName.CONTENT_ITEM_TYPE)
						.withValue(StructuredName.DISPLAY_NAME, contactBean.value)
						.build());
	}

	/**
	 * Turns an ADR bean into a postal address row and places the entire value in the street
	 * column; city, region and postcode columns are not set, so the value is not split into its
	 * parts.
	 */
	private void addAddress(ArrayList<ContentProviderOperation> contact_list,
			ContactDataBean contactBean, int rawContactID) {
		// PREF, MAIN and HOME all produce TYPE_HOME; WORK and OTHER keep their own types.
		if (contactBean.type.equalsIgnoreCase("PREF")) {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID, rawContactID)
							.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
							.withValue(StructuredPostal.STREET, contactBean.value)
							.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_HOME)
							.build());
		} else if (contactBean.type.equalsIgnoreCase("MAIN")) {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID, rawContactID)
							.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
							.withValue(StructuredPostal.STREET, contactBean.value)
							.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_HOME)
							.build());
		} else if (contactBean.type.equalsIgnoreCase("HOME")) {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID, rawContactID)
							.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
							.withValue(StructuredPostal.STREET, contactBean.value)
							.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_HOME)
							.build());
		} else if (contactBean.type.equalsIgnoreCase("WORK")) {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID, rawContactID)
							.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
							.withValue(StructuredPostal.STREET, contactBean.value)
							.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK)
							.build());
		} else if (contactBean.type.equalsIgnoreCase("OTHER")) {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID, rawContactID)
							.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
							.withValue(StructuredPostal.STREET, contactBean.value)
							.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_OTHER)
							.build());
		} else {
			// Unknown types become a custom address labelled with the bean type; for example,
			// "summer" stores TYPE_CUSTOM with label "summer".
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID, rawContactID)
							.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
							.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_CUSTOM)
							.withValue(StructuredPostal.LABEL, contactBean.type)
							.withValue(StructuredPostal.STREET, contactBean.value)
							.build());
		}
	}

	/**
	 * Stores the ORG value as the company name of an organization row whose type is TYPE_WORK for
	 * every bean, since the insert below runs after the type checks whatever their outcome.
	 */
	private void addOrganization(
			ArrayList<ContentProviderOperation> contact_list,
			ContactDataBean contactBean, int rawContactID) {
		
		if(contactBean.type.equalsIgnoreCase("WORK")){
			
		}else if (contactBean.type.equalsIgnoreCase("OTHER")) {

		}
		// This row is separate from the one addTitle builds, so a contact with both ORG and TITLE
		// ends up with two organization rows, one holding only the company and the other only the
		// title.
		contact_list
		.add(ContentProviderOperation
				.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Phone.RAW_CONTACT_ID, rawContactID)
				.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
				.withValue(Organization.COMPANY,contactBean.value)
				.withValue(Organization.TYPE, Organization.TYPE_WORK)
				.withValue(Organization.TYPE, Organization.TYPE_WORK)
				.build());
		
	}

	/**
	 * Stores a TITLE bean as the job title of its own work organization row without reading the
	 * bean type, so a null type is harmless here; like addPhone, it back-references index 0
	 * directly rather than rawContactID.
	 */
	private void addTitle(ArrayList<ContentProviderOperation> contact_list,
			ContactDataBean contactBean, int rawContactID) {
		contact_list
				.add(ContentProviderOperation
						.newInsert(Data.CONTENT_URI)
						.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
						.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
						.withValue(Organization.TITLE, contactBean.value)
						.withValue(Organization.TYPE, Organization.TYPE_WORK)
						.build());
	}

	/**
	 * Maps RELATION beans to relation rows, with the bean value as the related person's name and
	 * the type keyword choosing among fourteen standard relation types; anything else becomes a
	 * labelled custom relation.
	 */
	private void addRelation(ArrayList<ContentProviderOperation> contact_list,
			ContactDataBean contactBean, int rawContactID) {
		// The CUSTOM keyword produces the same row as the fallback, so its label is the bean type
		// as received, such as "custom" or "CUSTOM".
		if (contactBean.type.equalsIgnoreCase("CUSTOM")) {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID,
									rawContactID)
							.withValue(Data.MIMETYPE,
									Relation.CONTENT_ITEM_TYPE)
							.withValue(Relation.TYPE, Relation.TYPE_CUSTOM)
							.withValue(Relation.LABEL, contactBean.type)
							.withValue(Relation.NAME, contactBean.value)
							.build());

		} else if (contactBean.type.equalsIgnoreCase("ASSISTANT")) {
			// Each named branch sets only the type and name; no label is written because the
			// standard type already identifies the relation.
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID,
									rawContactID)
							.withValue(Data.MIMETYPE,
									Relation.CONTENT_ITEM_TYPE)
							.withValue(Relation.TYPE, Relation.TYPE_ASSISTANT)
							.withValue(Relation.NAME, contactBean.value)
							.build());
		} else if (contactBean.type.equalsIgnoreCase("BROTHER")) {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID,
									rawContactID)
							.withValue(Data.MIMETYPE,
									Relation.CONTENT_ITEM_TYPE)
							.withValue(Relation.TYPE, Relation.TYPE_BROTHER)
							.withValue(Relation.NAME, contactBean.value)
							.build());
		} else if (contactBean.type.equalsIgnoreCase("CHILD")) {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID,
									rawContactID)
							.withValue(Data.MIMETYPE,
									Relation.CONTENT_ITEM_TYPE)
							.withValue(Relation.TYPE, Relation.TYPE_CHILD)
							.withValue(Relation.NAME, contactBean.value)
							.build());
		} else if (contactBean.type.equalsIgnoreCase("DOMESTIC_PARTNER")) {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID,
									rawContactID)
							.withValue(Data.MIMETYPE,
									Relation.CONTENT_ITEM_TYPE)
							.withValue(Relation.TYPE,
									Relation.TYPE_DOMESTIC_PARTNER)
							.withValue(Relation.NAME, contactBean.value)
							.build());
		} else if (contactBean.type.equalsIgnoreCase("FATHER")) {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID,
									rawContactID)
							.withValue(Data.MIMETYPE,
									Relation.CONTENT_ITEM_TYPE)
							.withValue(Relation.TYPE, Relation.TYPE_FATHER)
							.withValue(Relation.NAME, contactBean.value)
							.build());
		} else if (contactBean.type.equalsIgnoreCase("FRIEND")) {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID,
									rawContactID)
							.withValue(Data.MIMETYPE,
									Relation.CONTENT_ITEM_TYPE)
							.withValue(Relation.TYPE, Relation.TYPE_FRIEND)
							.withValue(Relation.NAME, contactBean.value)
							.build());
		} else if (contactBean.type.equalsIgnoreCase("MANAGER")) {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID,
									rawContactID)
							.withValue(Data.MIMETYPE,
									Relation.CONTENT_ITEM_TYPE)
							.withValue(Relation.TYPE, Relation.TYPE_MANAGER)
							.withValue(Relation.NAME, contactBean.value)
							.build());
		} else if (contactBean.type.equalsIgnoreCase("MOTHER")) {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID,
									rawContactID)
							.withValue(Data.MIMETYPE,
									Relation.CONTENT_ITEM_TYPE)
							.withValue(Relation.TYPE, Relation.TYPE_MOTHER)
							.withValue(Relation.NAME, contactBean.value)
							.build());
		} else if (contactBean.type.equalsIgnoreCase("PARENT")) {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID,
									rawContactID)
							.withValue(Data.MIMETYPE,
									Relation.CONTENT_ITEM_TYPE)
							.withValue(Relation.TYPE, Relation.TYPE_PARENT)
							.withValue(Relation.NAME, contactBean.value)
							.build());
		} else if (contactBean.type.equalsIgnoreCase("PARTNER")) {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID,
									rawContactID)
							.withValue(Data.MIMETYPE,
									Relation.CONTENT_ITEM_TYPE)
							.withValue(Relation.TYPE, Relation.TYPE_PARTNER)
							.withValue(Relation.NAME, contactBean.value)
							.build());
		} else if (contactBean.type.equalsIgnoreCase("REFERRED_BY")) {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID,
									rawContactID)
							.withValue(Data.MIMETYPE,
									Relation.CONTENT_ITEM_TYPE)
							.withValue(Relation.TYPE, Relation.TYPE_REFERRED_BY)
							.withValue(Relation.NAME, contactBean.value)
							.build());
		} else if (contactBean.type.equalsIgnoreCase("RELATIVE")) {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID,
									rawContactID)
							.withValue(Data.MIMETYPE,
									Relation.CONTENT_ITEM_TYPE)
							.withValue(Relation.TYPE, Relation.TYPE_RELATIVE)
							.withValue(Relation.NAME, contactBean.value)
							.build());
		} else if (contactBean.type.equalsIgnoreCase("SISTER")) {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID,
									rawContactID)
							.withValue(Data.MIMETYPE,
									Relation.CONTENT_ITEM_TYPE)
							.withValue(Relation.TYPE, Relation.TYPE_SISTER)
							.withValue(Relation.NAME, contactBean.value)
							.build());
		} else if (contactBean.type.equalsIgnoreCase("SPOUSE")) {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID,
									rawContactID)
							.withValue(Data.MIMETYPE,
									Relation.CONTENT_ITEM_TYPE)
							.withValue(Relation.TYPE, Relation.TYPE_SPOUSE)
							.withValue(Relation.NAME, contactBean.value)
							.build());
		} else {
			// any other type is stored with the type as custom label
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID,
									rawContactID)
							.withValue(Data.MIMETYPE,
									Relation.CONTENT_ITEM_TYPE)
							.withValue(Relation.TYPE, Relation.TYPE_CUSTOM)
							.withValue(Relation.LABEL, contactBean.type)
							.withValue(Relation.NAME, contactBean.value)
							.build());
		}

	}

	/**
	 * Every NICKNAME becomes a short-name nickname row; the bean type is not read, so a null type
	 * is harmless here.
	 */
	private void addNickname(ArrayList<ContentProviderOperation> contact_list,
			ContactDataBean contactBean, int rawContactID) {
		contact_list.add(ContentProviderOperation
				.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Phone.RAW_CONTACT_ID, rawContactID)
				.withValue(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE)
				.withValue(Nickname.TYPE, Nickname.TYPE_SHORT_NAME)
				.withValue(Nickname.NAME, contactBean.value).build());
	}

	/**
	 * Handles both IM and X-AIM beans; only HOME, WORK and OTHER map to standard IM types. No
	 * protocol column is set, so the row records the handle and its type but not which messaging
	 * service it belongs to.
	 */
	private void addIm(ArrayList<ContentProviderOperation> contact_list,
			ContactDataBean contactBean, int rawContactID) {
		if (contactBean.type.equalsIgnoreCase("HOME")) {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID,
									rawContactID)
							.withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE)
							.withValue(Im.TYPE, Im.TYPE_HOME)
							.withValue(Im.DATA, contactBean.value).build());
		} else if (contactBean.type.equalsIgnoreCase("WORK")) {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID,
									rawContactID)
							.withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE)
							.withValue(Im.TYPE, Im.TYPE_WORK)
							.withValue(Im.DATA, contactBean.value).build());
		} else if (contactBean.type.equalsIgnoreCase("OTHER")) {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID,
									rawContactID)
							.withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE)
							.withValue(Im.TYPE, Im.TYPE_OTHER)
							.withValue(Im.DATA, contactBean.value).build());
		} else {
			// Any other keyword is stored as a custom IM type labelled with the keyword; for
			// example, "personal" gives TYPE_CUSTOM with label "personal".
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID,
									rawContactID)
							.withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE)
							.withValue(Im.TYPE, Im.TYPE_CUSTOM)
							.withValue(Im.LABEL, contactBean.type)
							.withValue(Im.DATA, contactBean.value).build());
		}
	}

	/**
	 * Writes IP and X-SIP beans as SIP address rows; HOME, WORK and OTHER map to standard SIP
	 * types, while CUSTOM and every other keyword produce identical custom rows labelled with the
	 * bean type.
	 */
	private void addIp(ArrayList<ContentProviderOperation> contact_list,
			ContactDataBean contactBean, int rawContactID) {
		if (contactBean.type.equalsIgnoreCase("HOME")) {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID,
									rawContactID)
							.withValue(Data.MIMETYPE,
									SipAddress.CONTENT_ITEM_TYPE)
							.withValue(SipAddress.TYPE, SipAddress.TYPE_HOME)
							.withValue(SipAddress.SIP_ADDRESS, contactBean.value)
							.build());
		} else if (contactBean.type.equalsIgnoreCase("WORK")) {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID,
									rawContactID)
							.withValue(Data.MIMETYPE,
									SipAddress.CONTENT_ITEM_TYPE)
							.withValue(SipAddress.TYPE, SipAddress.TYPE_WORK)
							.withValue(SipAddress.SIP_ADDRESS, contactBean.value)
							.build());
		} else if (contactBean.type.equalsIgnoreCase("OTHER")) {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID,
									rawContactID)
							.withValue(Data.MIMETYPE,
									SipAddress.CONTENT_ITEM_TYPE)
							.withValue(SipAddress.TYPE, SipAddress.TYPE_OTHER)
							.withValue(SipAddress.SIP_ADDRESS, contactBean.value)
							.build());
		} else if (contactBean.type.equalsIgnoreCase("CUSTOM")) {
			// A bean typed "CUSTOM" receives the label "CUSTOM" here, unlike addPhone, where the
			// CUSTOM keyword writes no label.
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID,
									rawContactID)
							.withValue(Data.MIMETYPE,
									SipAddress.CONTENT_ITEM_TYPE)
							.withValue(SipAddress.TYPE, SipAddress.TYPE_CUSTOM)
							.withValue(SipAddress.LABEL, contactBean.type)
							.withValue(SipAddress.SIP_ADDRESS, contactBean.value)
							.build());
		} else {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID,
									rawContactID)
							.withValue(Data.MIMETYPE,
									SipAddress.CONTENT_ITEM_TYPE)
							.withValue(SipAddress.TYPE, SipAddress.TYPE_CUSTOM)
							.withValue(SipAddress.LABEL, contactBean.type)
							.withValue(SipAddress.SIP_ADDRESS, contactBean.value)
							.build());
		}
	}

	/**
	 * Maps URL beans to website rows and stores the value without checks. Seven keywords pick
	 * standard website types: HOME, HOMEPAGE, BLOG, PROFILE, WORK, FTP and OTHER; CUSTOM and any
	 * other keyword become a custom website labelled with the keyword.
	 */
	private void addWebsite(ArrayList<ContentProviderOperation> contact_list,
			ContactDataBean contactBean, int rawContactID) {
		// HOME and HOMEPAGE are distinct: HOME maps to TYPE_HOME, and HOMEPAGE to TYPE_HOMEPAGE.
		if (contactBean.type.equalsIgnoreCase("HOME")) {
			contact_list.add(ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID, rawContactID)
					.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE)
					.withValue(Website.TYPE, Website.TYPE_HOME)
					.withValue(Website.URL, contactBean.value).build());
		} else if (contactBean.type.equalsIgnoreCase("HOMEPAGE")) {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID,
									rawContactID)
							.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE)
							.withValue(Website.TYPE, Website.TYPE_HOMEPAGE)
							.withValue(Website.URL, contactBean.value).build());
		} else if (contactBean.type.equalsIgnoreCase("BLOG")) {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID,
									rawContactID)
							.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE)
							.withValue(Website.TYPE, Website.TYPE_BLOG)
							.withValue(Website.URL, contactBean.value).build());
		} else if (contactBean.type.equalsIgnoreCase("PROFILE")) {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID,
									rawContactID)
							.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE)
							.withValue(Website.TYPE, Website.TYPE_PROFILE)
							.withValue(Website.URL, contactBean.value).build());
		} else if (contactBean.type.equalsIgnoreCase("WORK")) {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID,
									rawContactID)
							.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE)
							.withValue(Website.TYPE, Website.TYPE_WORK)
							.withValue(Website.URL, contactBean.value).build());
		} else if (contactBean.type.equalsIgnoreCase("FTP")) {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID,
									rawContactID)
							.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE)
							.withValue(Website.TYPE, Website.TYPE_FTP)
							.withValue(Website.URL, contactBean.value).build());
		} else if (contactBean.type.equalsIgnoreCase("OTHER")) {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID,
									rawContactID)
							.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE)
							.withValue(Website.TYPE, Website.TYPE_OTHER)
							.withValue(Website.URL, contactBean.value).build());
		} else if (contactBean.type.equalsIgnoreCase("CUSTOM")) {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID,
									rawContactID)
							.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE)
							.withValue(Website.TYPE, Website.TYPE_CUSTOM)
							.withValue(Website.LABEL, contactBean.type)
							.withValue(Website.URL, contactBean.value).build());
		} else {
			// Fallback for any unlisted keyword; for example, type "portfolio" gives TYPE_CUSTOM
			// with label "portfolio".
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID,
									rawContactID)
							.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE)
							.withValue(Website.TYPE, Website.TYPE_CUSTOM)
							.withValue(Website.LABEL, contactBean.type)
							.withValue(Website.URL, contactBean.value).build());
		}
	}

	/**
	 * Every BDAY bean becomes a birthday event whose start date column holds the bean value as
	 * given, without parsing, so the stored date format is whatever the bean carries; the bean
	 * type is not read.
	 */
	private void addBirthDay(ArrayList<ContentProviderOperation> contact_list,
			ContactDataBean contactBean, int rawContactID) {
		contact_list
				.add(ContentProviderOperation
						.newInsert(Data.CONTENT_URI)
						.withValueBackReference(Phone.RAW_CONTACT_ID,
								rawContactID)
						.withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE)
						.withValue(Event.TYPE, Event.TYPE_BIRTHDAY)
						.withValue(Event.START_DATE,
								contactBean.value).build());
	}

	/**
	 * Handles contact_event and Events beans; only ANNIVERSARY and OTHER map to standard event
	 * types. Birthdays are not recognised here, so an event typed "BIRTHDAY" becomes a custom
	 * event labelled "BIRTHDAY" rather than a birthday row.
	 */
	private void addEvent(ArrayList<ContentProviderOperation> contact_list,
			ContactDataBean contactBean, int rawContactID) {

		if (contactBean.type.equalsIgnoreCase("ANNIVERSARY")) {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID,
									rawContactID)
							.withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE)
							.withValue(Event.TYPE, Event.TYPE_ANNIVERSARY)
							.withValue(Event.START_DATE, contactBean.value)
							.build());
		} else if (contactBean.type.equalsIgnoreCase("OTHER")) {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID,
									rawContactID)
							.withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE)
							.withValue(Event.TYPE, Event.TYPE_OTHER)
							.withValue(Event.START_DATE, contactBean.value)
							.build());
		} else if (contactBean.type.equalsIgnoreCase("CUSTOM")) {
			// CUSTOM produces the same row as the fallback, with the bean type itself as the
			// label.
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID,
									rawContactID)
							.withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE)
							.withValue(Event.TYPE, Event.TYPE_CUSTOM)
							.withValue(Event.LABEL, contactBean.type)
							.withValue(Event.START_DATE, contactBean.value)
							.build());
		} else {
			contact_list
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID,
									rawContactID)
							.withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE)
							.withValue(Event.TYPE, Event.TYPE_CUSTOM)
							.withValue(Event.LABEL, contactBean.type)
							.withValue(Event.START_DATE, contactBean.value)
							.build());
		}

	}

	/**
	 * Stores a NOTE value as a free-text note row without reading the bean type; each NOTE bean
	 * adds its own note row, so several notes are not merged.
	 */
	private void addNote(ArrayList<ContentProviderOperation> contact_list,
			ContactDataBean contactBean, int rawContactID) {
		contact_list.add(ContentProviderOperation
				.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Phone.RAW_CONTACT_ID, rawContactID)
				.withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE)
				.withValue(Note.NOTE, contactBean.value).build());
	}
}
