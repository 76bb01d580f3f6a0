package app.layout;

import java.util.ArrayList;

/**
 * The SXEx record of a BIFF8 pivot view (MS-XLS 0x00F1) as SheetRecordParser reads it: the
 * number of SxFormat records (version) and of SxSelect records (count) that follow, the two
 * halves of its grbit (offsetA, offsetB), and its six optional strings -- the error caption
 * (nameA), the empty-cell caption (nameB), the tag (nameC), the page field style (nameD), the
 * table style (nameE) and the vacated-cells style (nameF) -- with the records after it that are
 * not formats, kept raw to be written back (entries; null when there are none).
 */
class SheetLayout {

    int version;

    int count;

    int offsetA;

    int offsetB;

    String nameA;

    String nameB;

    String nameC;

    String nameD;

    String nameE;

    String nameF;

    ArrayList entries;
}
