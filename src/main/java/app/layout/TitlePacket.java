/*
 * Serialises a title into a record of type 2190 made of a 20-byte header followed by the style id
 * and then the style name as text. Each present string adds twice its length before the buffer is
 * allocated, so the encoder must give two bytes per char for the copies to fit.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class TitlePacket extends BiffRecord {
    TitlePacket(RangeNode title) {
        this.setType( 2190);
        int currentPos = 20;        
        this.setLength( currentPos); 
        
        if( title.getStyleId() != null) {
            this.setLength(this.getLength()+(short)(title.getStyleId().length()*2));
        }
        if( title.getStyleName() != null) {
            this.setLength(this.getLength()+(short)(title.getStyleName().length()*2));
        }
        data = new byte[this.getLength()];
        // Bytes 0-1 repeat the record type 2190 (0x088E), low byte first.
        data[0] = (byte)0x8e;
        data[1] = (byte)0x08;
        // Bytes 12-15 hold 144 plus the title's count; for example, a count of 3 is stored as 147.
        byte[] posBytes = ByteEncoder.toBytes( 8+136+title.getCount());
        System.arraycopy( posBytes, 0, data, 12, 4);
        if( title.getStyleId() != null) {
            // Bytes 16 and 18 hold the character counts of the id and the name; a string longer
            // than 255 chars is cut to its low byte here.
            data[16] = (byte)title.getStyleId().length();
            byte[] tmp = TextDecoder.unicode().encode(title.getStyleId());
            System.arraycopy( tmp, 0, data, currentPos, tmp.length); 
            currentPos += tmp.length;
        }
        if( title.getStyleName() != null) {
            data[18] = (byte)title.getStyleName().length();
            byte[] tmp = TextDecoder.unicode().encode(title.getStyleName());
            System.arraycopy( tmp, 0, data, currentPos, tmp.length); 
            currentPos += tmp.length;
        }
    }
}
