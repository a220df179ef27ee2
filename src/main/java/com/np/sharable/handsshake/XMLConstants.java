package com.np.sharable.handsshake;

/**
 * Constants used by the handshake package
 *
 */

public interface XMLConstants {
    // Types of messages
    int REQUEST = 0x1;
    int RESPONSE = 0x2;

    // Types of Content
    int FILE = 0x1;
    int FOLDER = 0x2;

    // Size format
    int TWO = 2;
    int FIVE = 5;
    int TEN = 10;
    int KB = 1024;
    int MB = 1024 * 1024;

    // File Reading Constants
    int BUFFER_SIZE_READ_XML = 128;
    int BUFFER_SIZE_READ_FILE = 8192; //0x002000
    int BUFFER_SIZE_READ_THUMB = 1024; //0x000400
    int TOTAL_READ_ATTEMPT = 5;

    // Max data size that can be read in single temp file
    int RECEIVING_DATA_LIMIT = 0x200000; //2MB in bytes

}
