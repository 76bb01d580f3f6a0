/*
 * Supplies the default value for each integer property key and exposes typed accessors over a
 * property set. A static block fills one shared table, and getDefaults and getDefault2 both read
 * from it. Each getter calls getOrDefault, casts to the boxed type that was seeded for its key and
 * unboxes the result. The set, store and remove wrappers reach the inherited storage only through
 * setValue2 and delete. A key's stored or default value must keep the boxed type seeded for it, or
 * the getter for that key fails at the cast.
 */
package app.layout2;

import app.core.Color2;
import app.core.CoordinateCodec;

/**
 * Property set whose fallback table is the static DEFAULTS instance built below.
 */
class FontFaceParser extends PropertySet4 {
    /**
     * Assigned once during class initialization. It is shared by every instance and returned both
     * by getDefaults and by getDefault2.
     */
    private static FontFaceParser DEFAULTS;

    /**
     * DEFAULTS is assigned before the first put call, so the table is fully in place once class
     * initialization ends. Each value's boxed type is what the getters later cast to: Boolean,
     * Integer, Double, String, Color2 or LineFormat.
     */
    static
    {
        FontFaceParser defaults;
        defaults = new FontFaceParser();
        DEFAULTS = defaults;
        // Integer.valueOf(0) and the plain 0 literals used below box to the same Integer value.
        defaults.put(4, Integer.valueOf(0));
        defaults.put(119, false);
        defaults.put(120, false);
        defaults.put(121, false);
        defaults.put(122, false);
        defaults.put(123, false);
        defaults.put(124, false);
        defaults.put(125, false);
        defaults.put(126, false);
        defaults.put(127, false);
        defaults.put(128, 0);
        // The stored object is whatever CoordinateCodec.fromPoints returns, so code reading this
        // key must cast to that type and not to Integer or Double.
        defaults.put(129, CoordinateCodec.fromPoints(7.2));
        defaults.put(131, CoordinateCodec.fromPoints(7.2));
        // Keys are not inserted in ascending order here (131 comes before 130, and 261 before 260
        // further down), so search the whole block for a key before adding it.
        defaults.put(130, CoordinateCodec.fromPoints(3.6));
        defaults.put(132, CoordinateCodec.fromPoints(3.6));
        defaults.put(133, 0);
        defaults.put(134, 0);
        defaults.put(135, 0);
        defaults.put(136, 0);
        defaults.put(137, 0);
        defaults.put(138, 0);
        defaults.put(187, true);
        defaults.put(188, false);
        defaults.put(189, false);
        defaults.put(190, false);
        defaults.put(191, false);
        // Empty-string defaults let a reader get a non-null String without a stored value, unlike
        // the keys seeded with null below.
        defaults.put(192, "");
        defaults.put(193, "");
        defaults.put(194, 1);
        defaults.put(195, CoordinateCodec.fromDouble(36.0));
        defaults.put(196, CoordinateCodec.fromDouble(1.0));
        defaults.put(197, "Arial");
        defaults.put(240, false);
        defaults.put(241, false);
        defaults.put(242, false);
        defaults.put(243, false);
        defaults.put(244, false);
        defaults.put(245, false);
        defaults.put(246, false);
        defaults.put(247, false);
        defaults.put(248, false);
        defaults.put(249, false);
        defaults.put(250, false);
        defaults.put(251, false);
        defaults.put(252, false);
        defaults.put(253, false);
        defaults.put(254, false);
        defaults.put(255, false);
        defaults.put(256, 0);
        defaults.put(257, 0);
        defaults.put(258, 0);
        defaults.put(259, 0);
        defaults.put(261, 0);
        defaults.put(260, 0);
        defaults.put(404, 0);
        defaults.put(402, 0);
        defaults.put(401, 0);
        defaults.put(403, 0);
        defaults.put(391, "");
        defaults.put(263, Color2.TRANSPARENT);
        defaults.put(264, CoordinateCodec.fromDouble(1.0));
        defaults.put(265, 0);
        defaults.put(266, 0);
        defaults.put(316, false);
        defaults.put(317, false);
        defaults.put(318, false);
        defaults.put(319, false);
        // A null default means getOrDefault and getDefault2 give null for this key until a value
        // is stored, so any reader must handle null.
        defaults.put(325, null);
        defaults.put(326, null);
        defaults.put(327, 0);
        defaults.put(328, 0);
        defaults.put(329, 0);
        defaults.put(330, 0);
        defaults.put(331, 0);
        defaults.put(332, 0);
        defaults.put(333, 0);
        defaults.put(334, 0);
        defaults.put(335, 0);
        defaults.put(336, 0);
        defaults.put(337, null);
        defaults.put(338, null);
        defaults.put(339, 0);
        defaults.put(340, 0);
        defaults.put(341, null);
        defaults.put(342, null);
        defaults.put(343, null);
        defaults.put(344, 0);
        defaults.put(378, true);
        defaults.put(379, true);
        defaults.put(380, true);
        defaults.put(381, false);
        defaults.put(382, false);
        defaults.put(383, true);
        defaults.put(384, 0);
        defaults.put(385, Color2.WHITE);
        defaults.put(386, CoordinateCodec.fromDouble(1.0));
        defaults.put(387, Color2.WHITE);
        defaults.put(388, CoordinateCodec.fromDouble(1.0));
        defaults.put(395, 0);
        defaults.put(396, 0);
        defaults.put(397, 0);
        defaults.put(398, 0);
        defaults.put(399, 0);
        defaults.put(400, 0);
        defaults.put(405, 0);
        defaults.put(406, 0);
        defaults.put(407, null);
        defaults.put(408, 0);
        defaults.put(409, 0);
        defaults.put(410, 0);
        defaults.put(411, 0);
        defaults.put(441, false);
        defaults.put(442, false);
        defaults.put(443, true);
        defaults.put(444, true);
        defaults.put(445, true);
        defaults.put(446, false);
        defaults.put(447, false);
        // Color2.DEFAULT is kept apart from the TRANSPARENT and WHITE constants used for nearby
        // keys.
        defaults.put(448, Color2.DEFAULT);
        defaults.put(449, CoordinateCodec.fromDouble(1.0));
        defaults.put(450, Color2.WHITE);
        defaults.put(452, 0);
        defaults.put(458, 0);
        defaults.put(459, 9525);
        defaults.put(461, 0);
        defaults.put(462, 0);
        defaults.put(463, null);
        defaults.put(464, 0);
        defaults.put(465, 0);
        defaults.put(466, 1);
        defaults.put(467, 1);
        defaults.put(468, 1);
        defaults.put(469, 1);
        defaults.put(470, 2);
        defaults.put(471, 2);
        defaults.put(507, false);
        defaults.put(508, true);
        defaults.put(509, true);
        defaults.put(510, true);
        defaults.put(511, false);
        defaults.put(505, false);
        defaults.put(512, 0);
        // This Color2 object is created once here and is the same object handed out for the key's
        // default.
        defaults.put(513, new Color2(128, 128, 128));
        defaults.put(514, new Color2(203, 203, 203));
        defaults.put(516, CoordinateCodec.fromDouble(1.0));
        defaults.put(517, 25400);
        defaults.put(518, 25400);
        defaults.put(519, 0);
        defaults.put(520, 0);
        defaults.put(521, CoordinateCodec.fromDouble(1.0));
        defaults.put(522, 0);
        defaults.put(523, 0);
        defaults.put(524, CoordinateCodec.fromDouble(1.0));
        defaults.put(525, 0);
        defaults.put(526, 0);
        // 0x100 is the int 256, boxed as Integer like the decimal literals.
        defaults.put(527, 0x100);
        defaults.put(528, 0);
        defaults.put(529, 0);
        defaults.put(574, false);
        defaults.put(575, false);
        defaults.put(576, 1);
        defaults.put(577, 0);
        defaults.put(578, 0);
        // 0x10000 is the int 65536 and 0x8000 below is 32768. Their boxed type is Integer, the
        // same as decimal literals.
        defaults.put(579, 0x10000);
        defaults.put(580, 0);
        defaults.put(581, 0);
        defaults.put(582, 0x10000);
        defaults.put(583, 0);
        defaults.put(584, 0);
        defaults.put(585, 0x100);
        defaults.put(586, 0x8000);
        defaults.put(587, 0x8000);
        defaults.put(639, false);
        defaults.put(640, 0);
        defaults.put(641, 0x10000);
        defaults.put(642, 5);
        defaults.put(643, 12700);
        defaults.put(644, 0);
        defaults.put(645, 457200);
        defaults.put(646, 0);
        defaults.put(647, Color2.TRANSPARENT);
        defaults.put(648, Color2.TRANSPARENT);
        defaults.put(700, false);
        defaults.put(701, false);
        defaults.put(702, false);
        defaults.put(703, true);
        defaults.put(704, 0);
        defaults.put(705, 0);
        defaults.put(706, 100);
        defaults.put(707, 0);
        defaults.put(708, 0);
        defaults.put(709, 0);
        defaults.put(710, 0);
        defaults.put(711, 0);
        defaults.put(712, 0);
        defaults.put(713, 0);
        defaults.put(714, 30000);
        defaults.put(715, 1250000);
        defaults.put(716, -1250000);
        defaults.put(717, 9000000);
        defaults.put(718, 0x8000);
        // A negative Integer, the negation of the 0x8000 stored for key 718.
        defaults.put(719, -32768);
        defaults.put(720, -8847360);
        defaults.put(721, 50);
        defaults.put(722, 20000);
        defaults.put(723, 50000);
        defaults.put(724, 0);
        defaults.put(725, 10000);
        defaults.put(726, 38000);
        defaults.put(727, -50000);
        defaults.put(728, 0);
        defaults.put(729, 10000);
        defaults.put(730, 38000);
        defaults.put(763, true);
        defaults.put(764, false);
        defaults.put(765, true);
        defaults.put(766, true);
        defaults.put(767, false);
        defaults.put(771, 3);
        defaults.put(772, 1);
        defaults.put(773, 1);
        defaults.put(774, 1);
        defaults.put(777, 0);
        defaults.put(778, 0);
        defaults.put(826, false);
        defaults.put(827, false);
        defaults.put(828, false);
        defaults.put(830, false);
        defaults.put(832, 3);
        defaults.put(833, CoordinateCodec.fromInt(6));
        defaults.put(834, 0);
        defaults.put(835, 3);
        defaults.put(836, CoordinateCodec.fromInt(9));
        defaults.put(837, 0);
        defaults.put(889, false);
        defaults.put(890, false);
        defaults.put(891, true);
        defaults.put(892, false);
        defaults.put(893, false);
        defaults.put(894, false);
        defaults.put(895, false);
        defaults.put(896, "");
        defaults.put(897, "");
        // Key 4157 is seeded here among the 89x keys, not with the other 41xx keys.
        defaults.put(4157, "");
        defaults.put(898, "");
        defaults.put(899, null);
        defaults.put(900, CoordinateCodec.fromInt(9));
        defaults.put(901, 0);
        defaults.put(902, CoordinateCodec.fromInt(9));
        defaults.put(903, 0);
        defaults.put(909, "");
        defaults.put(910, "");
        defaults.put(911, 0);
        defaults.put(913, 0);
        defaults.put(912, 2);
        defaults.put(914, 2);
        defaults.put(915, 1000);
        defaults.put(916, 0);
        defaults.put(919, "");
        defaults.put(944, true);
        defaults.put(945, false);
        defaults.put(946, false);
        defaults.put(947, false);
        defaults.put(948, false);
        defaults.put(950, true);
        defaults.put(951, false);
        defaults.put(952, false);
        defaults.put(953, false);
        defaults.put(954, false);
        defaults.put(955, false);
        defaults.put(956, false);
        defaults.put(957, false);
        defaults.put(958, false);
        defaults.put(959, true);
        // In Java, 0xFFFFFFFF is the int -1 with all 32 bits set, boxed as Integer.
        defaults.put(1280, 0xFFFFFFFF);
        defaults.put(1281, 0);
        defaults.put(1284, null);
        defaults.put(1285, CoordinateCodec.fromDouble(1.0));
        defaults.put(1286, CoordinateCodec.fromDouble(1.0));
        defaults.put(1287, 12);
        defaults.put(1288, null);
        defaults.put(1289, CoordinateCodec.fromDouble(1.0));
        defaults.put(1340, false);
        defaults.put(1341, false);
        defaults.put(1342, false);
        defaults.put(1343, false);
        defaults.put(4096, 0);
        defaults.put(4097, 3);
        defaults.put(4098, 0);
        defaults.put(4099, false);
        defaults.put(4125, 0);
        defaults.put(4126, 0);
        defaults.put(4127, 21600);
        defaults.put(4128, 21600);
        defaults.put(4102, null);
        defaults.put(4103, "");
        defaults.put(4104, "");
        // Each of these four keys gets its own LineFormat instance, built once during class
        // initialization.
        defaults.put(4106, new LineFormat());
        defaults.put(4107, new LineFormat());
        defaults.put(4108, new LineFormat());
        defaults.put(4109, new LineFormat());
        defaults.put(4111, null);
        defaults.put(4110, null);
        defaults.put(4112, null);
        defaults.put(4113, "");
        defaults.put(4114, "");
        defaults.put(4115, "");
        defaults.put(4116, false);
        defaults.put(4117, false);
        defaults.put(4118, 0);
        defaults.put(4119, 0);
        defaults.put(4120, "");
        defaults.put(4121, 255);
        defaults.put(4122, 255);
        defaults.put(4124, 0);
        // The 0d literals box to Double, which getDoubleA and getDoubleB cast to. A plain 0 would
        // box to Integer, and those casts would throw ClassCastException.
        defaults.put(4129, 0d);
        defaults.put(4130, 0d);
        defaults.put(4131, 0d);
        defaults.put(4132, 0d);
        defaults.put(1986, 0);
        defaults.put(1987, 0);
        defaults.put(1984, 0);
        defaults.put(1985, 0);
        defaults.put(1988, 1);
        defaults.put(1989, 1);
        defaults.put(4154, 0);
        defaults.put(4155, 0);
        defaults.put(1855, false);
        defaults.put(4146, 0);
        defaults.put(4143, 0);
        defaults.put(4145, 0);
        defaults.put(4144, 0);
        defaults.put(1927, null);
        defaults.put(1981, false);
        defaults.put(1921, null);
        defaults.put(1983, false);
        defaults.put(1922, null);
        defaults.put(1980, true);
        defaults.put(1926, null);
        defaults.put(1982, false);
        defaults.put(1928, null);
        defaults.put(1923, null);
        defaults.put(1924, null);
        defaults.put(1925, null);
        defaults.put(4160, 0d);
        defaults.put(4161, 0d);
    }

    /**
     * Returns the shared table for every instance, DEFAULTS included, so inherited lookups fall
     * back to the values seeded above.
     */
    @Override
    protected final PropertySet4 getDefaults()
    {
        return DEFAULTS;
    }

    /**
     * Static lookup that needs no instance. It returns the raw Object, which may be null for keys
     * seeded with null.
     */
    static Object getDefault2(int key)
    {
        return DEFAULTS.getOrDefault(key);
    }

	/** Same as {@link #setValue2(int, Object)}: stores a property, the owner told first. */
	final void set(int key, Object value) {
		setValue2(key, value);
	}

	/** Same as {@link #setValue2(int, Object)}. */
	final void store(int key, Object value) {
		setValue2(key, value);
	}

	/** Same as {@link #delete(int)}: the property falls back to its default. */
	final void remove(int key) {
		delete(key);
	}

	/**
	 * Key 954 defaults to false. A stored null would throw NullPointerException on unboxing, and a
	 * stored non-Boolean would throw ClassCastException.
	 */
	final boolean isFlagOn() {
		return (Boolean) getOrDefault(954);
	}

	/**
	 * Reads key 911, which defaults to 0.
	 */
	final int getCountValue() {
		return (Integer) getOrDefault(911);
	}

	/**
	 * Reads key 4129, which defaults to 0d. The key must hold a Double for the cast to succeed.
	 */
	final double getDoubleA() {
		return (Double) getOrDefault(4129);
	}

	/**
	 * Reads key 912, which defaults to 2.
	 */
	final int getLimitValue() {
		return (Integer) getOrDefault(912);
	}

	/**
	 * Reads key 914, which defaults to 2.
	 */
	final int getStepValue() {
		return (Integer) getOrDefault(914);
	}

	/**
	 * Reads key 4130, which defaults to 0d.
	 */
	final double getDoubleB() {
		return (Double) getOrDefault(4130);
	}

	/**
	 * Reads key 913, which defaults to 0.
	 */
	final int getGapValue() {
		return (Integer) getOrDefault(913);
	}

	/**
	 * Reads key 4098, which defaults to 0.
	 */
	final int getModeValue() {
		return (Integer) getOrDefault(4098);
	}

	/**
	 * Reads key 4097, which defaults to 3.
	 */
	final int getColumnCount() {
		return (Integer) getOrDefault(4097);
	}

	/**
	 * Reads key 4154, which defaults to 0.
	 */
	final int getOffsetValue() {
		return (Integer) getOrDefault(4154);
	}

	/**
	 * With nothing stored, key 4097 yields 3, so this returns false until 0 is stored there.
	 */
	final boolean hasNoColumns() {
        return getColumnCount() == 0;
    }

	/**
	 * Reads key 944, which defaults to true.
	 */
	final boolean isEnabledFlag() {
		return (Boolean) getOrDefault(944);
	}
}
