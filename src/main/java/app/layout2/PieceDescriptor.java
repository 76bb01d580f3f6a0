/*
 * Reads one fixed-layout entry from a stream and holds its version, flags, start offset and end
 * offset for the getters.
 */
package app.layout2;

import app.core.DataReader;

/**
 * A piece entry read from a stream: version, flags, file offset and end offset.
 */
final class PieceDescriptor {
	
	private PieceDescriptor(int ver, int flag, long offset, long end2) {
		this.version = ver;
		this.flags = flag;
		this.fileOffset = offset;
		this.cpEnd =  end2;
	}
	
	final int getVersion() { return version; };

	final long getFileOffsetEnd() { return cpEnd; }

	final long getFileOffset() { return fileOffset; }

	final int getFlags() { return flags; }

	static PieceDescriptor read(DataReader stream) {
		// The stream must sit at the entry's start; 4 bytes are skipped before the version, 4
		// before the flags and 8 before the two offsets.
		stream.getStream().setPosition(stream.getStream().getPosition()+4);
		int ver=stream.readInt();
		stream.getStream().setPosition(stream.getStream().getPosition()+4);
		int flag=stream.readInt();
		stream.getStream().setPosition(stream.getStream().getPosition()+8);
		long offset=stream.readLong();
		long end2=stream.readLong();
		return new PieceDescriptor(ver, flag, offset, end2);
	}

	private int version;
	
	private long cpEnd;
	
	private int flags;
	
	private long fileOffset;

}
