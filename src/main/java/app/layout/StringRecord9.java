/*
 * Builds a record with sid 349 for a LinkNode. The payload is 16 bytes plus two per path
 * character. It holds the map id at 0, a 2 at byte 4 for a single node, the type code at 8, and
 * the path text from 12.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class StringRecord9 extends BaseRecord {
    
    StringRecord9 (LinkNode hp) {
        this.sid  = 349;
        this.data = new byte[16+hp.getPath().length()*2];
        System.arraycopy(ByteEncoder.toBytes(hp.getMapId()), 0, this.data, 0, 4);
        if(hp.singleNode){
            this.data[4] = 2;
        }
        this.data[8] = (byte)XmlDataTypes.toCode(hp.getType()); 
        ByteWriter.writeText(this.data,12,hp.getPath());
    }
}
