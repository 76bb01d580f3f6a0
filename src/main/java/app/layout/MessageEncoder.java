/*
 * Fills this record's data array for record type 0x087b. buildHeader makes a fixed 18-byte record
 * carrying a code at offset 16. buildPacket makes a variable-length record from a CueRecord
 * holding index range, entry code, type, index, flags, an optional extension and finally the entry
 * itself. Each builder sets the length before allocating data and writes the type bytes low byte
 * first.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class MessageEncoder extends BiffRecord{

	MessageEncoder() {
		this.setType(2171); //0x087b
	}

	void buildHeader(int code) {
		this.setLength(18); //0x0012
		data = new byte[getLength()]; 
		data[0] = 0x7b;
		data[1] = 0x08;
		data[12] = 0x01;
		
		System.arraycopy(ByteEncoder.toBytes(code), 0, this.data, 16, 2);
		
	}
	
	void buildPacket(CueRecord cue) {
		ParentEntry entry = cue.entry;
		FormulaCache extension = cue.extension;
		int i = 26;
		int totalLength;
		if (extension != null) {
			totalLength = cue.getExtensionSize() + 26;
		} else {
			totalLength = 26;
		}
		// This reserves 17 bytes after the header and extension for writeEntry; with no extension
		// the record is 43 bytes.
		totalLength += 17;
			
		this.setLength((short) totalLength);
		this.data = new byte[totalLength]; 
		this.data[0] = 0x7b;
		this.data[1] = 0x08;
		
		System.arraycopy(ByteEncoder.toBytes((short)cue.startIndex), 0, this.data, 16, 2); 
		System.arraycopy(ByteEncoder.toBytes((short)cue.endIndex), 0, this.data, 18, 2); 
		
		this.data[20] = CodeMapper.toByte((entry.getVariant() == 0) ? entry.getCode() : 6);
		
		this.data[21] = (byte) RecordWriter.encodeType(entry);
		
		System.arraycopy(ByteEncoder.toBytes(entry.index), 0, this.data, 22, 2); 
		
		// Bit 0 is always set, and bit 1 marks a flagged entry.
		this.data[24] = 1;
		if(entry.isFlagged()) {
			this.data[24] |= 2; 
		}

		if(extension != null) {
			this.data[25] = 1;
			// writeExtension returns the offset just past the extension, which is where the entry
			// is then written.
			i = RecordWriter.writeExtension(cue.grid, extension, this.data, 26);
		}

		RecordWriter.writeEntry(entry, this.data, i);

	}
	
}
