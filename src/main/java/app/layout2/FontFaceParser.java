package app.layout2;

import app.core.Color2;
import app.core.CoordinateCodec;

/**
 * Property set whose keys fall back to the shared DEFAULTS table below. The typed getters cast the
 * stored value, so any override must keep the value type of the default for that key.
 */
class FontFaceParser extends PropertySet4 {
    private static FontFaceParser DEFAULTS;

    /**
     * DEFAULTS is assigned before the first set call, so the table is fully in place once class
     * initialization ends. Each value's boxed type is what the getters later cast to: Boolean,
     * Integer, Double, String, Color2 or LineFormat.
     */
    static
    {
        FontFaceParser defaults;
        defaults = new FontFaceParser();
        DEFAULTS = defaults;
        // Integer.valueOf(0) boxes the same way as the plain 0 used for the other integer keys.
        defaults.set(4, Integer.valueOf(0));
        defaults.set(119, false);
        defaults.set(120, false);
        defaults.set(121, false);
        defaults.set(122, false);
        defaults.set(123, false);
        defaults.set(124, false);
        defaults.set(125, false);
        defaults.set(126, false);
        defaults.set(127, false);
        defaults.set(128, 0);
        // CoordinateCodec values are encoded, not raw numbers. Keys 129 and 131 get 7.2 points,
        // while 130 and 132 get 3.6, half as much.
        defaults.set(129, CoordinateCodec.fromPoints(7.2));
        defaults.set(131, CoordinateCodec.fromPoints(7.2));
        defaults.set(130, CoordinateCodec.fromPoints(3.6));
        defaults.set(132, CoordinateCodec.fromPoints(3.6));
        defaults.set(133, 0);
        defaults.set(134, 0);
        defaults.set(135, 0);
        defaults.set(136, 0);
        defaults.set(137, 0);
        defaults.set(138, 0);
        defaults.set(187, true);
        defaults.set(188, false);
        defaults.set(189, false);
        defaults.set(190, false);
        defaults.set(191, false);
        defaults.set(192, "");
        defaults.set(193, "");
        defaults.set(194, 1);
        defaults.set(195, CoordinateCodec.fromDouble(36.0));
        defaults.set(196, CoordinateCodec.fromDouble(1.0));
        defaults.set(197, "Arial");
        defaults.set(240, false);
        defaults.set(241, false);
        defaults.set(242, false);
        defaults.set(243, false);
        defaults.set(244, false);
        defaults.set(245, false);
        defaults.set(246, false);
        defaults.set(247, false);
        defaults.set(248, false);
        defaults.set(249, false);
        defaults.set(250, false);
        defaults.set(251, false);
        defaults.set(252, false);
        defaults.set(253, false);
        defaults.set(254, false);
        defaults.set(255, false);
        defaults.set(256, 0);
        defaults.set(257, 0);
        defaults.set(258, 0);
        defaults.set(259, 0);
        defaults.set(261, 0);
        defaults.set(260, 0);
        defaults.set(404, 0);
        defaults.set(402, 0);
        defaults.set(401, 0);
        defaults.set(403, 0);
        defaults.set(391, "");
        defaults.set(263, Color2.TRANSPARENT);
        defaults.set(264, CoordinateCodec.fromDouble(1.0));
        defaults.set(265, 0);
        defaults.set(266, 0);
        defaults.set(316, false);
        defaults.set(317, false);
        defaults.set(318, false);
        defaults.set(319, false);
        // Null defaults are allowed here. Reading such a key through a cast to a primitive type
        // would throw NullPointerException on unboxing.
        defaults.set(325, null);
        defaults.set(326, null);
        defaults.set(327, 0);
        defaults.set(328, 0);
        defaults.set(329, 0);
        defaults.set(330, 0);
        defaults.set(331, 0);
        defaults.set(332, 0);
        defaults.set(333, 0);
        defaults.set(334, 0);
        defaults.set(335, 0);
        defaults.set(336, 0);
        defaults.set(337, null);
        defaults.set(338, null);
        defaults.set(339, 0);
        defaults.set(340, 0);
        defaults.set(341, null);
        defaults.set(342, null);
        defaults.set(343, null);
        defaults.set(344, 0);
        defaults.set(378, true);
        defaults.set(379, true);
        defaults.set(380, true);
        defaults.set(381, false);
        defaults.set(382, false);
        defaults.set(383, true);
        defaults.set(384, 0);
        defaults.set(385, Color2.WHITE);
        defaults.set(386, CoordinateCodec.fromDouble(1.0));
        defaults.set(387, Color2.WHITE);
        defaults.set(388, CoordinateCodec.fromDouble(1.0));
        defaults.set(395, 0);
        defaults.set(396, 0);
        defaults.set(397, 0);
        defaults.set(398, 0);
        defaults.set(399, 0);
        defaults.set(400, 0);
        defaults.set(405, 0);
        defaults.set(406, 0);
        defaults.set(407, null);
        defaults.set(408, 0);
        defaults.set(409, 0);
        defaults.set(410, 0);
        defaults.set(411, 0);
        defaults.set(441, false);
        defaults.set(442, false);
        defaults.set(443, true);
        defaults.set(444, true);
        defaults.set(445, true);
        defaults.set(446, false);
        defaults.set(447, false);
        defaults.set(448, Color2.DEFAULT);
        defaults.set(449, CoordinateCodec.fromDouble(1.0));
        defaults.set(450, Color2.WHITE);
        defaults.set(452, 0);
        defaults.set(458, 0);
        defaults.set(459, 9525);
        defaults.set(461, 0);
        defaults.set(462, 0);
        defaults.set(463, null);
        defaults.set(464, 0);
        defaults.set(465, 0);
        defaults.set(466, 1);
        defaults.set(467, 1);
        defaults.set(468, 1);
        defaults.set(469, 1);
        defaults.set(470, 2);
        defaults.set(471, 2);
        defaults.set(507, false);
        defaults.set(508, true);
        defaults.set(509, true);
        defaults.set(510, true);
        defaults.set(511, false);
        defaults.set(505, false);
        defaults.set(512, 0);
        defaults.set(513, new Color2(128, 128, 128));
        defaults.set(514, new Color2(203, 203, 203));
        defaults.set(516, CoordinateCodec.fromDouble(1.0));
        defaults.set(517, 25400);
        defaults.set(518, 25400);
        defaults.set(519, 0);
        defaults.set(520, 0);
        defaults.set(521, CoordinateCodec.fromDouble(1.0));
        defaults.set(522, 0);
        defaults.set(523, 0);
        defaults.set(524, CoordinateCodec.fromDouble(1.0));
        defaults.set(525, 0);
        defaults.set(526, 0);
        defaults.set(527, 0x100);
        defaults.set(528, 0);
        defaults.set(529, 0);
        defaults.set(574, false);
        defaults.set(575, false);
        defaults.set(576, 1);
        defaults.set(577, 0);
        defaults.set(578, 0);
        defaults.set(579, 0x10000);
        defaults.set(580, 0);
        defaults.set(581, 0);
        defaults.set(582, 0x10000);
        defaults.set(583, 0);
        defaults.set(584, 0);
        defaults.set(585, 0x100);
        defaults.set(586, 0x8000);
        defaults.set(587, 0x8000);
        defaults.set(639, false);
        defaults.set(640, 0);
        defaults.set(641, 0x10000);
        defaults.set(642, 5);
        defaults.set(643, 12700);
        defaults.set(644, 0);
        defaults.set(645, 457200);
        defaults.set(646, 0);
        defaults.set(647, Color2.TRANSPARENT);
        defaults.set(648, Color2.TRANSPARENT);
        defaults.set(700, false);
        defaults.set(701, false);
        defaults.set(702, false);
        defaults.set(703, true);
        defaults.set(704, 0);
        defaults.set(705, 0);
        defaults.set(706, 100);
        defaults.set(707, 0);
        defaults.set(708, 0);
        defaults.set(709, 0);
        defaults.set(710, 0);
        defaults.set(711, 0);
        defaults.set(712, 0);
        defaults.set(713, 0);
        defaults.set(714, 30000);
        defaults.set(715, 1250000);
        defaults.set(716, -1250000);
        defaults.set(717, 9000000);
        defaults.set(718, 0x8000);
        // Key 718 gets 0x8000 (32768) and key 719 gets -32768, the same magnitude with the
        // opposite sign.
        defaults.set(719, -32768);
        defaults.set(720, -8847360);
        defaults.set(721, 50);
        defaults.set(722, 20000);
        defaults.set(723, 50000);
        defaults.set(724, 0);
        defaults.set(725, 10000);
        defaults.set(726, 38000);
        defaults.set(727, -50000);
        defaults.set(728, 0);
        defaults.set(729, 10000);
        defaults.set(730, 38000);
        defaults.set(763, true);
        defaults.set(764, false);
        defaults.set(765, true);
        defaults.set(766, true);
        defaults.set(767, false);
        defaults.set(771, 3);
        defaults.set(772, 1);
        defaults.set(773, 1);
        defaults.set(774, 1);
        defaults.set(777, 0);
        defaults.set(778, 0);
        defaults.set(826, false);
        defaults.set(827, false);
        defaults.set(828, false);
        defaults.set(830, false);
        defaults.set(832, 3);
        defaults.set(833, CoordinateCodec.fromInt(6));
        defaults.set(834, 0);
        defaults.set(835, 3);
        defaults.set(836, CoordinateCodec.fromInt(9));
        defaults.set(837, 0);
        defaults.set(889, false);
        defaults.set(890, false);
        defaults.set(891, true);
        defaults.set(892, false);
        defaults.set(893, false);
        defaults.set(894, false);
        defaults.set(895, false);
        defaults.set(896, "");
        defaults.set(897, "");
        defaults.set(4157, "");
        defaults.set(898, "");
        defaults.set(899, null);
        defaults.set(900, CoordinateCodec.fromInt(9));
        defaults.set(901, 0);
        defaults.set(902, CoordinateCodec.fromInt(9));
        defaults.set(903, 0);
        defaults.set(909, "");
        defaults.set(910, "");
        defaults.set(911, 0);
        defaults.set(913, 0);
        defaults.set(912, 2);
        defaults.set(914, 2);
        defaults.set(915, 1000);
        defaults.set(916, 0);
        defaults.set(919, "");
        defaults.set(944, true);
        defaults.set(945, false);
        defaults.set(946, false);
        defaults.set(947, false);
        defaults.set(948, false);
        defaults.set(950, true);
        defaults.set(951, false);
        defaults.set(952, false);
        defaults.set(953, false);
        defaults.set(954, false);
        defaults.set(955, false);
        defaults.set(956, false);
        defaults.set(957, false);
        defaults.set(958, false);
        defaults.set(959, true);
        // 0xFFFFFFFF is the int -1, so it is boxed as Integer -1, not as a long.
        defaults.set(1280, 0xFFFFFFFF);
        defaults.set(1281, 0);
        defaults.set(1284, null);
        defaults.set(1285, CoordinateCodec.fromDouble(1.0));
        defaults.set(1286, CoordinateCodec.fromDouble(1.0));
        defaults.set(1287, 12);
        defaults.set(1288, null);
        defaults.set(1289, CoordinateCodec.fromDouble(1.0));
        defaults.set(1340, false);
        defaults.set(1341, false);
        defaults.set(1342, false);
        defaults.set(1343, false);
        defaults.set(4096, 0);
        // Key 4097 defaults to 3, so hasNoColumns() is false unless a set overrides it with 0.
        defaults.set(4097, 3);
        defaults.set(4098, 0);
        defaults.set(4099, false);
        defaults.set(4125, 0);
        defaults.set(4126, 0);
        defaults.set(4127, 21600);
        defaults.set(4128, 21600);
        defaults.set(4102, null);
        defaults.set(4103, "");
        defaults.set(4104, "");
        // Each of the keys 4106 to 4109 gets its own LineFormat instance. All four are created
        // once, during class initialization.
        defaults.set(4106, new LineFormat());
        defaults.set(4107, new LineFormat());
        defaults.set(4108, new LineFormat());
        defaults.set(4109, new LineFormat());
        defaults.set(4111, null);
        defaults.set(4110, null);
        defaults.set(4112, null);
        defaults.set(4113, "");
        defaults.set(4114, "");
        defaults.set(4115, "");
        defaults.set(4116, false);
        defaults.set(4117, false);
        defaults.set(4118, 0);
        defaults.set(4119, 0);
        defaults.set(4120, "");
        defaults.set(4121, 255);
        defaults.set(4122, 255);
        defaults.set(4124, 0);
        // These keys are stored as 0d so that the (Double) casts in getDoubleA and getDoubleB
        // succeed. A plain 0 would box to Integer and the cast would throw ClassCastException.
        defaults.set(4129, 0d);
        defaults.set(4130, 0d);
        defaults.set(4131, 0d);
        defaults.set(4132, 0d);
        defaults.set(1986, 0);
        defaults.set(1987, 0);
        defaults.set(1984, 0);
        defaults.set(1985, 0);
        defaults.set(1988, 1);
        defaults.set(1989, 1);
        defaults.set(4154, 0);
        defaults.set(4155, 0);
        defaults.set(1855, false);
        defaults.set(4146, 0);
        defaults.set(4143, 0);
        defaults.set(4145, 0);
        defaults.set(4144, 0);
        defaults.set(1927, null);
        defaults.set(1981, false);
        defaults.set(1921, null);
        defaults.set(1983, false);
        defaults.set(1922, null);
        defaults.set(1980, true);
        defaults.set(1926, null);
        defaults.set(1982, false);
        defaults.set(1928, null);
        defaults.set(1923, null);
        defaults.set(1924, null);
        defaults.set(1925, null);
        defaults.set(4160, 0d);
        defaults.set(4161, 0d);
    }

    @Override
    protected final PropertySet4 getDefaults()
    {
        return DEFAULTS;
    }

    /**
     * Reads the default for a key without needing an instance. The result has the same type rules
     * as the instance getters.
     */
    static Object getDefault2(int key)
    {
        return DEFAULTS.getOrDefault(key);
    }

	/**
	 * The typed getters unbox the stored value directly. A value of another type throws
	 * ClassCastException, and a null value throws NullPointerException.
	 */
	final boolean isFlagOn() {
		return (Boolean) getOrDefault(954);
	}

	final int getCountValue() {
		return (Integer) getOrDefault(911);
	}

	final double getDoubleA() {
		return (Double) getOrDefault(4129);
	}

	final int getLimitValue() {
		return (Integer) getOrDefault(912);
	}

	final int getStepValue() {
		return (Integer) getOrDefault(914);
	}

	final double getDoubleB() {
		return (Double) getOrDefault(4130);
	}

	final int getGapValue() {
		return (Integer) getOrDefault(913);
	}

	final int getModeValue() {
		return (Integer) getOrDefault(4098);
	}

	final int getColumnCount() {
		return (Integer) getOrDefault(4097);
	}

	final int getOffsetValue() {
		return (Integer) getOrDefault(4154);
	}

	final boolean hasNoColumns() {
        return getColumnCount() == 0;
    }

	final boolean isEnabledFlag() {
		return (Boolean) getOrDefault(944);
	}
}
