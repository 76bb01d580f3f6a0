/*
 * Maps integer camera preset codes to fixed data: a rotation angle per code, a membership test for
 * codes 0 to 17, a three-way grouping of codes 0 to 61, and a GraphicsState2 per code. The
 * GraphicsState2 values live in a static table that getPreset builds on first use under a lock and
 * then reads without locking. The table is published only after it is complete. Each preset
 * carries three ClockTime values in a CellBorders2 paint plus a ClockTime angle, all produced by
 * one factory method.
 */
package app.layout2;

import app.core.IntKeyDictionary;

final class CameraPresets
{
    /**
     * Null until initPresets finishes; volatile so a thread that sees it non-null also sees every
     * entry added before the assignment.
     */
    private static volatile IntKeyDictionary<GraphicsState2> presetTable;
    /**
     * Guards the one-time build in getPreset so that only one thread runs initPresets.
     */
    private static Object lock = new Object();

    /**
     * Returns an angle for 16 listed codes and 0.0F for any other code. Codes 0 to 8 (except 4)
     * and 39 to 46 pair up on the same angles: 0 and 39 both give 315.0F, 1 and 40 give 270.0F, 8
     * and 46 give 135.0F. Code 4 falls to the default 0.0F.
     */
    public static float rotationFor(int type)
    {
        switch (type) {
            case 0: return 315.0F;
            case 2: return 225.0F;
            case 1: return 270.0F;
            case 3: return 360.0F;
            case 5: return 180.0F;
            case 7: return 90.0F;
            case 6: return 45.0F;
            case 8: return 135.0F;
            case 40: return 270.0F;
            case 41: return 225.0F;
            case 42: return 360.0F;
            case 43: return 180.0F;
            case 44: return 45.0F;
            case 46: return 135.0F;
            case 45: return 90.0F;
            case 39: return 315.0F;
            default: return 0.0F;
        }
    }

    /**
     * Every case falls through to the single return, so the result is true exactly for 0 to 17
     * inclusive and false for anything else, including negatives and 18.
     */
    public static boolean isPresetIndex(int i)
    {
        switch (i) {
            case 0: ;
            case 14:;
            case 13: ;
            case 12: ;
            case 11: ;
            case 10: ;
            case 9: ;
            case 17: ;
            case 16: ;
            case 15: ;
            case 3: ;
            case 2: ;
            case 1: ;
            case 7: ;
            case 6: ;
            case 5: ;
            case 8: ;
            case 4: ;
                return true;
        }
        return false;
    }

    /**
     * For a key in the table, returns the same stored instance on every call. For any other key,
     * it builds a new all-zero preset on each call and never stores it. Example: key 13 yields
     * offsets 0, 0, 0 and angle 3.9e6.
     */
    static GraphicsState2 getPreset(int key)
    {
        // Double-checked initialisation: the unlocked test keeps later calls lock-free, and the
        // second test inside the lock stops a thread that waited from rebuilding the table.
        if (presetTable == null) {
            synchronized (lock) {
                if (presetTable == null)
                    initPresets();
            }
        }
        if (presetTable.containsKey(key))
            return presetTable.get(key);
        return createPreset(0, 0, 0, 0);
    }

    /**
     * Sorts codes into three groups: 0 to 8 and 39 to 46 give 2, 9 to 17 and 47 to 61 give 1, and
     * 18 to 38 give 0. Any code outside 0 to 61, such as 62 or -1, reaches the throw below.
     */
    static int presetType(int p) {
        switch (p) {
            case 0: ;
            case 2: ;
            case 1: ;
            case 3: ;
            case 5: ;
            case 7: ;
            case 6: ;
            case 8: ;
            case 4: ;
                return 2;
            case 39: ;
            case 41: ;
            case 40: ;
            case 42: ;
            case 43: ;
            case 45: ;
            case 44: ;
            case 46: ;
                return 2;

            case 9: ;
            case 10: ;
            case 11: ;
            case 12: ;
            case 13: ;
            case 14: ;
            case 15: ;
            case 16: ;
            case 17: ;
            case 47: ;
            case 49: ;
            case 48: ;
            case 51: ;
            case 50: ;
            case 53: ;
            case 52: ;
            case 55: ;
            case 54: ;
            case 57: ;
            case 56: ;
            case 59: ;
            case 58: ;
            case 60: ;
            case 61: ;
                return 1;


            case 18: ;
            case 19: ;
            case 21: ;
            case 20: ;
            case 23: ;
            case 22: ;
            case 25: ;
            case 24: ;
            case 27: ;
            case 26: ;
            case 29: ;
            case 28: ;
            case 31: ;
            case 30: ;
            case 33: ;
            case 32: ;
            case 35: ;
            case 34: ;
            case 37: ;
            case 36: ;
            case 38: ;
                return 0;
        }
        throw new IllegalStateException("Unknown preset camera type.");
    }

    /**
     * Builds a new state with a fresh CellBorders2 paint. rx, ry and rz go to its top, bottom and
     * inside-vertical slots and r goes to the angle, each wrapped in its own ClockTime. The paint
     * must be set first because the three setters reach it through getPaint.
     */
    private static GraphicsState2 createPreset(double rx, double ry, double rz, double r)
    {
        GraphicsState2 preset = new GraphicsState2();
        preset.setPaint(new CellBorders2());
        preset.getPaint().setTop(new ClockTime(rx));
        preset.getPaint().setBottom(new ClockTime(ry));
        preset.getPaint().setInsideVertical(new ClockTime(rz));
        preset.setAngle(new ClockTime(r));
        return preset;
    }

    /**
     * Fills keys 0 to 61 in order with one new preset each. Keys 0 to 8, 18 and 39 to 46 are all
     * zero. Keys 9 to 17 use offsets of 0 or plus or minus 600e3 with angle 3.9e6. Keys 47 to 61
     * use angle 2700e3, except 58 and 59, which use 4800e3.
     */
    private static void initPresets()
    {
        // Filled in a local that shadows the field, so no other thread can see a half-filled
        // table; the capacity of 62 matches the 62 keys added.
        IntKeyDictionary<GraphicsState2> presetTable = new IntKeyDictionary<GraphicsState2>(62);

        presetTable.add(0, createPreset(0.0, 0.0, 0.0, 0.0));
        presetTable.add(1, createPreset(0.0, 0.0, 0.0, 0.0));
        presetTable.add(2, createPreset(0.0, 0.0, 0.0, 0.0));
        presetTable.add(3, createPreset(0.0, 0.0, 0.0, 0.0));
        presetTable.add(4, createPreset(0.0, 0.0, 0.0, 0.0));
        presetTable.add(5, createPreset(0.0, 0.0, 0.0, 0.0));
        presetTable.add(6, createPreset(0.0, 0.0, 0.0, 0.0));
        presetTable.add(7, createPreset(0.0, 0.0, 0.0, 0.0));
        presetTable.add(8, createPreset(0.0, 0.0, 0.0, 0.0));
        presetTable.add(9, createPreset(600e3, -600e3, 0.0, 3.9e6));
        presetTable.add(10, createPreset(600e3, 0.0, 0.0, 3.9e6));
        presetTable.add(11, createPreset(600e3, 600e3, 0.0, 3.9e6));
        presetTable.add(12, createPreset(0.0, -600e3, 0.0, 3.9e6));
        presetTable.add(13, createPreset(0.0, 0.0, 0.0, 3.9e6));
        presetTable.add(14, createPreset(0.0, 600e3, 0.0, 3.9e6));
        presetTable.add(15, createPreset(-600e3, -600e3, 0.0, 3.9e6));
        presetTable.add(16, createPreset(-600e3, 0.0, 0.0, 3.9e6));
        presetTable.add(17, createPreset(-600e3, 600e3, 0.0, 3.9e6));
        presetTable.add(18, createPreset(0.0, 0.0, 0.0, 0.0));
        presetTable.add(19, createPreset(19476e3, 18882e3, 3612e3, 0.0));
        presetTable.add(20, createPreset(19476e3, 2718e3, 17988e3, 0.0));
        presetTable.add(21, createPreset(2124e3, 2718e3, 3612e3, 0.0));
        presetTable.add(22, createPreset(2124e3, 18882e3, 17988e3, 0.0));
        presetTable.add(23, createPreset(19500e3, 2700e3, 0.0, 0.0));
        presetTable.add(24, createPreset(2100e3, 2700e3, 0.0, 0.0));
        presetTable.add(25, createPreset(2100e3, 18900e3, 0.0, 0.0));
        presetTable.add(26, createPreset(19500e3, 18900e3, 0.0, 0.0));
        presetTable.add(27, createPreset(1080e3, 3840e3, 0.0, 0.0));
        presetTable.add(28, createPreset(1080e3, 20040e3, 0.0, 0.0));
        presetTable.add(29, createPreset(18078e3, 18390e3, 3456e3, 0.0));
        presetTable.add(30, createPreset(1080e3, 1560e3, 0.0, 0.0));
        presetTable.add(31, createPreset(1080e3, 17760e3, 0.0, 0.0));
        presetTable.add(32, createPreset(18078e3, 3210e3, 18144e3, 0.0));
        presetTable.add(33, createPreset(20520e3, 3840e3, 0.0, 0.0));
        presetTable.add(34, createPreset(20520e3, 20040e3, 0.0, 0.0));
        presetTable.add(35, createPreset(3522e3, 18390e3, 18144e3, 0.0));
        presetTable.add(36, createPreset(20520e3, 1560e3, 0.0, 0.0));
        presetTable.add(37, createPreset(20520e3, 17760e3, 0.0, 0.0));
        presetTable.add(38, createPreset(3522e3, 3210e3, 3456e3, 0.0));
        presetTable.add(39, createPreset(0.0, 0.0, 0.0, 0.0));
        presetTable.add(40, createPreset(0.0, 0.0, 0.0, 0.0));
        presetTable.add(41, createPreset(0.0, 0.0, 0.0, 0.0));
        presetTable.add(42, createPreset(0.0, 0.0, 0.0, 0.0));
        presetTable.add(43, createPreset(0.0, 0.0, 0.0, 0.0));
        presetTable.add(44, createPreset(0.0, 0.0, 0.0, 0.0));
        presetTable.add(45, createPreset(0.0, 0.0, 0.0, 0.0));
        presetTable.add(46, createPreset(0.0, 0.0, 0.0, 0.0));
        presetTable.add(47, createPreset(0.0, 0.0, 0.0, 2700e3));
        presetTable.add(48, createPreset(0.0, 1200e3, 0.0, 2700e3));
        presetTable.add(49, createPreset(0.0, 20400e3, 0.0, 2700e3));
        presetTable.add(50, createPreset(20400e3, 0.0, 0.0, 2700e3));
        presetTable.add(51, createPreset(1200e3, 0.0, 0.0, 2700e3));
        presetTable.add(52, createPreset(2358e3, 858e3, 20466e3, 2700e3));
        presetTable.add(53, createPreset(2358e3, 20742e3, 1134e3, 2700e3));
        presetTable.add(54, createPreset(624e3, 2634e3, 21384e3, 2700e3));
        presetTable.add(55, createPreset(624e3, 18966e3, 216e3, 2700e3));
        presetTable.add(56, createPreset(20940e3, 858e3, 156e3, 2700e3));
        presetTable.add(57, createPreset(20940e3, 20742e3, 21444e3, 2700e3));
        presetTable.add(58, createPreset(486e3, 2124e3, 21426e3, 4800e3));
        presetTable.add(59, createPreset(486e3, 19530e3, 174e3, 4800e3));
        presetTable.add(60, createPreset(18576e3, 0.0, 0.0, 2700e3));
        presetTable.add(61, createPreset(19488e3, 0.0, 0.0, 2700e3));
        // The single publishing write; it must stay last so that the volatile store follows every
        // add.
        CameraPresets.presetTable = presetTable;
    }
}
