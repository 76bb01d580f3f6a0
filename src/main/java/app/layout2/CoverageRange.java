package app.layout2;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * One entry of a KF8 index record (INDX/IDXT): the label, then the control bytes, then the tag
 * values the TAGX table describes. Read from the reader's current position.
 * Skeleton entries carry the fragment count (tag 1) and start/length (tag 6); fragment entries
 * carry the insert position as label, the file number (tag 3), the sequence number (tag 4) and
 * start/length (tag 6).
 */
final class CoverageRange {
    private final String label;
    private final HashMap<Integer, int[]> values = new HashMap<Integer, int[]>();

    CoverageRange(RecordReader r, int controlByteCount, StyleFlags2[] tags) {
        int labelLength = r.readByte() & 0xFF;
        byte[] text = new byte[labelLength];
        for (int i = 0; i < labelLength; i++) {
            text[i] = r.readByte();
        }
        label = new String(text, StandardCharsets.US_ASCII);

        int[] controlBytes = new int[controlByteCount];
        for (int i = 0; i < controlByteCount; i++) {
            controlBytes[i] = r.readByte() & 0xFF;
        }

        // First pass: how many values (or value bytes) each present tag has.
        int count = tags.length;
        int[] valueCounts = new int[count];
        int[] valueBytes = new int[count];
        boolean[] present = new boolean[count];
        int controlIndex = 0;
        for (int t = 0; t < count; t++) {
            StyleFlags2 tag = tags[t];
            if (tag.isEnabled()) {
                controlIndex++;
                continue;
            }
            int mask = tag.getThird() & 0xFF;
            int value = controlIndex < controlBytes.length ? controlBytes[controlIndex] & mask : 0;
            if (value == 0) {
                continue;
            }
            present[t] = true;
            if (value == mask) {
                if (Integer.bitCount(mask) > 1) {
                    // The byte length of the values follows as a forward-encoded number.
                    valueBytes[t] = r.readForwardInt32();
                    valueCounts[t] = -1;
                } else {
                    valueCounts[t] = 1;
                }
            } else {
                int m = mask;
                while ((m & 1) == 0) {
                    m >>= 1;
                    value >>= 1;
                }
                valueCounts[t] = value;
            }
        }

        // Second pass: the values themselves.
        for (int t = 0; t < count; t++) {
            if (!present[t]) {
                continue;
            }
            int perEntry = tags[t].getSecond() & 0xFF;
            int[] read;
            if (valueCounts[t] >= 0) {
                read = new int[valueCounts[t] * perEntry];
                for (int i = 0; i < read.length; i++) {
                    read[i] = r.readForwardInt32();
                }
            } else {
                java.util.ArrayList<Integer> list = new java.util.ArrayList<Integer>();
                long end = r.getInput().getPosition() + valueBytes[t];
                while (r.getInput().getPosition() < end) {
                    list.add(r.readForwardInt32());
                }
                read = new int[list.size()];
                for (int i = 0; i < read.length; i++) {
                    read[i] = list.get(i);
                }
            }
            values.put(tags[t].getFirst() & 0xFF, read);
        }
    }

    private int value(int tag, int index) {
        int[] v = values.get(tag);
        if (v == null || index >= v.length) {
            throw new IllegalStateException("Index entry has no value " + index + " for tag " + tag + ".");
        }
        return v[index];
    }

    /** The entry label: for a fragment, its insert position as decimal text. */
    final String getPosition() {
        return label;
    }

    /** Fragment: the number of the skeleton file it belongs to (tag 3). */
    final int getStart() {
        return value(3, 0);
    }

    /** Skeleton: the number of fragments it holds (tag 1). */
    final int getStartIndex() {
        return value(1, 0);
    }

    /** Fragment: its sequence number (tag 4). */
    final int getSequence() {
        return value(4, 0);
    }

    /** Start of the text (tag 6, first value). */
    final int getOffset() {
        return value(6, 0);
    }

    /** Length of the text (tag 6, second value). */
    final int getLength() {
        return value(6, 1);
    }
}
