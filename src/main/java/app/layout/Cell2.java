package app.layout;

/**
 * A user of a shared workbook as the user list keeps it (Worksheet.options, written by
 * SheetRecordWriter as one HandshakePacket each, record 400): the user's id code, the GUID of the
 * user's session, the user name and the time the user opened the workbook.
 */
class Cell2 {
    /** The user id. */
    int code;
    /** The 16-byte GUID of the user's session. */
    byte[] data;
    /** The user name. */
    String name;
    /** When the user opened the workbook. */
    CalendarDate owner;
}
