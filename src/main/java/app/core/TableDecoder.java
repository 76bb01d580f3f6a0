package app.core;

import java.util.Arrays;

// Reads point data for paths from the data source of a TableHeader
final class TableDecoder {

	// Capacity reserved up front; arrays grow as values are actually read
	private static final int INITIAL_CAPACITY = 1024;

	private DataReader3 source;
	private TableHeader header;

	public TableDecoder(TableHeader header){
		this(header.getSource(), header);
	}

	public TableDecoder(DataReader3 source, TableHeader header){
		this.source = source;
		this.header = header;
	}

	private void rejectRle(){
		header.reportError("RLE compression is not supported.");
	}

	/**
	 * Doubles capacity but never past count, so the last growth lands exactly on count: 1024,
	 * 2048, then 3000 for count 3000. Math.max(1) keeps an empty array growing, and the long
	 * arithmetic keeps doubling from overflowing int.
	 */
	private static long[] grow(long[] arr, int count){
		return Arrays.copyOf(arr, (int)Math.min(count, Math.max(1L, arr.length * 2L)));
	}

	private static byte[] grow(byte[] arr, int count){
		return Arrays.copyOf(arr, (int)Math.min(count, Math.max(1L, arr.length * 2L)));
	}

	// Reads a pair of values encoded as two variable-length integers, then packed
	private long readPair(){
		int x = readVarInt(source);
		int y = readVarInt(source);
		return FloatPacker.pack(x, y);
	}

	// Reads `count` delta-encoded long values
	private long[] readDeltaLongs(int count){
		// Starts at no more than INITIAL_CAPACITY, so a large count read from the stream allocates
		// memory only as values actually arrive.
		long[] result = new long[Math.min(count, INITIAL_CAPACITY)];
		long current = 0;
		for(int i = 0; i < count; i++){
			if(i == result.length){
				result = grow(result, count);
			}
			// The running total starts at 0, so the first pair is absolute and each later pair is
			// an offset from the previous point.
			current = PackedPoint.add(current,  readPair());
			result[i] = current;
		}
		return result;
	}

	// Reads `count` absolute-position pairs as packed longs
	private long[] readPairedLongs(int count){
		long[] result = new long[Math.min(count, INITIAL_CAPACITY)];
		for(int i = 0; i < count; i++){
			if(i == result.length){
				result = grow(result, count);
			}
			// compressed points: 16-bit signed integers
			float x = source.readShort();
			float y = source.readShort();
			result[i] = PackedPoint.pack(x, y);
		}
		return result;
	}

	// Reads `count` packed float pairs
	private long[] readLongs(int count){
		long[] result = new long[Math.min(count, INITIAL_CAPACITY)];
		for(int i = 0; i < count; i++){
			if(i == result.length){
				result = grow(result, count);
			}
			result[i] = source.readFloatPair();
		}
		return result;
	}

	// Reads `count` signed bytes
	private byte[] readBytes(int count){
		byte[] result = new byte[Math.min(count, INITIAL_CAPACITY)];
		for(int i = 0; i < count; i++){
			if(i == result.length){
				result = grow(result, count);
			}
			result[i] = source.readByte();
		}
		return result;
	}

	/**
	 * The top bit of the first byte picks the width. When it is clear, two bytes give 15 bits, and
	 * values above 0x3FFF wrap negative: 0x4000 gives -1. When it is set, 7 bits are used, and
	 * values above 0x3F wrap: 0x40 gives -1. The ranges are -16384..16383 and -64..63.
	 */
	private static int readVarInt(DataReader3 st){
		int b = st.readByte() & 255;
		if((b & 0x80) == 0x00){
			int ch = (st.readByte() & 255) + (b << 8);
			return ch > 0x3FFF ? 0x3FFF - ch : ch;
		}

		int res = (b & 0x7F);
		return res > 0x3F ? 0x3F - res : res;
	}

	// Reads a list of points as a single path
	public final PathSegments readTable(){
		int count = source.readInt();
		// Capacity is capped like the arrays above; the list grows as points are added.
		LongList pts = new LongList(Math.min(count, INITIAL_CAPACITY));
		for(int i = 0; i < count; i++){
			long pt = source.readFloatPair();
			pts.add(pt);
		}
		PathSegments ret = new PathSegments();
		Path2 curve = Path2.fromPoints(pts, false, true);
		Lists.addAndGetIndex(ret.getSegments(), curve);
		return ret;
	}

	// Reads points and their types and builds a path from them
	public final PathSegments readImage(){
		// This value is read only to advance the stream.
		source.readInt();

		int count = source.readInt();
		// With zero or one point, the method returns before the flags are read, so nothing further
		// is consumed.
		if(count <= 1){
			return new PathSegments();
		}

		BitFlags bitSet = new BitFlags();
		bitSet.readFrom(source);

		boolean flag = bitSet.testBit(2);
		
		// The flags have already been consumed; RLE data is reported through the header and yields
		// an empty result.
		if(bitSet.hasBit3()){
			rejectRle();
			return new PathSegments();
		}

		// The high 16 bits of the 32-bit point flags are read only to advance the stream.
		source.readShort();

		long[] longs = readLongsMode(count, bitSet.hasBit4(), bitSet.hasBit1());
		byte[] bytes = readBytes(count);
		// align the stream position to 4 bytes
		if(source.stream().position() % 4 != 0){
			// Position 10 seeks forward by 2 to 12; an already aligned position is left as is.
			source.stream().seek(source.stream().position() + (4 - (source.stream().position() % 4)));
		}
		PathSegments result = PathFactory.buildPath(longs, bytes);
		result.setFlags(flag ? 1 : 0);
		return result;
	}

	// Selects and dispatches to the appropriate array-reading strategy based on encoding flags
	public final long[] readLongsMode(int count, boolean useDelta, boolean paired){
		// Delta encoding takes precedence when both flags are set.
		if(useDelta){
			return readDeltaLongs(count);
		}
		else if(paired){
			return readPairedLongs(count);
		}
		else{
			return readLongs(count);
		}
	}

}
