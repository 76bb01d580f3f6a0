package app.layout;

import app.text.codec.ByteEncoder;

/**
 * Record type 2171 is written little-endian in bytes 0 and 1 as 0x7b, 0x08.
 */
class MessageEncoder extends BinaryRecord{

	MessageEncoder() {
		this.setRecordType(2171); //0x087b
	}

	void buildHeader(int code) {
		this.setPayloadSize(18); //0x0012
		buffer = new byte[getRecordSize()]; 
		buffer[0] = 0x7b;
		buffer[1] = 0x08;
		buffer[12] = 0x01;
		
		// Only the low two bytes of the code are copied, at offset 16.
		System.arraycopy(ByteEncoder.toBytes(code), 0, this.buffer, 16, 2);
		
	}
	
	void buildPacket(CueRecord cue) {
		ParentEntry entry = cue.entry;
		IntArrays extension = cue.extension;
		// Entry data starts at 26 unless an extension precedes it. Without an extension the record
		// is 26 + 17 = 43 bytes.
		int i = 26;
		int totalLength;
		if (extension != null) {
			totalLength = cue.getExtensionSize() + 26;
		} else {
			totalLength = 26;
		}
		totalLength += 17;
			
		this.setRecordSize((short) totalLength);
		this.buffer = new byte[totalLength]; 
		this.buffer[0] = 0x7b;
		this.buffer[1] = 0x08;
		
		// Both indexes are truncated to 16 bits.
		System.arraycopy(ByteEncoder.toBytes((short)cue.startIndex), 0, this.buffer, 16, 2); 
		System.arraycopy(ByteEncoder.toBytes((short)cue.endIndex), 0, this.buffer, 18, 2); 
		
		this.buffer[20] = CodeMapper.toByte((entry.getVariant() == 0) ? entry.getCode() : 6);
		
		this.buffer[21] = (byte) RecordWriter.encodeType(entry);
		
		System.arraycopy(ByteEncoder.toBytes(entry.index), 0, this.buffer, 22, 2); 
		
		// Bit 0 is always set, and bit 1 marks flagged entries.
		this.buffer[24] = 1;
		if(entry.isFlagged()) {
			this.buffer[24] |= 2; 
		}

		if(extension != null) {
			// Byte 25 marks an extension. writeExtension returns the offset where the entry
			// follows.
			this.buffer[25] = 1;
			i = RecordWriter.writeExtension(cue.grid, extension, this.buffer, 26);
		}

		RecordWriter.writeEntry(entry, this.buffer, i);

	}
	
}
