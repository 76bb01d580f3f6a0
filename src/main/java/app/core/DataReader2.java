package app.core;

/*
 * 기본 데이터 유형을 읽는 클래스입니다.
 * */
public class DataReader2
{
	// region Fields
	private DataReader input;
	// endregion

	// region Public Constructors
	public DataReader2(ByteSink2 stream) {
		input = new DataReader(stream);
	}
	// endregion

	// region Public Methods
	public final byte readByte() {
		return input.readRawByte();
	}
	public final int readBytesInto(byte[] buffer, int size) {
		return input.readRawInto(buffer, 0, size);
	}
	public final byte readByteValue() {
		return input.readRawByte();
	}
	public final int readUInt24()
	{
		// 현재 위치에서 3바이트를 읽어 빅 엔디안 정수로 변환합니다.
		byte[] data = input.readRawBytes(3);
		
		int result = 0;
		// Starts at the last byte with weight 1, then 256, then 65536. Bytes 01 02 03 give 66051.
		for (int b = 2, shift = 1; b >= 0; b--) 
		{
			result += ((int) data[b] & 0xFF) * shift;
			shift <<= 8;
		}
		return result;
	}
	public final long readLong() {
		return FlagMerger.bytesToLong(input.readBytes8());
	}
	public final short readShort() {
		return FlagMerger.bytesToShort(input.readBytes2());
	}
	public final short readUnsignedShort() {
		return FlagMerger.bytesToUnsignedShort(input.readBytes2());
	}
	public final int readInt() {
		return FlagMerger.bytesToInt(input.readBytes4());
	}
	public final int readUnsignedInt() {
		return FlagMerger.bytesToUnsignedInt(input.readBytes4());
	}
	public final boolean isEof() {
		// Reports the end when the position reaches the stream length.
		return input.getStream().getPosition() == input.getStream().getLength();
	}

	public final char[] readChars(int count)
	{
		char[] result = new char[count];
		for (int i = 0; i < count; i++) {
			// Each byte becomes one char holding its unsigned value, 0 to 255.
			result[i] = (char) (input.readRawByte() & 0xFF);
		}
		return result;
	}
	public final byte[] readByteArray(int size) {
		return input.readRawBytes(size);
	}
	public final ByteSink2 getInput() {
		return input.getStream();
	}
	// endregion
}
