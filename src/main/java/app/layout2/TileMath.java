/*
 * Integer and float helpers. computeAspectScale packs the widest and tallest section page sizes
 * into one long, with the smaller of the two doubled. buildSegmentPairs splits a count into
 * segments and pairs indexes from both ends of each segment.
 */
package app.layout2;

import java.util.Iterator;
import app.core.FloatPacker;

final class TileMath {
    // Picks the candidate that divides the value evenly, else the one leaving the largest remainder.
    private static int chooseSegmentSize(int value) {
        int[] candidates = {24, 28, 32, 36, 40};

        // With a value of 100 the remainders are 4, 16, 4, 28 and 20, so 36 is chosen. A value of
        // 0 divides evenly by 24 at once.
        int bestRemainder = 0, best = candidates[0];

        for (int i = 0; i < 5; ++i) {
            int candidate = candidates[i];
            int mod = value % candidate;

            if (mod == 0) {
                best = candidate;
                break;
            }

            if (mod > bestRemainder) {
                best = candidate;
                bestRemainder = mod;
            }
        }

        return best;
    }

    static long computeAspectScale(Document doc) {
        Iterator<FieldResult> iterator = doc.getSections().iterator();

        float maxWidth = 0.0F;
        float maxHeight = 0.0F;

        while (iterator.hasNext()) {
            FieldResult sec = iterator.next();
            // Width and height are packed and then unpacked again: the low 32 bits hold the width,
            // and highFloat gives the height.
            long raw = FloatPacker.pack((float) sec.getPageSetup().getWidth(), (float) sec.getPageSetup().getPageHeight());

            if (maxWidth < Float.intBitsToFloat((int) raw)) {
                maxWidth = Float.intBitsToFloat((int) raw);
            }

            if (maxHeight < FloatPacker.highFloat(raw)) {
                maxHeight = FloatPacker.highFloat(raw);
            }
        }

        // Doubles the smaller of the two maxima.
        if (maxWidth <= maxHeight) {
            // On a tie the width is doubled. Pages of 612 by 792 give 1224 by 792, and a document
            // with no sections gives 0 by 0.
            maxWidth *= 2.0F;
        } else {
            maxHeight *= 2.0F;
        }

        return FloatPacker.pack(maxWidth, maxHeight);
    }

    // Zero or too large lengths use the maximum, negative ones are derived from the count,
    // others are rounded up to a multiple of 4.
    private static int adjustLength(int length, int count) {
        // 2147483644 is the largest multiple of 4 below Integer.MAX_VALUE, so rounding up by at
        // most 3 cannot overflow. A length of 10 becomes 12, and -1 with a count of 100 becomes
        // 36.
        if (length != 0 && 2147483644 >= length) {
            if (length < 0) {
                length = chooseSegmentSize(count);
            } else {
                int rem = length % 4;

                if (rem != 0) {
                    length = length + 4 - rem;
                }
            }
        } else {
            length = 2147483644;
        }

        return length;
    }

    static PageRange3[] buildSegmentPairs(int count, int segmentSize, int mode) {
        int adjusted = adjustLength(segmentSize, count);
        // The number of segments is count divided by the adjusted length, rounded up.
        int segments = count / adjusted;

        if (count % adjusted > 0) {
            segments++;
        }

        int rem = count % 4;
        // maxWidth is count / 4 rounded up and sizes the pairs array at two entries per step. Each
        // segment uses at most adjusted / 4 steps of it.
        int maxWidth = count / 4 + (rem > 0 ? 1 : 0);
        int width = adjusted / 4;

        PageRange3[] pairs = new PageRange3[2 * maxWidth];

        boolean swap = mode != 4;
        int idx = 0;

        for (int segment = 0; segment < segments; ++segment) {
            int span = maxWidth >= width ? width : maxWidth;
            maxWidth -= span;

            int base = segment * adjusted;
            int high = base + 4 * span - 1;

            // Pairs indexes from both ends of the segment, moving towards its middle.
            for (int i = 0; i < span; ++i) {
                int step = i * 2;
                int low = base + step;
                int hi = high - step;

                // For a count of 8 and a size of 8, the single segment gives (7,0), (1,6), (5,2),
                // (3,4). With mode 4 the order inside each pair is reversed: (0,7), (6,1), (2,5),
                // (4,3).
                pairs[idx++] = swap ? new PageRange3(hi, low) : new PageRange3(low, hi);
                low += 1;
                hi -= 1;
                pairs[idx++] = swap ? new PageRange3(low, hi) : new PageRange3(hi, low);
            }
        }

        return pairs;
    }
}
