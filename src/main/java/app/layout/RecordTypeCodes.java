/*
 * Holds single-byte arrays, each containing the number in its name, from 3 to 22. final fixes only
 * the reference: the element can still be assigned, and every user shares the same array.
 */
package app.layout;

class RecordTypeCodes {

	static final byte TAG_18_DATA[] = { ( byte ) 0x12 };

	static final byte TAG_19_DATA[] = { ( byte ) 0x13 };

	static final byte TAG_20_DATA[] = { ( byte ) 0x14 };

	static final byte TAG_21_DATA[] = { ( byte ) 0x15 };

	static final byte TAG_22_DATA[] = { ( byte ) 0x16 };

	static final byte TAG_3_DATA[] = { ( byte ) 0x3 };

	static final byte TAG_4_DATA[] = { ( byte ) 0x4 };

	static final byte TAG_5_DATA[] = { ( byte ) 0x5 };

	static final byte TAG_6_DATA[] = { ( byte ) 0x6 };

	static final byte TAG_7_DATA[] = { ( byte ) 0x7 };

	static final byte TAG_8_DATA[] = { ( byte ) 0x8 };

	static final byte TAG_9_DATA[] = { ( byte ) 0x9 };

	static final byte TAG_10_DATA[] = { ( byte ) 0xa };

	static final byte TAG_11_DATA[] = { ( byte ) 0xb };

	static final byte TAG_12_DATA[] = { ( byte ) 0xc };

	static final byte TAG_13_DATA[] = { ( byte ) 0xd };

	static final byte TAG_14_DATA[] = { ( byte ) 0xe };

	static final byte TAG_15_DATA[] = { ( byte ) 0xf };

	static final byte TAG_16_DATA[] = { ( byte ) 0x10 };

	static final byte TAG_17_DATA[] = { ( byte ) 0x11 };
}
