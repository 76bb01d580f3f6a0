/*
 * Serialises a CellValueFormat into a record whose length depends on the effective alignment: 16
 * header bytes with a border bitmask at byte 12, plus alignment-specific bytes from 14 on.
 */
package app.layout;

class StringRecordWriter extends BiffRecord {
	
	StringRecordWriter () {
		setType (0x86b);
	}
	
	/**
	 * Fills the record data from the format's text, its type
	 * and its border flags.
	 */ 
  void writeStringData(CellValueFormat format) {
		// Missing text counts as empty and longer text is cut to 255 characters, so case 6 needs
		// at most 16+1+510 = 527 bytes.
		String s = format.getSeparatorText(); 
		if (s == null) s = "";
		if (s != null && s.length() > 255)
			s = s.substring(0, 255);
		
		switch (format.getAlignmentEffective()) {
			case 0 : setLength(16);
			break;
			case 1 : 
			case 5 : setLength(19);
			break;
			case 2 : 
			case 3 :
			case 4 :  setLength(21); 
			break;
			// E.g. text "ab" gives 16 + 1 + 2*2 = 21 bytes; empty text keeps the bare 16.
			case 6 : {
				if (s.length() == 0)
					setLength(16);
				else
					setLength((short)(16 + 1 + s.length() * 2));
			}
		}
		
		data = new byte[getLength()];
	
		data[0] = (byte) 0x6b;
		data[1] = (byte) 0x8;		
		data[12] = 0;
		if (format.isRightSet())
			data[12] |= 1;
		if (format.isLeftBorderSet())
			data[12] |= 2;		
		
		if (format.isTopSet())
			data[12] |= 4;			
		
		if (format.isBottomBorderSet())
			data[12] |= 8;			
		
		if (format.isTopBorderSet())
			data[12] |= 0x10;
		
		// Skipped for the two cases sized to 16 bytes, which have no room past index 15.
		if (format.getAlignmentEffective() != 0 && !(format.getAlignmentEffective() == 6 && s.length() == 0)) 
		{
			data[16] = 1;
			
			switch (format.getAlignmentEffective()) {
				case 1: data[14] = 1;data[17] = 0x20;break;		
				case 2: data[14] = 2; data[17] = 0x2c; data [19] = 0x20;break;					
				case 3: data[14] = 2; data[17] = 0x3b;	data [19] = 0x20; break;	
				case 4: data[14] = 2;data[17] = 0x2e;	data [19] = 0x20;break;	
				case 5: data[14] = 1;data[17] = 0xa;break;	
				case 6:
					int i = 0;
					data[14] = (byte)s.length();//character count, then one byte per two-byte slot
					for ( ; i < s.length(); i++) {
						data [17 + 2*i] = (byte) s.charAt(i);
					}
					break;				
			}
		}	
	}  
}
