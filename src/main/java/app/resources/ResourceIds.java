/*
 * Holds thirty-seven int arrays of attribute resource ids, each followed by int constants that
 * give a position inside that array, so a caller reads entry k of array n as
 * ATTRS_n[ATTRS_n_INDEX_k]. There are no methods: the arrays and constants are static state that
 * other code reads directly. A constant is valid only for the array whose number it carries,
 * because one id often sits at a different position in different arrays. Every array is in
 * ascending order. Not every position has a constant; where one is absent, that entry can be read
 * only by a literal index.
 */
package app.resources;

/**
 * Arrays of attribute resource ids, each followed by the index constants of its entries.
 */
public final class ResourceIds {

    /**
     * Eight ids, with a constant for every position from 0 to 7. The id 2130969008 at position 3
     * also appears at ATTRS_11 position 4, ATTRS_16 position 9, ATTRS_27 position 8 and ATTRS_32
     * position 6. Reading it therefore needs the constant that belongs to the array actually
     * passed in.
     */
    public static final int[] ATTRS_1 = {
        16842964, 16843919, 16844096, 2130969008,
        2130969035, 2130969271, 2130969272, 2130969644
    };

    /**
     * Each index constant is a compile-time constant, so code compiled against it stores the
     * number itself. If a value here changes, those callers must be recompiled before they see the
     * new position.
     */
    public static final int ATTRS_1_INDEX_0 = 0;

    public static final int ATTRS_1_INDEX_1 = 1;

    public static final int ATTRS_1_INDEX_2 = 2;

    public static final int ATTRS_1_INDEX_3 = 3;

    public static final int ATTRS_1_INDEX_4 = 4;

    public static final int ATTRS_1_INDEX_5 = 5;

    public static final int ATTRS_1_INDEX_6 = 6;

    public static final int ATTRS_1_INDEX_7 = 7;

    /**
     * The arrays are final only as references, so their elements can still be written. A write to
     * any element changes it for every reader of that array, and it also breaks the ascending
     * order the arrays keep.
     */
    public static final int[] ATTRS_2 = {
        2130969268, 2130969269, 2130969270
    };

    public static final int ATTRS_2_INDEX_0 = 0;

    public static final int ATTRS_2_INDEX_1 = 1;

    public static final int ATTRS_2_INDEX_2 = 2;

    /**
     * Twelve ids, each position from 0 to 11 with its own constant. Any index of 12 or more, or
     * any negative index, throws ArrayIndexOutOfBoundsException when used on this array.
     */
    public static final int[] ATTRS_3 = {
        2130968655, 2130968665, 2130968666, 2130968668,
        2130968669, 2130968670, 2130969132, 2130969133,
        2130969359, 2130969466, 2130969829, 2130969830
    };

    public static final int ATTRS_3_INDEX_0 = 0;

    public static final int ATTRS_3_INDEX_1 = 1;

    public static final int ATTRS_3_INDEX_2 = 2;

    public static final int ATTRS_3_INDEX_3 = 3;

    public static final int ATTRS_3_INDEX_4 = 4;

    public static final int ATTRS_3_INDEX_5 = 5;

    public static final int ATTRS_3_INDEX_6 = 6;

    public static final int ATTRS_3_INDEX_7 = 7;

    public static final int ATTRS_3_INDEX_8 = 8;

    public static final int ATTRS_3_INDEX_9 = 9;

    public static final int ATTRS_3_INDEX_10 = 10;

    public static final int ATTRS_3_INDEX_11 = 11;

    /**
     * Twenty-two ids. Constants cover positions 0 to 20, and position 21, which holds 2130969577,
     * has none. The id 16843039 at position 0 is at position 4 in ATTRS_6, 3 in ATTRS_27, 0 in
     * ATTRS_32 and 2 in ATTRS_36.
     */
    public static final int[] ATTRS_4 = {
        16843039, 16843040, 16843840, 2130968663,
        2130968678, 2130968679, 2130968680, 2130968681,
        2130968682, 2130968684, 2130968685, 2130968686,
        2130969111, 2130969316, 2130969317, 2130969318,
        2130969481, 2130969483, 2130969484, 2130969487,
        2130969574, 2130969577
    };

    public static final int ATTRS_4_INDEX_0 = 0;

    public static final int ATTRS_4_INDEX_1 = 1;

    public static final int ATTRS_4_INDEX_2 = 2;

    public static final int ATTRS_4_INDEX_3 = 3;

    public static final int ATTRS_4_INDEX_4 = 4;

    public static final int ATTRS_4_INDEX_5 = 5;

    public static final int ATTRS_4_INDEX_6 = 6;

    public static final int ATTRS_4_INDEX_7 = 7;

    public static final int ATTRS_4_INDEX_8 = 8;

    public static final int ATTRS_4_INDEX_9 = 9;

    public static final int ATTRS_4_INDEX_10 = 10;

    public static final int ATTRS_4_INDEX_11 = 11;

    public static final int ATTRS_4_INDEX_12 = 12;

    public static final int ATTRS_4_INDEX_13 = 13;

    public static final int ATTRS_4_INDEX_14 = 14;

    public static final int ATTRS_4_INDEX_15 = 15;

    public static final int ATTRS_4_INDEX_16 = 16;

    public static final int ATTRS_4_INDEX_17 = 17;

    public static final int ATTRS_4_INDEX_18 = 18;

    public static final int ATTRS_4_INDEX_19 = 19;

    public static final int ATTRS_4_INDEX_20 = 20;

    /**
     * Thirteen ids, and only position 3 has a constant. ATTRS_5[ATTRS_5_INDEX_3] reads 2130968729.
     */
    public static final int[] ATTRS_5 = {
        16843071, 16843072, 2130968728, 2130968729,
        2130968730, 2130968732, 2130968733, 2130968734,
        2130968870, 2130968871, 2130968873, 2130968874,
        2130968876
    };

    public static final int ATTRS_5_INDEX_3 = 3;

    /**
     * Forty-two ids, with constants for positions 0 to 37 and 39 to 41. ATTRS_6_INDEX_37 reads
     * 2130969574, the same id that ATTRS_23_INDEX_0 reads from ATTRS_23.
     */
    public static final int[] ATTRS_6 = {
        16842804, 16842901, 16842904, 16842923,
        16843039, 16843087, 16843237, 2130968745,
        2130968746, 2130968750, 2130968751, 2130968753,
        2130968754, 2130968755, 2130968757, 2130968758,
        2130968759, 2130968760, 2130968761, 2130968762,
        2130968763, 2130968768, 2130968769, 2130968770,
        2130968772, 2130968781, 2130968782, 2130968783,
        2130968784, 2130968785, 2130968786, 2130968787,
        2130969024, 2130969122, 2130969136, 2130969141,
        2130969549, 2130969574, 2130969577, 2130969605,
        2130969747, 2130969757
    };

    public static final int ATTRS_6_INDEX_0 = 0;

    public static final int ATTRS_6_INDEX_1 = 1;

    public static final int ATTRS_6_INDEX_2 = 2;

    public static final int ATTRS_6_INDEX_3 = 3;

    public static final int ATTRS_6_INDEX_4 = 4;

    public static final int ATTRS_6_INDEX_5 = 5;

    public static final int ATTRS_6_INDEX_6 = 6;

    public static final int ATTRS_6_INDEX_7 = 7;

    public static final int ATTRS_6_INDEX_8 = 8;

    public static final int ATTRS_6_INDEX_9 = 9;

    public static final int ATTRS_6_INDEX_10 = 10;

    public static final int ATTRS_6_INDEX_11 = 11;

    public static final int ATTRS_6_INDEX_12 = 12;

    public static final int ATTRS_6_INDEX_13 = 13;

    public static final int ATTRS_6_INDEX_14 = 14;

    public static final int ATTRS_6_INDEX_15 = 15;

    public static final int ATTRS_6_INDEX_16 = 16;

    public static final int ATTRS_6_INDEX_17 = 17;

    public static final int ATTRS_6_INDEX_18 = 18;

    public static final int ATTRS_6_INDEX_19 = 19;

    public static final int ATTRS_6_INDEX_20 = 20;

    public static final int ATTRS_6_INDEX_21 = 21;

    public static final int ATTRS_6_INDEX_22 = 22;

    public static final int ATTRS_6_INDEX_23 = 23;

    public static final int ATTRS_6_INDEX_24 = 24;

    public static final int ATTRS_6_INDEX_25 = 25;

    public static final int ATTRS_6_INDEX_26 = 26;

    public static final int ATTRS_6_INDEX_27 = 27;

    public static final int ATTRS_6_INDEX_28 = 28;

    public static final int ATTRS_6_INDEX_29 = 29;

    public static final int ATTRS_6_INDEX_30 = 30;

    public static final int ATTRS_6_INDEX_31 = 31;

    public static final int ATTRS_6_INDEX_32 = 32;

    public static final int ATTRS_6_INDEX_33 = 33;

    public static final int ATTRS_6_INDEX_34 = 34;

    public static final int ATTRS_6_INDEX_35 = 35;

    public static final int ATTRS_6_INDEX_36 = 36;

    public static final int ATTRS_6_INDEX_37 = 37;

    /**
     * The numbering jumps from 37 to 39 because each constant equals the entry's position, not a
     * running count. Position 38 holds 2130969577 and has no constant.
     */
    public static final int ATTRS_6_INDEX_39 = 39;

    public static final int ATTRS_6_INDEX_40 = 40;

    public static final int ATTRS_6_INDEX_41 = 41;

    /**
     * Seven ids, all named. The ids 2130969572 and 2130969617 sit at positions 4 and 6 here but at
     * positions 1 and 2 in ATTRS_17. The first entry, 2130968744, is one above ATTRS_17's first,
     * 2130968743.
     */
    public static final int[] ATTRS_7 = {
        2130968744, 2130968764, 2130968765, 2130968766,
        2130969572, 2130969615, 2130969617
    };

    public static final int ATTRS_7_INDEX_0 = 0;

    public static final int ATTRS_7_INDEX_1 = 1;

    public static final int ATTRS_7_INDEX_2 = 2;

    public static final int ATTRS_7_INDEX_3 = 3;

    public static final int ATTRS_7_INDEX_4 = 4;

    public static final int ATTRS_7_INDEX_5 = 5;

    public static final int ATTRS_7_INDEX_6 = 6;

    /**
     * Two ids, 2130968777 and 2130968780, at positions 0 and 1. Because the arrays are ascending,
     * an id between them would have to go at position 1, which would move the second id and its
     * constant to position 2.
     */
    public static final int[] ATTRS_8 = {
        2130968777, 2130968780
    };

    public static final int ATTRS_8_INDEX_0 = 0;

    public static final int ATTRS_8_INDEX_1 = 1;

    /**
     * Three ids. The middle one, 2130969347, is read here with ATTRS_9_INDEX_1, while in ATTRS_28
     * it is the only entry and is read with ATTRS_28_INDEX_0.
     */
    public static final int[] ATTRS_9 = {
        2130968778, 2130969347, 2130969573
    };

    public static final int ATTRS_9_INDEX_0 = 0;

    public static final int ATTRS_9_INDEX_1 = 1;

    public static final int ATTRS_9_INDEX_2 = 2;

    /**
     * Two consecutive ids. The first, 2130968676, is also the only entry of ATTRS_12.
     */
    public static final int[] ATTRS_10 = {
        2130968676, 2130968677
    };

    public static final int ATTRS_10_INDEX_0 = 0;

    public static final int ATTRS_10_INDEX_1 = 1;

    /**
     * Seventeen ids, with constants for positions 0 to 12, 15 and 16. Positions 13 and 14 hold
     * 2130969574 and 2130969577.
     */
    public static final int[] ATTRS_11 = {
        16842766, 2130968663, 2130968664, 2130968688,
        2130969008, 2130969024, 2130969057, 2130969058,
        2130969122, 2130969134, 2130969361, 2130969529,
        2130969549, 2130969574, 2130969577, 2130969605,
        2130969825
    };

    public static final int ATTRS_11_INDEX_0 = 0;

    public static final int ATTRS_11_INDEX_1 = 1;

    public static final int ATTRS_11_INDEX_2 = 2;

    public static final int ATTRS_11_INDEX_3 = 3;

    public static final int ATTRS_11_INDEX_4 = 4;

    public static final int ATTRS_11_INDEX_5 = 5;

    public static final int ATTRS_11_INDEX_6 = 6;

    public static final int ATTRS_11_INDEX_7 = 7;

    public static final int ATTRS_11_INDEX_8 = 8;

    public static final int ATTRS_11_INDEX_9 = 9;

    public static final int ATTRS_11_INDEX_10 = 10;

    public static final int ATTRS_11_INDEX_11 = 11;

    public static final int ATTRS_11_INDEX_12 = 12;

    /**
     * The jump from 12 to 15 follows the rule that a constant equals its position. Here
     * ATTRS_11[15] is 2130969605 and ATTRS_11[16] is 2130969825.
     */
    public static final int ATTRS_11_INDEX_15 = 15;

    public static final int ATTRS_11_INDEX_16 = 16;

    /**
     * This array has a single entry, so 0 is its only valid index.
     */
    public static final int[] ATTRS_12 = {
        2130968676
    };

    public static final int ATTRS_12_INDEX_0 = 0;

    /**
     * Two ids, both named. The ids 2130969187 and 2130969275 appear in no other array here.
     */
    public static final int[] ATTRS_13 = {
        2130969187, 2130969275
    };

    public static final int ATTRS_13_INDEX_0 = 0;

    public static final int ATTRS_13_INDEX_1 = 1;

    /**
     * Three ids, all named. The two smaller ids come first, so ATTRS_14_INDEX_2 reads 2130969107.
     */
    public static final int[] ATTRS_14 = {
        16843017, 16843264, 2130969107
    };

    public static final int ATTRS_14_INDEX_0 = 0;

    public static final int ATTRS_14_INDEX_1 = 1;

    public static final int ATTRS_14_INDEX_2 = 2;

    /**
     * Three ids, all named. The last two, 2130969612 and 2130969613, are adjacent values and sit
     * at positions 1 and 2.
     */
    public static final int[] ATTRS_15 = {
        16843296, 2130969612, 2130969613
    };

    public static final int ATTRS_15_INDEX_0 = 0;

    public static final int ATTRS_15_INDEX_1 = 1;

    public static final int ATTRS_15_INDEX_2 = 2;

    /**
     * Twenty-one ids, with constants for positions 0 to 16, 19 and 20. The ids 16843191 to
     * 16843194 sit at positions 1 to 4 here and at positions 0 to 3 in ATTRS_19. So
     * ATTRS_16_INDEX_1 and ATTRS_19_INDEX_0 reach the same id, each in its own array.
     */
    public static final int[] ATTRS_16 = {
        16842964, 16843191, 16843192, 16843193,
        16843194, 16843237, 2130968663, 2130968664,
        2130968886, 2130969008, 2130969135, 2130969137,
        2130969138, 2130969139, 2130969142, 2130969143,
        2130969549, 2130969574, 2130969577, 2130969647,
        2130969648
    };

    public static final int ATTRS_16_INDEX_0 = 0;

    public static final int ATTRS_16_INDEX_1 = 1;

    public static final int ATTRS_16_INDEX_2 = 2;

    public static final int ATTRS_16_INDEX_3 = 3;

    public static final int ATTRS_16_INDEX_4 = 4;

    public static final int ATTRS_16_INDEX_5 = 5;

    public static final int ATTRS_16_INDEX_6 = 6;

    public static final int ATTRS_16_INDEX_7 = 7;

    public static final int ATTRS_16_INDEX_8 = 8;

    public static final int ATTRS_16_INDEX_9 = 9;

    public static final int ATTRS_16_INDEX_10 = 10;

    public static final int ATTRS_16_INDEX_11 = 11;

    public static final int ATTRS_16_INDEX_12 = 12;

    public static final int ATTRS_16_INDEX_13 = 13;

    public static final int ATTRS_16_INDEX_14 = 14;

    public static final int ATTRS_16_INDEX_15 = 15;

    public static final int ATTRS_16_INDEX_16 = 16;

    /**
     * Positions 17 and 18, which hold 2130969574 and 2130969577, have no constants. That is why
     * the numbering resumes at 19, which reads 2130969647.
     */
    public static final int ATTRS_16_INDEX_19 = 19;

    public static final int ATTRS_16_INDEX_20 = 20;

    /**
     * Three ids, all named. ATTRS_17_INDEX_1 reads 2130969572, which ATTRS_7 holds at position 4.
     */
    public static final int[] ATTRS_17 = {
        2130968743, 2130969572, 2130969617
    };

    public static final int ATTRS_17_INDEX_0 = 0;

    public static final int ATTRS_17_INDEX_1 = 1;

    public static final int ATTRS_17_INDEX_2 = 2;

    /**
     * Ten ids, with constants for positions 1 to 4 and 6 to 9. Position 0 (16843277) and position
     * 5 (2130969465) have none.
     */
    public static final int[] ATTRS_18 = {
        16843277, 2130968944, 2130968945, 2130968946,
        2130968947, 2130969465, 2130969539, 2130969851,
        2130969852, 2130969853
    };

    public static final int ATTRS_18_INDEX_1 = 1;

    public static final int ATTRS_18_INDEX_2 = 2;

    public static final int ATTRS_18_INDEX_3 = 3;

    public static final int ATTRS_18_INDEX_4 = 4;

    public static final int ATTRS_18_INDEX_6 = 6;

    public static final int ATTRS_18_INDEX_7 = 7;

    public static final int ATTRS_18_INDEX_8 = 8;

    public static final int ATTRS_18_INDEX_9 = 9;

    /**
     * Ten ids, each with a constant. The first four are the same ids found at positions 1 to 4 of
     * ATTRS_16.
     */
    public static final int[] ATTRS_19 = {
        16843191, 16843192, 16843193, 16843194,
        2130969168, 2130969180, 2130969181, 2130969188,
        2130969189, 2130969193
    };

    public static final int ATTRS_19_INDEX_0 = 0;

    public static final int ATTRS_19_INDEX_1 = 1;

    public static final int ATTRS_19_INDEX_2 = 2;

    public static final int ATTRS_19_INDEX_3 = 3;

    public static final int ATTRS_19_INDEX_4 = 4;

    public static final int ATTRS_19_INDEX_5 = 5;

    public static final int ATTRS_19_INDEX_6 = 6;

    public static final int ATTRS_19_INDEX_7 = 7;

    public static final int ATTRS_19_INDEX_8 = 8;

    public static final int ATTRS_19_INDEX_9 = 9;

    /**
     * Thirteen ids, with constants for positions 0 to 7, 11 and 12. Positions 8 to 10 hold
     * 2130969574, 2130969577 and 2130969640.
     */
    public static final int[] ATTRS_20 = {
        16843237, 2130968731, 2130968745, 2130968747,
        2130968748, 2130968749, 2130968750, 2130969549,
        2130969574, 2130969577, 2130969640, 2130969647,
        2130969648
    };

    public static final int ATTRS_20_INDEX_0 = 0;

    public static final int ATTRS_20_INDEX_1 = 1;

    public static final int ATTRS_20_INDEX_2 = 2;

    public static final int ATTRS_20_INDEX_3 = 3;

    public static final int ATTRS_20_INDEX_4 = 4;

    public static final int ATTRS_20_INDEX_5 = 5;

    public static final int ATTRS_20_INDEX_6 = 6;

    public static final int ATTRS_20_INDEX_7 = 7;

    public static final int ATTRS_20_INDEX_11 = 11;

    public static final int ATTRS_20_INDEX_12 = 12;

    /**
     * Three ids, all named. ATTRS_22 has the same ids without the middle one, so 2130969826 is
     * read with ATTRS_21_INDEX_2 here but with ATTRS_22_INDEX_1 there.
     */
    public static final int[] ATTRS_21 = {
        2130968725, 2130968736, 2130969826
    };

    public static final int ATTRS_21_INDEX_0 = 0;

    public static final int ATTRS_21_INDEX_1 = 1;

    public static final int ATTRS_21_INDEX_2 = 2;

    /**
     * Two ids, both also in ATTRS_21. Using ATTRS_21_INDEX_2 on this two-entry array would go out
     * of bounds.
     */
    public static final int[] ATTRS_22 = {
        2130968725, 2130969826
    };

    public static final int ATTRS_22_INDEX_0 = 0;

    public static final int ATTRS_22_INDEX_1 = 1;

    /**
     * Only the pair 2130969574 and 2130969577, at positions 0 and 1. In ATTRS_6 the same pair sits
     * at positions 37 and 38, and in ATTRS_36 at positions 57 and 58.
     */
    public static final int[] ATTRS_23 = {
        2130969574, 2130969577
    };

    public static final int ATTRS_23_INDEX_0 = 0;

    public static final int ATTRS_23_INDEX_1 = 1;

    /**
     * Three ids, all named. Positions 1 and 2 hold the same ids as in ATTRS_25, so those constants
     * have equal values in both arrays; only position 0 differs.
     */
    public static final int[] ATTRS_24 = {
        16843958, 16844159, 2130969274
    };

    public static final int ATTRS_24_INDEX_0 = 0;

    public static final int ATTRS_24_INDEX_1 = 1;

    public static final int ATTRS_24_INDEX_2 = 2;

    /**
     * Same layout as ATTRS_24, except that position 0 is 16842804 instead of 16843958. Position 0
     * is the smallest value in each array, which keeps both arrays in ascending order.
     */
    public static final int[] ATTRS_25 = {
        16842804, 16844159, 2130969274
    };

    public static final int ATTRS_25_INDEX_0 = 0;

    public static final int ATTRS_25_INDEX_1 = 1;

    public static final int ATTRS_25_INDEX_2 = 2;

    /**
     * Five ids, each with a constant from 0 to 4. None of these ids is repeated in any other array
     * here.
     */
    public static final int[] ATTRS_26 = {
        2130969294, 2130969296, 2130969458, 2130969656,
        2130969779
    };

    public static final int ATTRS_26_INDEX_0 = 0;

    public static final int ATTRS_26_INDEX_1 = 1;

    public static final int ATTRS_26_INDEX_2 = 2;

    public static final int ATTRS_26_INDEX_3 = 3;

    public static final int ATTRS_26_INDEX_4 = 4;

    /**
     * Thirty-five ids, with constants for positions 0 to 27 and 30 to 34. ATTRS_27_INDEX_8 reads
     * 2130969008, which ATTRS_1 holds at position 3.
     */
    public static final int[] ATTRS_27 = {
        16842931, 16842964, 16842973, 16843039,
        2130968691, 2130968969, 2130968970, 2130968997,
        2130969008, 2130969115, 2130969167, 2130969169,
        2130969171, 2130969172, 2130969173, 2130969174,
        2130969179, 2130969180, 2130969181, 2130969182,
        2130969183, 2130969184, 2130969185, 2130969186,
        2130969190, 2130969193, 2130969194, 2130969395,
        2130969574, 2130969577, 2130969650, 2130969651,
        2130969652, 2130969653, 2130969802
    };

    public static final int ATTRS_27_INDEX_0 = 0;

    public static final int ATTRS_27_INDEX_1 = 1;

    public static final int ATTRS_27_INDEX_2 = 2;

    public static final int ATTRS_27_INDEX_3 = 3;

    public static final int ATTRS_27_INDEX_4 = 4;

    public static final int ATTRS_27_INDEX_5 = 5;

    public static final int ATTRS_27_INDEX_6 = 6;

    public static final int ATTRS_27_INDEX_7 = 7;

    public static final int ATTRS_27_INDEX_8 = 8;

    public static final int ATTRS_27_INDEX_9 = 9;

    public static final int ATTRS_27_INDEX_10 = 10;

    public static final int ATTRS_27_INDEX_11 = 11;

    public static final int ATTRS_27_INDEX_12 = 12;

    public static final int ATTRS_27_INDEX_13 = 13;

    public static final int ATTRS_27_INDEX_14 = 14;

    public static final int ATTRS_27_INDEX_15 = 15;

    public static final int ATTRS_27_INDEX_16 = 16;

    public static final int ATTRS_27_INDEX_17 = 17;

    public static final int ATTRS_27_INDEX_18 = 18;

    public static final int ATTRS_27_INDEX_19 = 19;

    public static final int ATTRS_27_INDEX_20 = 20;

    public static final int ATTRS_27_INDEX_21 = 21;

    public static final int ATTRS_27_INDEX_22 = 22;

    public static final int ATTRS_27_INDEX_23 = 23;

    public static final int ATTRS_27_INDEX_24 = 24;

    public static final int ATTRS_27_INDEX_25 = 25;

    public static final int ATTRS_27_INDEX_26 = 26;

    public static final int ATTRS_27_INDEX_27 = 27;

    /**
     * Positions 28 and 29, which hold 2130969574 and 2130969577, have no constants. That is why
     * the numbering resumes at 30, which reads 2130969650.
     */
    public static final int ATTRS_27_INDEX_30 = 30;

    public static final int ATTRS_27_INDEX_31 = 31;

    public static final int ATTRS_27_INDEX_32 = 32;

    public static final int ATTRS_27_INDEX_33 = 33;

    public static final int ATTRS_27_INDEX_34 = 34;

    /**
     * A single entry, 2130969347. It is the same id as ATTRS_9[1].
     */
    public static final int[] ATTRS_28 = {
        2130969347
    };

    public static final int ATTRS_28_INDEX_0 = 0;

    /**
     * A single entry, so 0 is the only valid index.
     */
    public static final int[] ATTRS_29 = {
        2130969158
    };

    public static final int ATTRS_29_INDEX_0 = 0;

    /**
     * A single entry, so 0 is the only valid index.
     */
    public static final int[] ATTRS_30 = {
        2130968683
    };

    public static final int ATTRS_30_INDEX_0 = 0;

    /**
     * Ten ids, all named. They form two runs of adjacent values, 2130968881 to 2130968885 and
     * 2130968887 to 2130968891. The missing value, 2130968886, is at position 8 of ATTRS_16.
     */
    public static final int[] ATTRS_31 = {
        2130968881, 2130968882, 2130968883, 2130968884,
        2130968885, 2130968887, 2130968888, 2130968889,
        2130968890, 2130968891
    };

    public static final int ATTRS_31_INDEX_0 = 0;

    public static final int ATTRS_31_INDEX_1 = 1;

    public static final int ATTRS_31_INDEX_2 = 2;

    public static final int ATTRS_31_INDEX_3 = 3;

    public static final int ATTRS_31_INDEX_4 = 4;

    public static final int ATTRS_31_INDEX_5 = 5;

    public static final int ATTRS_31_INDEX_6 = 6;

    public static final int ATTRS_31_INDEX_7 = 7;

    public static final int ATTRS_31_INDEX_8 = 8;

    public static final int ATTRS_31_INDEX_9 = 9;

    /**
     * Eight ids, each with a constant. The ids 2130968663 and 2130968664 sit at positions 4 and 5
     * here, and at positions 6 and 7 in ATTRS_16.
     */
    public static final int[] ATTRS_32 = {
        16843039, 2130968613, 2130968640, 2130968660,
        2130968663, 2130968664, 2130969008, 2130969357
    };

    public static final int ATTRS_32_INDEX_0 = 0;

    public static final int ATTRS_32_INDEX_1 = 1;

    public static final int ATTRS_32_INDEX_2 = 2;

    public static final int ATTRS_32_INDEX_3 = 3;

    public static final int ATTRS_32_INDEX_4 = 4;

    public static final int ATTRS_32_INDEX_5 = 5;

    public static final int ATTRS_32_INDEX_6 = 6;

    public static final int ATTRS_32_INDEX_7 = 7;

    /**
     * Twenty-six ids, each with a constant from 0 to 25. Up to position 21 the values rise by one
     * per position, from 2130969675 to 2130969696. After that they skip, so position 22 holds
     * 2130969698 and position 23 holds 2130969700.
     */
    public static final int[] ATTRS_33 = {
        2130969675, 2130969676, 2130969677, 2130969678,
        2130969679, 2130969680, 2130969681, 2130969682,
        2130969683, 2130969684, 2130969685, 2130969686,
        2130969687, 2130969688, 2130969689, 2130969690,
        2130969691, 2130969692, 2130969693, 2130969694,
        2130969695, 2130969696, 2130969698, 2130969700,
        2130969701, 2130969702
    };

    public static final int ATTRS_33_INDEX_0 = 0;

    public static final int ATTRS_33_INDEX_1 = 1;

    public static final int ATTRS_33_INDEX_2 = 2;

    public static final int ATTRS_33_INDEX_3 = 3;

    public static final int ATTRS_33_INDEX_4 = 4;

    public static final int ATTRS_33_INDEX_5 = 5;

    public static final int ATTRS_33_INDEX_6 = 6;

    public static final int ATTRS_33_INDEX_7 = 7;

    public static final int ATTRS_33_INDEX_8 = 8;

    public static final int ATTRS_33_INDEX_9 = 9;

    public static final int ATTRS_33_INDEX_10 = 10;

    public static final int ATTRS_33_INDEX_11 = 11;

    public static final int ATTRS_33_INDEX_12 = 12;

    public static final int ATTRS_33_INDEX_13 = 13;

    public static final int ATTRS_33_INDEX_14 = 14;

    public static final int ATTRS_33_INDEX_15 = 15;

    public static final int ATTRS_33_INDEX_16 = 16;

    public static final int ATTRS_33_INDEX_17 = 17;

    public static final int ATTRS_33_INDEX_18 = 18;

    public static final int ATTRS_33_INDEX_19 = 19;

    public static final int ATTRS_33_INDEX_20 = 20;

    public static final int ATTRS_33_INDEX_21 = 21;

    public static final int ATTRS_33_INDEX_22 = 22;

    public static final int ATTRS_33_INDEX_23 = 23;

    public static final int ATTRS_33_INDEX_24 = 24;

    public static final int ATTRS_33_INDEX_25 = 25;

    /**
     * Sixteen ids, with constants for positions 0 to 10, 12 and 14. Positions 11, 13 and 15 have
     * none.
     */
    public static final int[] ATTRS_34 = {
        16842901, 16842902, 16842903, 16842904,
        16842906, 16842907, 16843105, 16843106,
        16843107, 16843108, 16843692, 16844165,
        2130969095, 2130969104, 2130969707, 2130969756
    };

    public static final int ATTRS_34_INDEX_0 = 0;

    public static final int ATTRS_34_INDEX_1 = 1;

    public static final int ATTRS_34_INDEX_2 = 2;

    public static final int ATTRS_34_INDEX_3 = 3;

    public static final int ATTRS_34_INDEX_4 = 4;

    public static final int ATTRS_34_INDEX_5 = 5;

    public static final int ATTRS_34_INDEX_6 = 6;

    public static final int ATTRS_34_INDEX_7 = 7;

    public static final int ATTRS_34_INDEX_8 = 8;

    public static final int ATTRS_34_INDEX_9 = 9;

    public static final int ATTRS_34_INDEX_10 = 10;

    public static final int ATTRS_34_INDEX_12 = 12;

    public static final int ATTRS_34_INDEX_14 = 14;

    /**
     * A single entry, so 0 is the only valid index.
     */
    public static final int[] ATTRS_35 = {
        2130969751
    };

    public static final int ATTRS_35_INDEX_0 = 0;

    /**
     * Sixty-seven ids, the longest array here. Constants cover positions 0 to 56 and 59 to 66, and
     * the last valid index is 66.
     */
    public static final int[] ATTRS_36 = {
        16842766, 16842906, 16843039, 16843071,
        16843088, 16843095, 16843098, 2130968701,
        2130968702, 2130968703, 2130968704, 2130968705,
        2130968706, 2130968707, 2130968708, 2130968709,
        2130968710, 2130968711, 2130968892, 2130968893,
        2130968894, 2130968895, 2130968896, 2130968897,
        2130969016, 2130969017, 2130969018, 2130969019,
        2130969020, 2130969021, 2130969027, 2130969028,
        2130969029, 2130969030, 2130969031, 2130969032,
        2130969033, 2130969036, 2130969117, 2130969118,
        2130969119, 2130969120, 2130969125, 2130969126,
        2130969127, 2130969128, 2130969492, 2130969493,
        2130969494, 2130969495, 2130969496, 2130969507,
        2130969508, 2130969509, 2130969525, 2130969526,
        2130969527, 2130969574, 2130969577, 2130969632,
        2130969633, 2130969634, 2130969635, 2130969636,
        2130969660, 2130969661, 2130969662
    };

    public static final int ATTRS_36_INDEX_0 = 0;

    public static final int ATTRS_36_INDEX_1 = 1;

    public static final int ATTRS_36_INDEX_2 = 2;

    public static final int ATTRS_36_INDEX_3 = 3;

    public static final int ATTRS_36_INDEX_4 = 4;

    public static final int ATTRS_36_INDEX_5 = 5;

    public static final int ATTRS_36_INDEX_6 = 6;

    public static final int ATTRS_36_INDEX_7 = 7;

    public static final int ATTRS_36_INDEX_8 = 8;

    public static final int ATTRS_36_INDEX_9 = 9;

    public static final int ATTRS_36_INDEX_10 = 10;

    public static final int ATTRS_36_INDEX_11 = 11;

    public static final int ATTRS_36_INDEX_12 = 12;

    public static final int ATTRS_36_INDEX_13 = 13;

    public static final int ATTRS_36_INDEX_14 = 14;

    public static final int ATTRS_36_INDEX_15 = 15;

    public static final int ATTRS_36_INDEX_16 = 16;

    public static final int ATTRS_36_INDEX_17 = 17;

    public static final int ATTRS_36_INDEX_18 = 18;

    public static final int ATTRS_36_INDEX_19 = 19;

    public static final int ATTRS_36_INDEX_20 = 20;

    public static final int ATTRS_36_INDEX_21 = 21;

    public static final int ATTRS_36_INDEX_22 = 22;

    public static final int ATTRS_36_INDEX_23 = 23;

    public static final int ATTRS_36_INDEX_24 = 24;

    public static final int ATTRS_36_INDEX_25 = 25;

    public static final int ATTRS_36_INDEX_26 = 26;

    public static final int ATTRS_36_INDEX_27 = 27;

    public static final int ATTRS_36_INDEX_28 = 28;

    public static final int ATTRS_36_INDEX_29 = 29;

    public static final int ATTRS_36_INDEX_30 = 30;

    public static final int ATTRS_36_INDEX_31 = 31;

    public static final int ATTRS_36_INDEX_32 = 32;

    public static final int ATTRS_36_INDEX_33 = 33;

    public static final int ATTRS_36_INDEX_34 = 34;

    public static final int ATTRS_36_INDEX_35 = 35;

    public static final int ATTRS_36_INDEX_36 = 36;

    public static final int ATTRS_36_INDEX_37 = 37;

    public static final int ATTRS_36_INDEX_38 = 38;

    public static final int ATTRS_36_INDEX_39 = 39;

    public static final int ATTRS_36_INDEX_40 = 40;

    public static final int ATTRS_36_INDEX_41 = 41;

    public static final int ATTRS_36_INDEX_42 = 42;

    public static final int ATTRS_36_INDEX_43 = 43;

    public static final int ATTRS_36_INDEX_44 = 44;

    public static final int ATTRS_36_INDEX_45 = 45;

    public static final int ATTRS_36_INDEX_46 = 46;

    public static final int ATTRS_36_INDEX_47 = 47;

    public static final int ATTRS_36_INDEX_48 = 48;

    public static final int ATTRS_36_INDEX_49 = 49;

    public static final int ATTRS_36_INDEX_50 = 50;

    public static final int ATTRS_36_INDEX_51 = 51;

    public static final int ATTRS_36_INDEX_52 = 52;

    public static final int ATTRS_36_INDEX_53 = 53;

    public static final int ATTRS_36_INDEX_54 = 54;

    public static final int ATTRS_36_INDEX_55 = 55;

    public static final int ATTRS_36_INDEX_56 = 56;

    /**
     * Positions 57 and 58, which hold 2130969574 and 2130969577, have no constants. That is why
     * the numbering resumes at 59, which reads 2130969632.
     */
    public static final int ATTRS_36_INDEX_59 = 59;

    public static final int ATTRS_36_INDEX_60 = 60;

    public static final int ATTRS_36_INDEX_61 = 61;

    public static final int ATTRS_36_INDEX_62 = 62;

    public static final int ATTRS_36_INDEX_63 = 63;

    public static final int ATTRS_36_INDEX_64 = 64;

    public static final int ATTRS_36_INDEX_65 = 65;

    public static final int ATTRS_36_INDEX_66 = 66;

    /**
     * Three ids, with constants only for positions 0 and 1. Position 2, which holds 2130969023,
     * can be read only by a literal index.
     */
    public static final int[] ATTRS_37 = {
        16842804, 2130969022, 2130969023
    };

    public static final int ATTRS_37_INDEX_0 = 0;

    public static final int ATTRS_37_INDEX_1 = 1;

}
