/*
 * Holds the constants the app shares: byte size units, transfer status and failure codes, logging
 * detail levels, producer and consumer timeouts, directory and preference names, video display
 * heights and upload type codes. Any class can use them by implementing the interface or by naming
 * it. Every field is implicitly public, static and final.
 */
package com.np.sharable.util;

import java.util.HashMap;

public interface UtilitiesConstants {

    public static final int KB = 1024;

    public static final int MB = 1024 * 1024;

    /**
     * The product is worked out in int arithmetic and gives 1073741824, which is still below
     * Integer.MAX_VALUE (2147483647), so it is only widened to long after it is computed; one more
     * factor of 1024 would overflow before that widening.
     */
    public static final long GB = 1024 * 1024 * 1024;


    public final static String EXTENED_VALUE = "val";
    public final static String EXTENDED_PREF = "extended_pref";

    public final static String IMAGES_KEY = "Images";
    public final static String VIDEOS_KEY = "Video";
    public final static String SONGS_KEY = "Audio";
    public final static String OTHERS_KEY = "Device Memory";
    public final static String DOWNLOAD_KEY = "download";
    public final static String PUBLIC_KEY = "Public";

    public final static String NO_OF_DOWNLOADKEY = "DWN_KEY";

    /**
     * Transfer lifecycle states; the plain failure codes start at 30, and the more detailed
     * failure codes declared further down use the 3xx range.
     */
    int QUEUED_STATUS 				  =  0,
            ACTIVE_STATUS 				  =  1,
            RUNNING_STATUS 				  =  2,
            COMPLETE_STATUS 			  =  4,
            CANCEL_STATUS 				  =  5,
            FAIL_STATUS 				  =  30,
            /*The requested resource was not found*/
            FAIL_STATUS_FILE_NOT_FOUND 	  =  33;

    /**
     * Logging detail levels, where each higher value adds one more piece of location information
     * (method, class, file) according to the notes on each.
     */
    int DETAIL_ONLY					   						=  0,
            /* Log onlyt the method and class Name: e:g <FileStorageManager.useFileStorage> */
            METHOD_NAME											=  1,
            /* Log the Method and the class Name */
            CLASS_METHOD_NAME									=  2,
            /* Log file name, method and the class Name */
            FILE_CLASS_METHOD_NAME								=  3;

    /**
     * The producer waits 2000 ms longer than the consumer (302000 against 300000).
     */
    public static final long Producer_timeout = 302000L;

    public static final long Consumer_timeout = 300000L;

    public static final int MAX_TRIAL_DOWNLOADS = 40;

    public final static String SHARABLE_DOWNLOAD_DIRECTORY = "Sharable";

    //ToS DownLoad Sending File name
    public final static String DOWNLOAD_FILE_NAME = "dwn.txt";


    //Video Player Image Dimentions

    public final static int DISPLAY_HEIGHT_320 = 320;


    public final static int DISPLAY_HEIGHT_400 = 400;


    public final static int DISPLAY_HEIGHT_480 = 480;


    public final static int DISPLAY_HEIGHT_640 = 640;


    public final static int DISPLAY_HEIGHT_800 = 800;


    public final static int DISPLAY_HEIGHT_854 = 854;


    public final static int DISPLAY_HEIGHT_1024 = 1024;


    public final static int DISPLAY_HEIGHT_1280 = 1280;



    //Favorite Icon directory
    public final static String FAVORITE_ICON_DIRECTORY = "fav_icon";


    //Profile image directory
    public final static String PROFILE_DIRECTORY = "profile";



    public final static String SHAREDPREF_NAME = "sharable";

    public static final String InAppID = "sharable_1_0_0";

    public static final String APP_PURCHASED = "APP_PURCHASED";


    /**
     * File upload types
     */
    int
            CONTACT_FILE_TYPE_KEY 						  	   			=  1,
            AUDIO_FILE_TYPE_KEY									   	    =  2,
            PHOTO_FILE_TYPE_KEY 								   	   	=  3,
            VIDEO_FILE_TYPE_KEY 								   	   	=  4;

     /**
             * Store the roll-ups data in HashMap
             */

    public static HashMap<String, Long> idMap = new HashMap<String, Long>();

    public static final String APP_NAME_DIRECTORY="Sharable";

    /**
     * Failure codes group by tens: 31x push problems, 320/321 cancel, 340/341 disk full, 350/351
     * trial; within a pair, a final 0 marks the local side (SELF) and a final 1 the remote side.
     */
    int

            FAIL_STATUS_CANCEL_SELF 	   = 320,

    FAIL_STATUS_CANCEL_REMOTE 	   = 321,

    FAIL_STATUS_PUSH_REJECTED 	   = 310,

    FAIL_STATUS_PUSH_LIMIT_CROSSED = 311,

    FAIL_STATUS_PUSH_RESPONSE_TIMEOUT = 312,

    FAIL_STATUS_DISKFULL_SELF 	   = 340,

    FAIL_STATUS_DISKFULL_REMOTE    = 341,

    FAIL_STATUS_TRIAL_SELF 		   = 350,

    FAIL_STATUS_TRIAL_REMOTE 		= 351;


    /**
     * One day in milliseconds, 1000*60*60*24 = 86400000, which fits in an int.
     */
    int COMPLETE_DAY=1000*60*60*24;
}
