/*
 * Maps a packed page size to a named media-size token by scanning a fixed table and returning the
 * first entry that FixedMath.matchesSize accepts within one shared tolerance. The static
 * initializer fills the table once. The arrays are allocated by their field initializers, which
 * run before the static block because they appear earlier in the class. Each size is two float
 * dimensions packed into one long by FloatPacker.pack, with the smaller value first for most
 * entries. A size that matches nothing yields the custom-size token, so findName never returns
 * null.
 */
package app.core;

final class MediaSizes {
    /**
     * Parallel arrays: names[i] is returned when sizes[i] matches. There are 0x77 slots, indices 0
     * to 118, and the static block fills each exactly once, so no slot is left null or zero.
     */
    private static String[] names = new String[0x77];
    private static long[] sizes = new long[0x77];
    /**
     * A single tolerance handed to every matchesSize call. Entries closer together than this can
     * both accept the same input.
     */
    private static double tolerance;

    /**
     * The scan runs in index order, so when two entries both match, the lower index wins. The
     * rotated flag is passed to matchesSize unchanged.
     */
    static String findName(long size, boolean rotated) {
        for (int index = 0; index < sizes.length; ++index) {
            if (FixedMath.matchesSize(sizes[index], size, rotated, tolerance)) {
                return names[index];
            }
        }

        // Returned for any size that no entry accepts.
        return "psk:CustomMediaSize";
    }

    /**
     * Writes both arrays at the same index. A reused index replaces the earlier entry without
     * warning, and an index of 119 or more throws ArrayIndexOutOfBoundsException.
     */
    private static void register(String name, long size, int index) {
        names[index] = name;
        sizes[index] = size;
    }

    static {
        // Assigned in the static block, so it holds 0.0 until class initialization reaches this
        // line.
        tolerance = 5.669291338582678;
        // Table position sets priority among near-equal sizes, because findName stops at the first
        // match.
        register("psk:ISOA3", FloatPacker.pack(841.85F, 1190.55F), 0);
        register("psk:ISOA4", FloatPacker.pack(595.25F, 841.85F), 1);
        register("psk:ISOA5", FloatPacker.pack(419.5F, 595.25F), 2);
        register("psk:ISOB4", FloatPacker.pack(708.65F, 1000.6F), 3);
        register("psk:ISOB5Envelope", FloatPacker.pack(498.85F, 708.65F), 4);
        // Differs from ISODLEnvelope at index 14 by only hundredths, so an input near both gets
        // this earlier name.
        register("psk:PRC5Envelope", FloatPacker.pack(311.8F, 623.6F), 5);
        register("psk:NorthAmericaExecutive", FloatPacker.pack(522.0F, 756.0F), 6);
        register("psk:OtherMetricFolio", FloatPacker.pack(576.0F, 936.0F), 7);
        register("psk:NorthAmerica11x17", FloatPacker.pack(792.0F, 1224.0F), 8);
        register("psk:NorthAmericaLegal", FloatPacker.pack(612.0F, 1008.0F), 9);
        register("psk:NorthAmericaLetter", FloatPacker.pack(612.0F, 792.0F), 10);
        register("psk:NorthAmerica10x14", FloatPacker.pack(720.0F, 1008.0F), 11);
        register("psk:NorthAmerica8x10", FloatPacker.pack(576.0F, 720.0F), 12);
        register("psk:NorthAmericaStatement", FloatPacker.pack(396.0F, 612.0F), 13);
        // Shadowed by PRC5Envelope at index 5 for any input that both accept.
        register("psk:ISODLEnvelope", FloatPacker.pack(311.81F, 623.62F), 14);
        register("psk:ISOA5Extra", FloatPacker.pack(493.23F, 666.14F), 15);
        register("psk:ISOB10", FloatPacker.pack(87.87F, 124.72F), 16);
        register("psk:ISOB9", FloatPacker.pack(124.72F, 175.75F), 17);
        register("psk:ISOB8", FloatPacker.pack(175.75F, 249.45F), 18);
        register("psk:ISOA10", FloatPacker.pack(73.7F, 104.88F), 19);
        register("psk:ISOA9", FloatPacker.pack(104.88F, 147.4F), 20);
        register("psk:ISOB7", FloatPacker.pack(249.45F, 354.33F), 21);
        register("psk:ISOB1", FloatPacker.pack(2004.09F, 2834.65F), 22);
        register("psk:ISOB0", FloatPacker.pack(2834.65F, 4008.19F), 23);
        register("psk:ISOB3", FloatPacker.pack(1000.63F, 1417.32F), 24);
        register("psk:ISOB2", FloatPacker.pack(1417.32F, 2004.09F), 25);
        register("psk:ISOA6", FloatPacker.pack(297.64F, 419.53F), 26);
        register("psk:ISOA1", FloatPacker.pack(1683.78F, 2383.94F), 27);
        register("psk:ISOA0", FloatPacker.pack(2383.94F, 3370.39F), 28);
        register("psk:ISOA2", FloatPacker.pack(1190.55F, 1683.78F), 29);
        register("psk:ISOA4Extra", FloatPacker.pack(667.56F, 913.61F), 30);
        register("psk:ISOC7", FloatPacker.pack(229.61F, 323.15F), 31);
        register("psk:ISOC6", FloatPacker.pack(323.15F, 459.21F), 32);
        register("psk:ISOA8", FloatPacker.pack(147.4F, 209.76F), 33);
        register("psk:ISOA7", FloatPacker.pack(209.76F, 297.64F), 34);
        register("psk:ISOB5Extra", FloatPacker.pack(569.76F, 782.36F), 35);
        // Within a few hundredths of ISOB4 at index 3, which is checked first.
        register("psk:ISOB4Envelope", FloatPacker.pack(708.66F, 1000.63F), 36);
        register("psk:ISOA3Extra", FloatPacker.pack(912.76F, 1261.42F), 37);
        register("psk:ISOC6C5Envelope", FloatPacker.pack(323.15F, 649.13F), 38);
        register("psk:ISOSRA3", FloatPacker.pack(907.09F, 1275.59F), 39);
        register("psk:ISOC10", FloatPacker.pack(79.37F, 113.39F), 40);
        register("psk:ISOC9", FloatPacker.pack(113.39F, 161.57F), 41);
        register("psk:ISOC8", FloatPacker.pack(161.57F, 229.61F), 42);
        register("psk:ISOC5", FloatPacker.pack(459.21F, 649.13F), 43);
        register("psk:ISOC4", FloatPacker.pack(649.13F, 918.43F), 44);
        register("psk:ISOC1", FloatPacker.pack(1836.85F, 2599.37F), 45);
        register("psk:ISOC0", FloatPacker.pack(2599.37F, 3676.54F), 46);
        register("psk:ISOC3", FloatPacker.pack(918.43F, 1298.27F), 47);
        register("psk:ISOC2", FloatPacker.pack(1298.27F, 1836.85F), 48);
        register("psk:NorthAmericaNumber14Envelope", FloatPacker.pack(360.0F, 828.0F), 49);
        register("psk:NorthAmericaSuperB", FloatPacker.pack(864.57F, 1380.47F), 50);
        register("psk:NorthAmericaLetterExtra", FloatPacker.pack(684.0F, 864.0F), 51);
        register("psk:NorthAmericaDSheet", FloatPacker.pack(1584.0F, 2448.0F), 52);
        register("psk:NorthAmericaNumber12Envelope", FloatPacker.pack(342.0F, 792.0F), 53);
        register("psk:NorthAmerica4x6", FloatPacker.pack(288.0F, 432.0F), 54);
        register("psk:NorthAmerica4x8", FloatPacker.pack(288.0F, 576.0F), 55);
        register("psk:NorthAmericaMonarchEnvelope", FloatPacker.pack(279.0F, 540.0F), 56);
        register("psk:NorthAmerica10x11", FloatPacker.pack(720.0F, 792.0F), 57);
        register("psk:NorthAmericaPersonalEnvelope", FloatPacker.pack(261.0F, 468.0F), 58);
        register("psk:NorthAmericaQuarto", FloatPacker.pack(609.45F, 779.53F), 59);
        register("psk:NorthAmericaNumber10Envelope", FloatPacker.pack(297.0F, 684.0F), 60);
        register("psk:NorthAmericaNumber11Envelope", FloatPacker.pack(324.0F, 747.0F), 61);
        register("psk:NorthAmericaCSheet", FloatPacker.pack(1224.0F, 1584.0F), 62);
        register("psk:NorthAmerica9x11", FloatPacker.pack(648.0F, 792.0F), 63);
        register("psk:NorthAmerica10x12", FloatPacker.pack(720.0F, 864.0F), 64);
        register("psk:NorthAmericaGermanStandardFanfold", FloatPacker.pack(612.0F, 864.0F), 65);
        register("psk:NorthAmericaArchitectureDSheet", FloatPacker.pack(1728.0F, 2592.0F), 66);
        register("psk:NorthAmericaSuperA", FloatPacker.pack(643.46F, 1009.13F), 67);
        register("psk:NorthAmericaArchitectureASheet", FloatPacker.pack(648.0F, 864.0F), 68);
        register("psk:NorthAmericaNumber9Envelope", FloatPacker.pack(279.0F, 639.0F), 69);
        register("psk:NorthAmericaTabloidExtra", FloatPacker.pack(841.68F, 1296.0F), 70);
        register("psk:NorthAmericaLetterPlus", FloatPacker.pack(612.0F, 913.68F), 71);
        register("psk:NorthAmerica14x17", FloatPacker.pack(1008.0F, 1224.0F), 72);
        register("psk:NorthAmerica5x7", FloatPacker.pack(360.0F, 504.0F), 73);
        register("psk:NorthAmericaArchitectureBSheet", FloatPacker.pack(864.0F, 1296.0F), 74);
        register("psk:NorthAmericaArchitectureCSheet", FloatPacker.pack(1296.0F, 1728.0F), 75);
        register("psk:NorthAmericaGermanLegalFanfold", FloatPacker.pack(612.0F, 936.0F), 76);
        register("psk:NorthAmericaArchitectureESheet", FloatPacker.pack(2592.0F, 3456.0F), 77);
        register("psk:NorthAmericaESheet", FloatPacker.pack(2448.0F, 3168.0F), 78);
        register("psk:PRC2Envelope", FloatPacker.pack(289.13F, 498.9F), 79);
        register("psk:PRC7Envelope", FloatPacker.pack(453.54F, 651.97F), 80);
        register("psk:PRC8Envelope", FloatPacker.pack(340.16F, 875.91F), 81);
        register("psk:PRC6Envelope", FloatPacker.pack(340.16F, 651.97F), 82);
        register("psk:PRC4Envelope", FloatPacker.pack(311.81F, 589.61F), 83);
        register("psk:PRC1Envelope", FloatPacker.pack(289.13F, 467.72F), 84);
        register("psk:PRC16K", FloatPacker.pack(413.86F, 609.45F), 85);
        // PRC32KBig and PRC32K at index 87 pack identical dimensions. The scan always stops here
        // first, so index 87 is never returned.
        register("psk:PRC32KBig", FloatPacker.pack(274.96F, 428.03F), 86);
        register("psk:PRC32K", FloatPacker.pack(274.96F, 428.03F), 87);
        register("psk:PRC3Envelope", FloatPacker.pack(354.33F, 498.9F), 88);
        register("psk:JapanLPhoto", FloatPacker.pack(252.28F, 360.0F), 89);
        // Shares its height with JapanHagakiPostcard at index 91, and the widths differ by about
        // 5.66, just under the tolerance. An input between them can match both, and this entry
        // wins.
        register("psk:JapanYou3Envelope", FloatPacker.pack(277.8F, 419.53F), 90);
        register("psk:JapanHagakiPostcard", FloatPacker.pack(283.46F, 419.53F), 91);
        // Listed with the larger value first, unlike its neighbours. Whether it matches a portrait
        // input depends on how matchesSize treats the rotated flag.
        register("psk:JapanDoubleHagakiPostcard", FloatPacker.pack(566.93F, 419.53F), 92);
        register("psk:JapanYou1Envelope", FloatPacker.pack(340.16F, 498.9F), 93);
        register("psk:JapanQuadrupleHagakiPostcard", FloatPacker.pack(566.93F, 839.06F), 94);
        register("psk:Japan2LPhoto", FloatPacker.pack(360.0F, 504.57F), 95);
        register("psk:JapanYou4Envelope", FloatPacker.pack(297.64F, 666.14F), 96);
        register("psk:JapanKaku2Envelope", FloatPacker.pack(680.31F, 941.1F), 97);
        register("psk:JapanChou4Envelope", FloatPacker.pack(255.12F, 581.1F), 98);
        register("psk:JapanKaku3Envelope", FloatPacker.pack(612.28F, 785.2F), 99);
        register("psk:JapanChou3Envelope", FloatPacker.pack(340.16F, 666.14F), 100);
        register("psk:JapanYou6Envelope", FloatPacker.pack(277.8F, 538.58F), 101);
        register("psk:JISB10", FloatPacker.pack(90.71F, 127.56F), 102);
        register("psk:JISB8", FloatPacker.pack(181.42F, 257.95F), 103);
        register("psk:JISB9", FloatPacker.pack(127.56F, 181.42F), 104);
        register("psk:JISB2", FloatPacker.pack(1459.84F, 2063.62F), 105);
        register("psk:JISB3", FloatPacker.pack(1031.81F, 1459.84F), 106);
        register("psk:JISB0", FloatPacker.pack(2919.69F, 4127.24F), 107);
        register("psk:JISB1", FloatPacker.pack(2063.62F, 2919.69F), 108);
        register("psk:JISB6", FloatPacker.pack(362.83F, 515.91F), 109);
        register("psk:JISB7", FloatPacker.pack(257.95F, 362.83F), 110);
        register("psk:JISB4", FloatPacker.pack(728.5F, 1031.81F), 111);
        register("psk:JISB5", FloatPacker.pack(515.91F, 728.5F), 112);
        register("psk:BusinessCard", FloatPacker.pack(155.91F, 257.95F), 113);
        register("psk:OtherMetricA4Plus", FloatPacker.pack(595.28F, 935.43F), 114);
        register("psk:CreditCard", FloatPacker.pack(153.07F, 243.78F), 115);
        // A square entry: both values are equal, so orientation does not change the comparison.
        register("psk:OtherMetricInviteEnvelope", FloatPacker.pack(623.62F, 623.62F), 116);
        register("psk:OtherMetricA3Plus", FloatPacker.pack(932.6F, 1369.13F), 117);
        // The last slot, index 118, which fills the 0x77-entry arrays exactly.
        register("psk:OtherMetricItalianEnvelope", FloatPacker.pack(311.81F, 651.97F), 118);
    }
}
