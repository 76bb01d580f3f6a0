/*
 * Answers membership queries against a fixed set of integer codes that a static initializer loads
 * once, when the class is first used. Only the keys matter: each code is stored with the value 0,
 * and the lookup reads keys alone.
 */
package app.core;

final class CodeRangeSet {
    /**
     * Filled only by the static block below; contains reads it without changing it. The codes come
     * in runs of consecutive values separated by gaps.
     */
    private static IntIntHashMap codes = new IntIntHashMap();

    static {
        // Each code is mapped to 0. The stored value is never read back, so the map works as a set
        // of keys. A value that is not listed here is not a member even if it sits between listed
        // ones. For example, 770 lies between 769 and 771 and is absent, and 1466 lies between
        // 1465 and 1467 and is absent.
        codes.add(768, 0);
        codes.add(769, 0);
        codes.add(771, 0);
        codes.add(775, 0);
        codes.add(777, 0);
        codes.add(790, 0);
        codes.add(791, 0);
        codes.add(792, 0);
        codes.add(793, 0);
        codes.add(796, 0);
        codes.add(797, 0);
        codes.add(798, 0);
        codes.add(799, 0);
        codes.add(800, 0);
        codes.add(803, 0);
        codes.add(804, 0);
        codes.add(805, 0);
        codes.add(806, 0);
        codes.add(809, 0);
        codes.add(810, 0);
        codes.add(811, 0);
        codes.add(812, 0);
        codes.add(813, 0);
        codes.add(814, 0);
        codes.add(815, 0);
        codes.add(816, 0);
        codes.add(817, 0);
        codes.add(818, 0);
        codes.add(819, 0);
        codes.add(825, 0);
        codes.add(826, 0);
        codes.add(827, 0);
        codes.add(828, 0);
        codes.add(837, 0);
        codes.add(839, 0);
        codes.add(840, 0);
        codes.add(841, 0);
        codes.add(845, 0);
        codes.add(846, 0);
        codes.add(851, 0);
        codes.add(852, 0);
        codes.add(853, 0);
        codes.add(854, 0);
        codes.add(857, 0);
        codes.add(858, 0);
        codes.add(1425, 0);
        codes.add(1426, 0);
        codes.add(1427, 0);
        codes.add(1428, 0);
        codes.add(1429, 0);
        codes.add(1430, 0);
        codes.add(1431, 0);
        codes.add(1432, 0);
        codes.add(1433, 0);
        codes.add(1434, 0);
        codes.add(1435, 0);
        codes.add(1436, 0);
        codes.add(1437, 0);
        codes.add(1438, 0);
        codes.add(1439, 0);
        codes.add(1440, 0);
        codes.add(1441, 0);
        codes.add(1442, 0);
        codes.add(1443, 0);
        codes.add(1444, 0);
        codes.add(1445, 0);
        codes.add(1446, 0);
        codes.add(1447, 0);
        codes.add(1448, 0);
        codes.add(1449, 0);
        codes.add(1450, 0);
        codes.add(1451, 0);
        codes.add(1452, 0);
        codes.add(1453, 0);
        codes.add(1454, 0);
        codes.add(1455, 0);
        codes.add(1456, 0);
        codes.add(1457, 0);
        codes.add(1458, 0);
        codes.add(1459, 0);
        codes.add(1460, 0);
        codes.add(1461, 0);
        codes.add(1462, 0);
        codes.add(1463, 0);
        codes.add(1464, 0);
        codes.add(1465, 0);
        codes.add(1467, 0);
        codes.add(1468, 0);
        codes.add(1469, 0);
        codes.add(1471, 0);
        codes.add(1476, 0);
        codes.add(1477, 0);
        codes.add(1479, 0);
        codes.add(1552, 0);
        codes.add(1553, 0);
        codes.add(1554, 0);
        codes.add(1555, 0);
        codes.add(1556, 0);
        codes.add(1557, 0);
        codes.add(1558, 0);
        codes.add(1559, 0);
        codes.add(1560, 0);
        codes.add(1561, 0);
        codes.add(1562, 0);
        codes.add(1611, 0);
        codes.add(1612, 0);
        codes.add(1613, 0);
        codes.add(1614, 0);
        codes.add(1615, 0);
        codes.add(1616, 0);
        codes.add(1617, 0);
        codes.add(1618, 0);
        codes.add(1619, 0);
        codes.add(1620, 0);
        codes.add(1621, 0);
        codes.add(1622, 0);
        codes.add(1623, 0);
        codes.add(1624, 0);
        codes.add(1625, 0);
        codes.add(1626, 0);
        codes.add(1627, 0);
        codes.add(1628, 0);
        codes.add(1629, 0);
        codes.add(1630, 0);
        codes.add(1631, 0);
        codes.add(1648, 0);
        codes.add(1750, 0);
        codes.add(1751, 0);
        codes.add(1752, 0);
        codes.add(1753, 0);
        codes.add(1754, 0);
        codes.add(1755, 0);
        codes.add(1756, 0);
        codes.add(1759, 0);
        codes.add(1760, 0);
        codes.add(1761, 0);
        codes.add(1762, 0);
        codes.add(1763, 0);
        codes.add(1764, 0);
        codes.add(1765, 0);
        codes.add(1766, 0);
        codes.add(1767, 0);
        codes.add(1768, 0);
        codes.add(1770, 0);
        codes.add(1771, 0);
        codes.add(1772, 0);
        codes.add(1773, 0);
        codes.add(2260, 0);
        codes.add(2261, 0);
        codes.add(2262, 0);
        codes.add(2263, 0);
        codes.add(2264, 0);
        codes.add(2265, 0);
        codes.add(2266, 0);
        codes.add(2267, 0);
        codes.add(2268, 0);
        codes.add(2269, 0);
        codes.add(2270, 0);
        codes.add(2271, 0);
        codes.add(2272, 0);
        codes.add(2273, 0);
        codes.add(2275, 0);
        codes.add(2303, 0);
        codes.add(7618, 0);
        codes.add(7626, 0);
        codes.add(7679, 0);
        codes.add(64286, 0);
        codes.add(64606, 0);
        codes.add(64607, 0);
        codes.add(64608, 0);
        codes.add(64609, 0);
        codes.add(64610, 0);
        codes.add(64611, 0);
    }

    /**
     * True only for a code added in the static block. Any code below 768, above 64611, or in a gap
     * between runs gives false.
     */
    public static boolean contains(int i) {
        return codes.containsKey(i);
    }
}
