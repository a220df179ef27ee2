/*
 * Parses a vCard text file into two results held in static fields: a two-level map from property
 * key to type label to values, and a flat list of ContactDataBean rows. Each parseContact call
 * clears and refills both. It reads the file line by line and picks the version-2.1 or version-3.0
 * rules from the latest VERSION line. Each property is split into a parent key, a child label and
 * a value, and the value is cleaned by truncateSemicolon and replaceNewLine before it is stored.
 * The label helpers turn Android custom-row type numbers, grouped 3.0 labels and raw keys into
 * display text, using the constant holder classes at the end.
 */
package com.np.sharable.contacts;

import android.content.Context;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Pattern;

/**
 * Instances hold only the context and the toast. Parse results live in static fields, so every
 * instance reads and overwrites the same data, and callers read it only after parseContact
 * returns.
 */
public class VCardParser {
	
	static String TAG = "ContactPArser";
	/**
	 * Maps a parent key such as TEL to a child label such as CELL, then to the values in file
	 * order. LinkedHashMap keeps the order in which keys were first seen.
	 */
	public static LinkedHashMap<String, LinkedHashMap<String, ArrayList<String>>> contactMap = new LinkedHashMap<String, LinkedHashMap<String, ArrayList<String>>>();
	
	/**
	 * These markers surround a custom label on a grouped 3.0 line. parseContact takes the text
	 * between the last START_TAG and the last END_TAG, so a line ending in _$!<Mobile>!$_ yields
	 * Mobile.
	 */
	static String START_TAG="_$!<";
	static String END_TAG=">!$_";
	
	/**
	 * Holds one bean per recorded line, in read order. Unlike contactMap, it also gets lines whose
	 * empty value contactMap skipped, so the two can differ in count.
	 */
	public static ArrayList<ContactDataBean> contactDataBean = new ArrayList<ContactDataBean>();
	LinkedHashMap<String, String> linkedMap = new LinkedHashMap<String, String>();
	
	public final static int TYPE_HOMEPAGE  = 1;
	public final static int TYPE_BLOG      = 2;
	public final static int TYPE_PROFILE   = 3;
	public final static int TYPE_HOME      = 4;
	public final static int TYPE_WORK      = 5;
	public final static int TYPE_FTP       = 6;
	public final static int TYPE_OTHER     = 7;
	
	Context mContext;
	Toast toast;
	
	public VCardParser(Context context){
		mContext = context;
		// The toast is built once from the constructor's context and is shown only when
		// parseContact finds no file.
		toast = Toast.makeText(context,"Contact moved or deleted", Toast.LENGTH_SHORT);
	}
	
	/**
	 * Method for parsing contacts
	 * @param context the calling context
	 * @param file the vcard file
	 * @return false if the file does not exist, true otherwise
	 */
	public boolean parseContact(Context context, File file){

		// Stays 0 until a VERSION line is read. Earlier lines reach neither rule set, and with
		// parent still empty nothing is recorded.
		float v = 0;
		
		// parent, child and value carry over from one iteration to the next, so each branch below
		// has to set them. Setting parent to empty is how a line is dropped.
		String parent="";
		String child = "";
    	String value = "";
    	
		// Clearing first makes both static results hold only this file's contacts, and leaves them
		// empty if the file is missing.
		contactMap.clear();
		contactDataBean.clear();
		
		if(file.exists()){
		
			Scanner scanner;
	    	Scanner scanner1 = null;
	    	String line = "";
			String nextline = "";
			try {
			
				scanner = new Scanner(file);
				scanner.useDelimiter("\n");
			
				while(scanner.hasNextLine()){
				
					// The first nextLine returns the file's first line, which is never classified.
					// From then on, next() below stops just before the "\n", so the following
					// nextLine returns only the empty rest of that line. With BEGIN, VERSION and
					// FN lines, iteration one classifies VERSION and iteration two classifies FN.
					line = scanner.nextLine();
				
				    scanner1 = new Scanner(line);
				    scanner1.useDelimiter("\n");
				    
				    nextline = "";
					if(scanner.hasNextLine()){
						// With "\n" as the delimiter, this token is one whole line, including any
						// "\r". Only nextline is classified below.
						nextline=scanner.next();
					}
								
					if(nextline.startsWith("VERSION")){
						// Takes the text after the first colon, so VERSION:3.0 gives 3.0f.
						// Float.parseFloat ignores surrounding whitespace, so a trailing "\r" is
						// accepted. A bare "VERSION:" throws ArrayIndexOutOfBoundsException, which
						// this method does not catch.
						v=Float.parseFloat(nextline.split(":")[1]);
					}
					
					// vcard 2.1
					if(v==2.1f){
					
						// Version 2.1 branches split at the first colon only, so values that
						// contain colons, such as URLs, stay whole.
						if (nextline.startsWith("FN:")) {
		 					String[] split = nextline.split(":", 2);
		 					parent = split[0];
			 				child = parent;
			 				value = split[1];
		 				} else if (nextline.startsWith("TEL")) {
		 					String[] arr = nextline.split(":", 2);
		 					// TEL;CELL:555 gives parent TEL, child CELL and value 555. With no
		 					// parameter the child repeats the parent, so TEL:555 gives child TEL.
		 					String[] tempspl = arr[0].split(";");
		 					parent = tempspl[0];
		 					value = arr[1];
		 					if (tempspl.length > 1) {
		 						if (tempspl[1].equals("HOME")) {
		 						} else if (tempspl[1].equals("WORK")) {
		 						} else if (tempspl[1].equals("CELL")) {
		 						} else if (tempspl[1].equals("VOICE")) {
		 						} else if (tempspl[1].equals("PREF")) {
		 						} else {
								}
		 						// Whatever the checks above find, the first parameter becomes the
		 						// child. Only the first counts, so TEL;CELL;PREF:555 is filed
		 						// under CELL.
		 						child = tempspl[1];
		 					} else {
		 						child = parent;
		 					} 
            	
                    	} else if (nextline.contains("TEL;CELL;")) {
	            		
	            			String[] tempspl = nextline.split(":", 2);
	            			parent = tempspl[0];
	            			value = tempspl[1];
            	
                    	} else if (nextline.startsWith("EMAIL")) {
							// Split the same way as TEL: EMAIL;WORK:a@b is filed under EMAIL /
							// WORK, and a bare EMAIL line uses EMAIL as the child.
							String[] tempspl1 = nextline.split(":", 2);
							String[] tempspl = tempspl1[0]
									.split(";");
							parent = tempspl[0];
							value = tempspl1[1];
							if (tempspl.length > 1) {
								if (tempspl[1].equals("HOME")) {
								} else if (tempspl[1].equals("WORK")) {
								}
								child = tempspl[1];
							} else {
								child = parent;
							}
                    
                    	} else if (nextline.startsWith("X-ANDROID-CUSTOM")) {
			    
	                        value="";
							// The text after the first '/' is split on ';' into kind, value, type
							// number and custom label. For relation;Ann;1, relation becomes the
							// parent, type 1 gives child Assistant, and Ann is the value. split
							// drops trailing empty fields, so a matched kind with fewer than three
							// fields, or a third field that is not a number, throws a runtime
							// exception this method does not catch.
							String Str = nextline.substring(nextline
									.indexOf("/") + 1, nextline.length());
							String[] tempspl = Str.split(";");
							if (tempspl.length > 0) {
								if (nextline.contains("relation;")) {
									child = getRelationLabel(Integer
											.parseInt(tempspl[2]), tempspl);
									parent = tempspl[0];
								} else if (nextline.contains("contact_event;")) {
									child = getEventLabel(Integer
											.parseInt(tempspl[2]), tempspl);
									parent = tempspl[0];
								} else if (nextline.contains("nickname;")) {
									child = getNickNameLabel(Integer
											.parseInt(tempspl[2]), tempspl);
									parent = tempspl[0];
								} else {
									// Other kinds use the third field as the child, or the kind
									// itself when there are fewer than three fields.
									if (tempspl.length > 0) {
										parent = tempspl[0];
										String Str1 = tempspl.length > 1 ? tempspl[1] : "";
										child = tempspl.length > 2 ? tempspl[2] : parent;
									}
								}
								value = tempspl.length > 1 ? tempspl[1] : "";
							}
                    
						} else if (nextline.startsWith("X-SIP")) {  // (SIPADDRESS) 
	                
	               	 		// X-SIP, X-AIM, BDAY, NOTE, ORG, TITLE, URL and the phonetic names all
	               	 		// store the full key as both parent and child. The X- prefix is
	               	 		// stripped from the child later, so X-SIP ends up under X-SIP / SIP.
	               	 		String[] tempspl = nextline.split(":", 2);
	            			parent = tempspl[0];
	            			value = tempspl[1];
	            			child = parent;
	                    
                    	} else if (nextline.startsWith("X-AIM")) {  // (IMADDRESS)
	                
	               	 		String[] tempspl = nextline.split(":", 2);
	            			parent = tempspl[0];
	            			value = tempspl[1];
	            			child = parent;
	                    
                    	} else if (nextline.startsWith("BDAY")) {  // BIRTHDAY
	                
	               	 		String[] tempspl = nextline.split(":", 2);
	            			parent = tempspl[0];
	            			value = tempspl[1];
	            			child = parent;
	                    
                    	} else if (nextline.startsWith("NOTE")) {  // (NOTES)
	                
	               	 		String[] tempspl = nextline.split(":", 2);
	            			parent = tempspl[0];
	            			value = tempspl[1];
	            			child = parent;
	                    
                    	} else if (nextline.startsWith("ORG")) {  // ORGANIZATION
	                
	               	 		String[] tempspl = nextline.split(":", 2);
	            			parent = tempspl[0];
	            			value = tempspl[1];
	   					    child = parent;
	                    
                    	} else if (nextline.startsWith("TITLE")) { // (TITLE)
	                
	               	 		String[] tempspl = nextline.split(":", 2);
	            			parent = tempspl[0];
	            			value = tempspl[1];
	            			child = parent;
	                    
                    	} else if (nextline.startsWith("URL")) { // (URL)
	                
	               	 		String[] tempspl = nextline.split(":", 2);
	            			parent = tempspl[0];
	            			value = tempspl[1];
	            			child = parent;
	                    
                    	} else if (nextline.startsWith("X-PHONETIC-FIRST-NAME")) {  // PHONETICFIRSTNAME
	                
	               	 		String[] tempspl = nextline.split(":", 2);
	            			parent = tempspl[0];
	            			value = tempspl[1];
	            			child = parent;
	                    
                    	} else if (nextline.startsWith("X-PHONETIC-MIDDLE-NAME")) { // PHONETICMIDDLENAME
	                
	               	 		String[] tempspl = nextline.split(":", 2);
	            			parent = tempspl[0];
	            			value = tempspl[1];
	            			child = parent;
	                    
                    	} else if (nextline.startsWith("X-PHONETIC-LAST-NAME")) { // PHONETICLASTNAME
	                
	               	 		String[] tempspl = nextline.split(":", 2);
	            			parent = tempspl[0];
	            			value = tempspl[1];
	            			child = parent;
	                    
                    	} else if (nextline.startsWith("ADR")) {  // (ADDRESS)
	                
	               	 		String[] tempspl1 = nextline.split(":", 2);
	            			String[] tempspl = tempspl1[0].split(";");
	            			parent = tempspl[0];
	            			value = tempspl1[1];

	            			// ADR;HOME:;;1 Main St;Town gives child HOME, while a bare ADR line is
	            			// filed under OTHER rather than repeating the parent. The value keeps
	            			// its inner ';' parts; only the outer semicolons are removed later.
	            			if (tempspl.length > 1) {
							if (tempspl[1].equals("HOME")) {
							} else if (tempspl[1].equals("WORK")) {
							} else if (tempspl[1].equals("X-Custom")) {
							}
							child = tempspl[1];
	            			} else {
	            				child = "OTHER";
	            			}
	                    
                    	} else if (nextline.startsWith("END")) {  // End of Person

	                    	// END, and in the else below any unmatched line such as VERSION or a
	                    	// later BEGIN, empties the parent, so the common step records nothing.
	                    	value = "";
	                    	parent = "";
	                    
                    	} else {
	                    
	                    	value = "";
	                    	parent = "";
                    	} 
				
					}
					// vcard 3.0 
					else if(v==3.0f){
					
						// item1.TEL;type=CELL:555 splits into tempspl1 {item1.TEL;type=CELL, 555},
						// tempspl {item1.TEL, type=CELL} and p1 {item1, TEL}.
						String[] tempspl1 = nextline.split(":", 2);
						String[] tempspl = tempspl1[0].split(";");
						
						String p1[] = tempspl[0].split("\\.");
						child = "";
						
						if(p1.length>1){
							// The group prefix such as item1. is dropped, and the last
							// dot-separated part becomes the parent.
							parent = p1[p1.length-1];
							
							// grouped item: the following line may carry the custom label
							if(scanner.hasNext(Pattern.compile(".*" + Pattern.quote(START_TAG) + ".*", Pattern.DOTALL))){
								nextline=scanner.next();
								if(nextline.contains(START_TAG)){
									int pos = nextline.lastIndexOf(START_TAG);
									// A line with START_TAG but no END_TAG makes lastIndexOf
									// return -1, and substring then throws.
									child = nextline.substring(pos+START_TAG.length(), nextline.lastIndexOf(END_TAG));
								}
							}
							
						}else{
							parent = tempspl[0];
						}
						
						parent = getLabel(parent); // translate known keys to labels
						// A line without a colon gives a one-element split, so the whole line
						// becomes the value.
						value = tempspl1[tempspl1.length-1];
						
						if(tempspl.length>0){
						
							// Only the last parameter is read, and only its text after the last
							// '='. TEL;type=CELL;type=pref:555 gives child pref, while a parameter
							// without '=', such as TEL;CELL:555, leaves the child empty. Grouped
							// lines skip this step, so a label taken from the next line is kept,
							// and a grouped line without one keeps an empty child.
							String p2[] = tempspl[tempspl.length-1].split("=");
							if(p2.length>1){
								if(p1.length<=1){
									child = p2[p2.length-1];
								}
							}
							
						}else{
							child = "";
						}
		            	
						// These framing and name keys are dropped by emptying the parent, so only
						// the remaining properties reach the maps.
						if(parent.equalsIgnoreCase("BEGIN")){
							parent = "";
							child = "";
						}else if(parent.equalsIgnoreCase("VERSION")){
							parent = "";
							child = "";
						}else if(parent.equalsIgnoreCase("F")){
							parent = "";
							child = "";
						}else if(parent.equalsIgnoreCase("N")){
							parent = "";
							child = "";
						}else if(parent.equalsIgnoreCase("PRODID")){
							parent = "";
							child = "";
						}else if(parent.equalsIgnoreCase("END")){
							parent = "";
							child = "";
						}
					}
					
					// removing X- prefix from child
					if (child.startsWith("X-")) {
						// This applies to both versions: X-Custom becomes Custom and X-SIP becomes
						// SIP, matching the child keys getChildString knows.
						child = child.substring(2, child.length());
					}
					
					// Before a value is stored it passes through truncateSemicolon, then
					// replaceNewLine. For example, ;;Main St;; becomes Main St.
					if (!parent.matches("")) {
						
						// group values by parent and child key
						if (contactMap.containsKey(parent)) {
							if (contactMap.get(parent).containsKey(child)) {
								// value.matches("") holds only for an empty string. For a parent
								// already seen, an empty value adds nothing, not even a new child
								// list.
								if (!value.matches("")) {
									
									// remove semi-colon
									value = truncateSemicolon(value);
									value = replaceNewLine(value);
									
									contactMap.get(parent).get(child).add(value);
								}
							} else {
								ArrayList<String> values = new ArrayList<String>();
								if (!value.matches("")) {
									
									// remove semi-colon
									value = truncateSemicolon(value);
									//remove literal and add space
									value = replaceNewLine(value);
									values.add(value);
									contactMap.get(parent).put(child, values);
								}
							}
						} else {
							// The first value of a new parent is stored even when empty, so every
							// recorded parent has at least one child list.
							LinkedHashMap<String, ArrayList<String>> temp = new LinkedHashMap<String, ArrayList<String>>();
							ArrayList<String> values = new ArrayList<String>();
							// remove semi-colon
							value = truncateSemicolon(value);
							//remove literal and add space
							value = replaceNewLine(value);
							values.add(value);
							temp.put(child, values);
							contactMap.put(parent, temp);
						}
						// The bean is added for each recorded line, even when contactMap skipped
						// its empty value.
						ContactDataBean bean = new ContactDataBean();
						bean.parent=parent;
						bean.value=value;
						bean.type=child;
						contactDataBean.add(bean);
					}
								
				}
				
				int count = contactMap.size();
				
				for (int i = 0; i < count; i++) {
					List<String> keys = new ArrayList<String>(contactMap
							.keySet());
					String key = keys.get(i);
					LinkedHashMap<String, ArrayList<String>> maps = contactMap
							.get(key);
					int size = maps.size();
					for (int j = 0; j < size; j++) {
						List<String> keys1 = new ArrayList<String>(maps
								.keySet());
						String key1 = keys1.get(j);
						ArrayList<String> arrlst = maps.get(key1);
						int sze = arrlst.size();
						for (int k = 0; k < sze; k++) {
						}

					}

				}
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// Returns true whenever the file existed, including when opening it then failed with
			// FileNotFoundException, which is only printed.
			return true;
		}else{
			toast.show();
			return false;
		}
	}
	
	/**
	 * Method to return custom relation form android custom relation tag.
	 * 
	 * @param type
	 *            number associated with specific relation
	 * @param tempspl
	 *            the input string split on ";"
	 * @return the individual relation.
	 */
	public String getRelationLabel(int type, String[] tempspl) {
		String Str = "";
		// Numbers outside the Relations constants give an empty string. Custom type 0 reads the
		// fourth field, so relation;Ann;0;Coach gives Coach, and a row without that field throws.
		switch (type) {
		case Relations.TYPE_ASSISTANT:
			Str = "Assistant";
			break;
		case Relations.TYPE_BROTHER:
			Str = "Brother";
			break;
		case Relations.TYPE_CHILD:
			Str = "Child";
			break;
		case Relations.TYPE_CUSTOM:
			Str = tempspl[3];
			break;
		case Relations.TYPE_DOMESTIC_PARTNER:
			Str = "Domestic Partner";
			break;
		case Relations.TYPE_FATHER:
			Str = "Father";
			break;
		case Relations.TYPE_FRIEND:
			Str = "Friend";
			break;
		case Relations.TYPE_MANAGER:
			Str = "Manager";
			break;
		case Relations.TYPE_MOTHER:
			Str = "Mother";
			break;
		case Relations.TYPE_PARENT:
			Str = "Parent";
			break;
		case Relations.TYPE_PARTNER:
			Str = "Partner";
			break;
		case Relations.TYPE_REFERRED_BY:
			Str = "Referred By";
			break;
		case Relations.TYPE_RELATIVE:
			Str = "Relative";
			break;
		case Relations.TYPE_SISTER:
			Str = "Sister";
			break;
		case Relations.TYPE_SPOUSE:
			Str = "Spouse";
			break;
		default:
			break;
		}
		return Str;
	}

	/**
	 * Maps an Android event type number to a label. 0 takes the fourth field as a custom label,
	 * and unknown numbers give an empty string. The switch unboxes the Integer, so a null type
	 * would throw NullPointerException; parseContact always passes a parsed int.
	 */
	public String getEventLabel(Integer type, String[] tempspl) {
		String Str = "";
		switch (type) {
		case Event.TYPE_BIRTHDAY:
			Str = "Birthday";
			break;
		case Event.TYPE_ANNIVERSARY:
			Str = "Anniversary";
			break;
		case Event.TYPE_OTHER:
			Str = "Other";
			break;
		case Event.TYPE_CUSTOM:
			Str = tempspl[3];
			break;
		default:
			break;
		}
		return Str;
	}

	/**
	 * Nickname counterpart of getRelationLabel: type 1 gives Default, 0 takes the custom fourth
	 * field, and unknown numbers give an empty string.
	 */
	public String getNickNameLabel(int type, String[] tempspl) {
		String Str = "";
		switch (type) {
		case NickName.TYPE_CUSTOM:
			Str = tempspl[3];
			break;
		case NickName.TYPE_DEFAULT:
			Str = "Default";
			break;
		case NickName.TYPE_INITIALS:
			Str = "Initials";
			break;
		case NickName.TYPE_MAINDEN_NAME:
			Str = "Mainden Name";
			break;
		case NickName.TYPE_OTHER_NAME:
			Str = "Other Name";
			break;
		case NickName.TYPE_SHORT_NAME:
			Str = "Short Name";
			break;
		default:
			break;
		}
		return Str;
	}

	/**
	 * remove leading and trailing semicolons
	 * 
	 * @param chidlStr
	 * @return the trimmed string without leading or trailing semicolons
	 */
	private String truncateSemicolon(String chidlStr) {
		// Trims whitespace first, then strips one semicolon per pass, front before back, until
		// neither end has one. ;;Main St;City;; becomes Main St;City. Whitespace exposed by
		// stripping stays, so ; a ; becomes " a ", and empty input returns empty.
		String value = chidlStr.trim();
		boolean flag = false;
		while (!flag) {
			if (value.startsWith(";")) {
				value = value.substring(1, value.length());
			} else if (value.endsWith(";")) {
				value = value.substring(0, value.length() - 1);
			} else {
				flag = true;
			}

		}
		return value;
	}
	
	/**
	 * replace literal "\n" sequences with a space.
	 * 
	 * @param value
	 * @return the trimmed string with literal "\n" replaced
	 */
	private String replaceNewLine(String value) {
		
		// Each pass replaces the first two-character sequence backslash-n with a space, so the
		// escaped text 1 Main St\nTown becomes 1 Main St Town. Trimming happens only before the
		// replacement, so a trailing escape leaves a trailing space.
		String line = value.trim();
		boolean flag = true;
		
		while (flag) {
			int l = line.length();
			if(line.contains("\\n")){
				int n = line.indexOf("\\n");
				line=line.substring(0,n)+" "+line.substring(n+2,l);
			}
			else{
				flag= false;
			}
		}
		
		return line;
	}

	/**
	 * child string conversion
	 * 
	 * @param childStr
	 * @return the display text for the child key
	 */
	public static String getChildString(String childStr) {
		// Turns a stored child key into its display text and ignores case. Keys that repeat their
		// parent, such as FN or SIP once the X- prefix is stripped, map to empty. Unknown keys,
		// such as custom labels, come back unchanged.
		String child = childStr;
		if (childStr.equalsIgnoreCase("FN")) {
			child = "";
		} else if (childStr.equalsIgnoreCase("PHONETIC-LAST-NAME")) {
			child = "";
		} else if (childStr.equalsIgnoreCase("PHONETIC-FIRST-NAME")) {
			child = "";
		} else if (childStr.equalsIgnoreCase("PHONETIC-MIDDLE-NAME")) {
			child = "";
		} else if (childStr.equalsIgnoreCase("nickname")) {
			child = "";
		} else if (childStr.equalsIgnoreCase("TEL")) {
			child = "Phone";
		} else if (childStr.equalsIgnoreCase("EMAIL")) {
			child = "Email";
		} else if (childStr.equalsIgnoreCase("ADR")) {
			child = "Address";
		} else if (childStr.equalsIgnoreCase("ORG")) {
			child = "";
		} else if (childStr.equalsIgnoreCase("TITLE")) {
			child = "";
		} else if (childStr.equalsIgnoreCase("URL")) {
			child = "";
		} else if (childStr.equalsIgnoreCase("PREF")) {
			child = "Main";
		} else if (childStr.equalsIgnoreCase("PAGER")) {
			child = "Pager";
		} else if (childStr.equalsIgnoreCase("VOICE")) {
			child = "Other";
		} else if (childStr.equalsIgnoreCase("CELL")) {
			child = "Mobile";
		} else if (childStr.equalsIgnoreCase("HOME")) {
			child = "Home";
		} else if (childStr.equalsIgnoreCase("WORK")) {
			child = "Work";
		} else if (childStr.equalsIgnoreCase("BDAY")) {
			child = "";
		} else if (childStr.equalsIgnoreCase("NOTE")) {
			child = "";
		} else if (childStr.equalsIgnoreCase("relation")) {
			child = "";
		} else if (childStr.equalsIgnoreCase("SIP")) {
			child = "";
		} else if (childStr.equalsIgnoreCase("AIM")) {
			child = "AIM";
		} else if (childStr.equalsIgnoreCase("contact_event")) {
			child = "";
		} else if (childStr.equalsIgnoreCase("Custom")) {
			child = "Custom";
		} else if (childStr.equalsIgnoreCase("DEFAULT")) {
			child = "";
		} else if (childStr.equalsIgnoreCase("DATE")) {
			child = "";
		} else if (childStr.equalsIgnoreCase("HOMEPAGE")) {
			child = "Home Page";
		} else if (childStr.equalsIgnoreCase("MAIN")) {
			child = "Main";
		} else if (childStr.equalsIgnoreCase("OTHER")) {
			child = "Other";
		}
		return child;
	}

	/**
	 * parent string conversion
	 * 
	 * @param parentStr
	 * @return the display text for the parent key
	 */
	public static String getParentString(String parentStr) {
		// Parent keys keep their X- prefix, unlike child keys, so X-SIP and X-AIM are matched here
		// with the prefix. relation and contact_event come from X-ANDROID-CUSTOM rows. Matching
		// ignores case, and unknown keys come back unchanged.
		String parent = parentStr;
		if (parentStr.equalsIgnoreCase("FN")) {
			parent = "Name";
		} else if (parentStr.equalsIgnoreCase("X-PHONETIC-LAST-NAME")) {
			parent = "Phonetic Last Name";
		} else if (parentStr.equalsIgnoreCase("X-PHONETIC-FIRST-NAME")) {
			parent = "Phonetic First Name";
		} else if (parentStr.equalsIgnoreCase("X-PHONETIC-MIDDLE-NAME")) {
			parent = "Phonetic Middle Name";
		} else if (parentStr.equalsIgnoreCase("nickname")) {
			parent = "Nickname";
		} else if (parentStr.equalsIgnoreCase("TEL")) {
			parent = "Phone";
		} else if (parentStr.equalsIgnoreCase("EMAIL")) {
			parent = "Email";
		} else if (parentStr.equalsIgnoreCase("ADR")) {
			parent = "Address";
		} else if (parentStr.equalsIgnoreCase("ORG")) {
			parent = "Organization";
		} else if (parentStr.equalsIgnoreCase("TITLE")) {
			parent = "Title";
		} else if (parentStr.equalsIgnoreCase("URL")) {
			parent = "Website";
		} else if (parentStr.equalsIgnoreCase("PREF")) {
			parent = "Main";
		} else if (parentStr.equalsIgnoreCase("VOICE")) {
			parent = "Other";
		} else if (parentStr.equalsIgnoreCase("CELL")) {
			parent = "Mobile";
		} else if (parentStr.equalsIgnoreCase("HOME")) {
			parent = "Home";
		} else if (parentStr.equalsIgnoreCase("WORK")) {
			parent = "Work";
		} else if (parentStr.equalsIgnoreCase("BDAY")) {
			parent = "Birthday";
		} else if (parentStr.equalsIgnoreCase("NOTE")) {
			parent = "Notes";
		} else if (parentStr.equalsIgnoreCase("relation")) {
			parent = "Relation";
		} else if (parentStr.equalsIgnoreCase("X-SIP")) {
			parent = "Internet Call";
		} else if (parentStr.equalsIgnoreCase("X-AIM")) {
			parent = "IM";
		} else if (parentStr.equalsIgnoreCase("contact_event")) {
			parent = "Events";
		} else if (parentStr.equalsIgnoreCase("X-Custom")) {
			parent = "Custom";
		}
		return parent;
	}

	private String getLabel(String key) {
		// Applied to every 3.0 parent before it is stored, so these keys are stored under display
		// names; for example, item1.X-ABLabel is stored under Label.
		String parent = key;
		if (key.equalsIgnoreCase("X-ABLabel")) {
			parent = "Label";
		} else if (key.equalsIgnoreCase("X-ABRELATEDNAMES")) {
			parent = "Relation";
		} else if (key.equalsIgnoreCase("X-ABDATE")) {
			parent = "Events";
		} else if (key.equalsIgnoreCase("IMPP")) {
			parent = "IM";
		}
		return parent;
	}

	/**
	 * Class containing values for phone number.
	 */
	class Phone {

		/**
		 * The type is HOME.
		 */
		public static final int TYPE_HOME = 1;

		/**
		 * The type is MobilePhone.
		 */
		public static final int TYPE_MOBILE = 2;

		/**
		 * The type is WORK.
		 */
		public static final int TYPE_WORK = 3;

		/**
		 * The type is a fax at work.
		 */
		public static final int TYPE_FAX_WORK = 4;

		/**
		 * The type is a fax at home.
		 */
		public static final int TYPE_FAX_HOME = 5;

		/**
		 * The type is a pager
		 */
		public static final int TYPE_PAGER = 6;

		/**
		 * The type catches all for any number that doesn't fit previous ones.
		 */
		public static final int TYPE_OTHER = 7;

		/**
		 * The type is callback number.
		 */
		public static final int TYPE_CALLBACK = 8;

		/**
		 * The type is car-phone number.
		 */
		public static final int TYPE_CAR = 9;

		/**
		 * The type is company main number.
		 */
		public static final int TYPE_COMPANY_MAIN = 10;

		/**
		 * The type is ISDN.
		 */
		public static final int TYPE_ISDN = 11;

		/**
		 * The type is the Main number.
		 */
		public static final int TYPE_MAIN = 12;

		/**
		 * The type is a fax machine number.
		 */
		public static final int TYPE_OTHER_FAX = 13;

		/**
		 * The type is the Radio phone number.
		 */
		public static final int TYPE_RADIO = 14;

		/**
		 * The type is the telex number.
		 */
		public static final int TYPE_TELEX = 15;

		/**
		 * The type is the TTY TDD phone number.
		 */
		public static final int TYPE_TTY_TDD = 16;

		/**
		 * The type is WorkMobile.
		 */
		public static final int TYPE_WORK_MOBILE = 17;

		/**
		 * The type is WorkPager.
		 */
		public static final int TYPE_WORK_PAGER = 18;

		/**
		 * The type is assistant.
		 */
		public static final int TYPE_ASSISTANT = 19;

		/**
		 * The type is MMS.
		 */
		public static final int TYPE_MMS = 20;
	}

	/**
	 * class containing values for emails
	 */

	class Emails {
		/**
		 * Type of email used in predefined label.
		 */
		public static final int TYPE_HOME = 1;

		/**
		 * Type of email used in predefined label.
		 */
		public static final int TYPE_WORK = 2;

		/**
		 * The type is OTHER.
		 */
		public static final int TYPE_OTHER = 3;

		/**
		 * The type is a mobile email.
		 */
		public static final int TYPE_MOBILE = 4;
	}

	/**
	 * Events types
	 */
	class Event {

		/**
		 * Type is TYPE_CUSTOM.
		 */
		public static final int TYPE_CUSTOM = 0;

		/**
		 * Type is TYPE_ANNIVERSARY.
		 */
		public static final int TYPE_ANNIVERSARY = 1;

		/**
		 * Type is TYPE_OTHER.
		 */
		public static final int TYPE_OTHER = 2;

		/**
		 * Type is TYPE_BIRTHDAY.
		 */
		public static final int TYPE_BIRTHDAY = 3;
	}

	/**
	 * Relations types
	 */
	class Relations {

		/**
		 * Custom = 0 Assistant = 1 Brother = 2 Child = 3 DomesticPartner = 4
		 * Father = 5 Friend = 6 Manager = 7 Mother = 8 Parent = 9 Partner = 10
		 * ReferredBy = 11 Relative = 12 Sister = 13 Spouse = 14
		 */

		public static final int TYPE_CUSTOM = 0;
		/**
		 * Compared with the third field of an X-ANDROID-CUSTOM relation row after it is parsed as
		 * an int.
		 */
		public static final int TYPE_ASSISTANT = 1;
		public static final int TYPE_BROTHER = 2;
		public static final int TYPE_CHILD = 3;
		public static final int TYPE_DOMESTIC_PARTNER = 4;
		public static final int TYPE_FATHER = 5;
		public static final int TYPE_FRIEND = 6;
		public static final int TYPE_MANAGER = 7;
		public static final int TYPE_MOTHER = 8;
		public static final int TYPE_PARENT = 9;
		public static final int TYPE_PARTNER = 10;
		public static final int TYPE_REFERRED_BY = 11;
		public static final int TYPE_RELATIVE = 12;
		public static final int TYPE_SISTER = 13;
		public static final int TYPE_SPOUSE = 14;

	}

	/**
	 * Nick name types
	 */
	class NickName {

		/**
		 * getNickNameLabel compares these with the third field of an X-ANDROID-CUSTOM nickname
		 * row. 0 means the label is that row's fourth field.
		 */
		public static final int TYPE_CUSTOM = 0;
		public static final int TYPE_DEFAULT = 1;
		public static final int TYPE_OTHER_NAME = 2;
		public static final int TYPE_MAINDEN_NAME = 3;
		public static final int TYPE_SHORT_NAME = 4;
		public static final int TYPE_INITIALS = 5;
	}
}
