/*
 * Holds Token2 records in insertion order, and supports iteration and a deep copy that copies each
 * record.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;
import java.util.Iterator;

/// <summary>
    ///     Represents a cloneable record list.
    /// </summary>
    final class RecordList
    implements Cloneable, Iterable<Token2> {
        private ArrayList<Token2> records = new ArrayList<Token2>();
        private Object copyClone() {
            try {
                return (Object)this.clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
        /**
         * Clones this object, then gives the clone its own list. Without that, the clone would
         * share this list, and adding to it while iterating this would change the list being
         * iterated.
         */
        final RecordList deepCopy() {
            RecordList recordList = (RecordList)copyClone();
            recordList.records = new ArrayList<Token2>();
            for (Token2 vr : this) {
                recordList.addRecord(vr.copy());
            }
            return recordList;
        }
        final void addRecord(Token2 record) {
            Lists.addAndGetIndex(this.records, record);
        }
        public final int getCount() {
            return this.records.size();
        }
        @Override
        public final Iterator<Token2> iterator() {
            return records.iterator();
        }
    }
