package app.layout;

import java.util.ArrayList;

/**
 * The records of a pivot cache as its part gives them (AbstractPart.getBinary): one Object[] per
 * source record with a slot per cache field (entries), per field whether its values are stored as
 * shared-item indexes (flags), and the part's body -- the record list once a reader has set the
 * header up, null before (AbstractPart then reports no records).
 */
class PartHeader {
    /** The records, one Object[] per record. */
    final ArrayList entries = new ArrayList();
    /** Per field: the values are shared-item indexes; null until the field count is known. */
    boolean[] flags;
    /** The records once they are being read; null while the part has none. */
    Object body;
}
