/*
 * Holds fixed lookup tables keyed by an ordered pair of integer modes and answers queries against
 * them. A static initializer fills a forward table, a reverse table and a set of symmetric pairs
 * once, when the class loads, and nothing in this class changes them afterwards. lookup consults
 * the reverse table first when asked to, falls back to the forward table, and can filter forward
 * hits by record size. isSymmetric only tests pair membership.
 */
package app.layout2;

import app.core.MapUtil;
import app.core.UniqueSet;
import java.util.HashMap;

/**
 * Every query builds a fresh CellPosition and probes a hash container with it, so results depend
 * on CellPosition's equals and hashCode comparing its two values.
 */
final class ConnectionTable
{
    /**
     * Exactly two pairs are registered, stored in both orders, so isSymmetric(25, 17) and
     * isSymmetric(17, 25) are true and every other pair, including (25, 25), is false.
     */
    static boolean isSymmetric(int a, int b)
    {
        return SYMMETRIC_PAIRS.contains(new CellPosition(a, b));
    }

    /**
     * Forward records keyed by (first mode, second mode); key order matters, so (2, 1) is present
     * while (1, 2) is not.
     */
    private static HashMap<CellPosition, ColumnSpan> FORWARD_TABLE =
            new HashMap<>();
    /**
     * Reverse records; lookup reads these only when reverse is true, and pairs absent here fall
     * through to FORWARD_TABLE.
     */
    private static HashMap<CellPosition, ColumnSpan> REVERSE_TABLE =
            new HashMap<>();
    /**
     * Pairs reported by isSymmetric; lookup never reads this set.
     */
    private static UniqueSet<CellPosition> SYMMETRIC_PAIRS =
            new UniqueSet<>();

    /**
     * Static initialization runs in source order, so the maps declared above already exist when
     * this block fills them.
     */
    static
    {
        // No key repeats within either table below, so each add targets a distinct entry.
        MapUtil.add(FORWARD_TABLE,
                new CellPosition(1, 30),
                new ColumnSpan(0, 1));
        
        // Rows 2, 6 and 7 map most second modes to (3, 5) and 30 to (5, 2); row 2 also maps 5 and
        // 7 to (6, 4).
        MapUtil.add(FORWARD_TABLE,
                new CellPosition(2, 1),
                new ColumnSpan(3, 5));
        
        MapUtil.add(FORWARD_TABLE,
                new CellPosition(2, 5),
                new ColumnSpan(6, 4));
        
        MapUtil.add(FORWARD_TABLE,
                new CellPosition(2, 7),
                new ColumnSpan(6, 4));

        MapUtil.add(FORWARD_TABLE,
                new CellPosition(2, 15),
                new ColumnSpan(3, 5));
        
        MapUtil.add(FORWARD_TABLE,
                new CellPosition(2, 16),
                new ColumnSpan(3, 5));
        
        MapUtil.add(FORWARD_TABLE,
                new CellPosition(2, 17),
                new ColumnSpan(3, 5));
        
        MapUtil.add(FORWARD_TABLE,
                new CellPosition(2, 25),
                new ColumnSpan(3, 5));
        
        MapUtil.add(FORWARD_TABLE,
                new CellPosition(2, 30),
                new ColumnSpan(5, 2));
        
        MapUtil.add(FORWARD_TABLE,
                new CellPosition(6, 1),
                new ColumnSpan(3, 5));
        
        MapUtil.add(FORWARD_TABLE,
                new CellPosition(6, 14),
                new ColumnSpan(3, 5));

        MapUtil.add(FORWARD_TABLE,
                new CellPosition(6, 24),
                new ColumnSpan(3, 5));
        
        MapUtil.add(FORWARD_TABLE,
                new CellPosition(6, 15),
                new ColumnSpan(3, 5));
        
        MapUtil.add(FORWARD_TABLE,
                new CellPosition(6, 16),
                new ColumnSpan(3, 5));

        MapUtil.add(FORWARD_TABLE,
                new CellPosition(6, 17),
                new ColumnSpan(3, 5));
            
        MapUtil.add(FORWARD_TABLE,
                new CellPosition(6, 25),
                new ColumnSpan(3, 5));
        
        MapUtil.add(FORWARD_TABLE,
                new CellPosition(6, 30),
                new ColumnSpan(5, 2));

        MapUtil.add(FORWARD_TABLE,
                new CellPosition(7, 1),
                new ColumnSpan(3, 5));
        
        MapUtil.add(FORWARD_TABLE,
                new CellPosition(7, 14),
                new ColumnSpan(3, 5));
        
        MapUtil.add(FORWARD_TABLE,
                new CellPosition(7, 15),
                new ColumnSpan(3, 5));
        
        MapUtil.add(FORWARD_TABLE,
                new CellPosition(7, 16),
                new ColumnSpan(3, 5));
        
        MapUtil.add(FORWARD_TABLE,
                new CellPosition(7, 17),
                new ColumnSpan(3, 5));
        
        MapUtil.add(FORWARD_TABLE,
                new CellPosition(7, 25),
                new ColumnSpan(3, 5));
        
        MapUtil.add(FORWARD_TABLE,
                new CellPosition(7, 30),
                new ColumnSpan(5, 2));
        
        // Row 17 is split: (17, 1) follows the common (3, 5) record, while (17, 25) and row 25's
        // entries for 15, 16 and 17 use (7, 6).
        MapUtil.add(FORWARD_TABLE,
                new CellPosition(17, 1),
                new ColumnSpan(3, 5));
        
        MapUtil.add(FORWARD_TABLE,
                new CellPosition(17, 25),
                new ColumnSpan(7, 6));

        MapUtil.add(FORWARD_TABLE,
                new CellPosition(25, 5),
                new ColumnSpan(6, 4));

        MapUtil.add(FORWARD_TABLE,
                new CellPosition(25, 15),
                new ColumnSpan(7, 6));
        
        MapUtil.add(FORWARD_TABLE,
                new CellPosition(25, 16),
                new ColumnSpan(7, 6));
        
        MapUtil.add(FORWARD_TABLE,
                new CellPosition(25, 17),
                new ColumnSpan(7, 6));
        
        // All four row 29 entries map to (0, 1), the same value as (1, 30).
        MapUtil.add(FORWARD_TABLE,
                new CellPosition(29, 2),
                new ColumnSpan(0, 1));
        
        MapUtil.add(FORWARD_TABLE,
                new CellPosition(29, 6),
                new ColumnSpan(0, 1));
        
        MapUtil.add(FORWARD_TABLE,
                new CellPosition(29, 7),
                new ColumnSpan(0, 1));
        
        MapUtil.add(FORWARD_TABLE,
                new CellPosition(29, 30),
                new ColumnSpan(0, 1));
        
        // Row 5 maps every listed second mode to (6, 4) except 30, which maps to (5, 3); (1, 5),
        // (14, 5) and (17, 5) point into row 5 with the same (6, 4) record.
        MapUtil.add(FORWARD_TABLE,
                new CellPosition(1, 5),
                new ColumnSpan(6, 4));

        MapUtil.add(FORWARD_TABLE,
                new CellPosition(5, 1),
                new ColumnSpan(6, 4));
        
        MapUtil.add(FORWARD_TABLE,
                new CellPosition(5, 2),
                new ColumnSpan(6, 4));
        
        MapUtil.add(FORWARD_TABLE,
                new CellPosition(5, 6),
                new ColumnSpan(6, 4));
        
        MapUtil.add(FORWARD_TABLE,
                new CellPosition(5, 7),
                new ColumnSpan(6, 4));
        
        MapUtil.add(FORWARD_TABLE,
                new CellPosition(5, 14),
                new ColumnSpan(6, 4));

        MapUtil.add(FORWARD_TABLE,
                new CellPosition(5, 24),
                new ColumnSpan(6, 4));
        
        MapUtil.add(FORWARD_TABLE,
                new CellPosition(5, 15),
                new ColumnSpan(6, 4));
        
        MapUtil.add(FORWARD_TABLE,
                new CellPosition(5, 16),
                new ColumnSpan(6, 4));

        MapUtil.add(FORWARD_TABLE,
                new CellPosition(5, 17),
                new ColumnSpan(6, 4));

        MapUtil.add(FORWARD_TABLE,
                new CellPosition(5, 25),
                new ColumnSpan(6, 4));
        
        MapUtil.add(FORWARD_TABLE,
                new CellPosition(5, 30),
                new ColumnSpan(5, 3));

        MapUtil.add(FORWARD_TABLE,
                new CellPosition(14, 5),
                new ColumnSpan(6, 4));
        
        MapUtil.add(FORWARD_TABLE,
                new CellPosition(17, 5),
                new ColumnSpan(6, 4));
        
        // Both orders are added because isSymmetric tests the exact ordered pair.
        SYMMETRIC_PAIRS.add(new CellPosition(25, 17));
        SYMMETRIC_PAIRS.add(new CellPosition(17, 25));
        
        // The reverse records for (17, 25) and for row 25 are all (0, 1), so a reverse lookup of
        // these pairs never reaches their (7, 6) or (6, 4) forward records.
        MapUtil.add(REVERSE_TABLE,
                new CellPosition(17, 25),
                new ColumnSpan(0, 1));

        MapUtil.add(REVERSE_TABLE,
                new CellPosition(25, 5),
                new ColumnSpan(0, 1));
        
        MapUtil.add(REVERSE_TABLE,
                new CellPosition(25, 15),
                new ColumnSpan(0, 1));
        
        MapUtil.add(REVERSE_TABLE,
                new CellPosition(25, 16),
                new ColumnSpan(0, 1));
        
        MapUtil.add(REVERSE_TABLE,
                new CellPosition(25, 17),
                new ColumnSpan(0, 1));

        // Most row 2 reverse records differ from the forward ones. For example, (2, 1) gives (4,
        // 3) here but (3, 5) forward, while (2, 5) and (2, 30) keep their forward values.
        MapUtil.add(REVERSE_TABLE,
                new CellPosition(2, 1),
                new ColumnSpan(4, 3));
        
        MapUtil.add(REVERSE_TABLE,
                new CellPosition(2, 5),
                new ColumnSpan(6, 4));

        MapUtil.add(REVERSE_TABLE,
                new CellPosition(2, 7),
                new ColumnSpan(6, 3));
        
        MapUtil.add(REVERSE_TABLE,
                new CellPosition(2, 15),
                new ColumnSpan(4, 3));
        
        MapUtil.add(REVERSE_TABLE,
                new CellPosition(2, 16),
                new ColumnSpan(4, 3));
        
        MapUtil.add(REVERSE_TABLE,
                new CellPosition(2, 17),
                new ColumnSpan(4, 3));
        
        MapUtil.add(REVERSE_TABLE,
                new CellPosition(2, 25),
                new ColumnSpan(4, 3));
        
        MapUtil.add(REVERSE_TABLE,
                new CellPosition(2, 30),
                new ColumnSpan(5, 2));
    }
    
    /**
     * Resolves a record for an ordered mode pair. Traces: lookup(24, 9, true, x) returns a new (6,
     * 1) whatever the second mode; lookup(2, 1, true, false) returns the reverse (4, 3); lookup(1,
     * 30, true, false) has no reverse entry and falls through to the forward (0, 1); lookup(3, 3,
     * ...) returns null.
     */
    static ColumnSpan lookup(int srcMode, int dstMode, boolean reverse, boolean useDefault)
    {
        // This shortcut ignores dstMode and both tables, and builds a new record on every call.
        if (reverse && (srcMode == 24))
        {
            return new ColumnSpan(6, 1);
        }
        final CellPosition rowAndColumn = new CellPosition(srcMode, dstMode);
        // A reverse miss does not return null; control drops into the forward branch below.
        if (reverse && REVERSE_TABLE.containsKey(rowAndColumn))
        {
            return REVERSE_TABLE.get(rowAndColumn);
        }
        else
        {
            // With useDefault, only records of size 6 are returned.
            if (FORWARD_TABLE.containsKey(rowAndColumn))
            {
                final ColumnSpan record = FORWARD_TABLE.get(rowAndColumn);
                // A null value stored in the table is passed back as is. Otherwise useDefault
                // filters on getSize, and a rejected hit ends at the final null just like a miss.
                if (!useDefault || record == null || record.getSize() == 6)
                {
                    return record;
                }
            }
        }
        return null;
    }
}
