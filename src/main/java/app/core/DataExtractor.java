/*
 * Extracts bitmap bytes from a metafile. readData runs a WmfRecordWalker with this object as its
 * record handler and returns the data taken from records of type 2881 or 3907, or null if none was
 * seen.
 */
package app.core;

final class DataExtractor implements RecordHandler {
	
	private byte[] data;
	private WmfRecordWalker parser;

	private DataExtractor(Metafile metafile) {
		parser = new WmfRecordWalker(metafile, this);
	}

	/**
	 * Moves the stream past off header bytes and converts the rest of the record (its size minus
	 * off) into BMP bytes.
	 */
	private void skipBytes(int off) {
		parser.getReader().getStream().setPosition(parser.getReader().getStream().getPosition() + off);
		int bit_count = parser.getRecord().getSize() - off;
		data = ImageFormats.convertToBmpSimple(parser.getReader(), bit_count);
	}

	static byte[] readData(Metafile metafile) {
		DataExtractor isr = new DataExtractor(metafile);
		isr.parser.parse();
		return isr.data;
	}

	@Override
	public final boolean processRecord() {
		int rec_type = parser.getRecord().getType();
		// Types 259, 300, 1046, 523 and 524 return true; every other type, including the two
		// bitmap types, returns false.
		switch (rec_type) {
			case 259 :
			case 300 :
			case 1046 :
			case 523 :
			case 524 :
				return true;

			// records carrying bitmap data after a fixed-size header
			case 2881 :
				skipBytes(20);
				break;
			case 3907 :
				skipBytes(22);
				break;
		}

		return false;
	}

}
