package app.layout;

/**
 * The 10-byte body PropertyRecord2 (sid 0x1C1) writes: a kind, a stream offset and the first and
 * last index it covers. PropertyRecord2's own name for it, MethodInfo, is ClassEncoder's (and
 * BiffRecordReader's sheet object) meaning.
 */
class PropertySpan {

    int kind;

    int offset;

    int first;

    int last;
}
