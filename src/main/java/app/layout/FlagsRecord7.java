/*
 * Builds a 4-byte record of type 4164 from a ChartModel. The flags start from the model's low
 * byte. Bits 0x18 are added unless both auto-size and auto-position are on, and bit 1 is added
 * when there is more than one series. The first two encoded bytes of the flags are written at
 * offset 0, and the flags are stored back into the model. Byte 2 holds the blanks-as code 1 or 2,
 * and is 0 otherwise. For example, flags 0, auto-size off and three series give 0x19.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class FlagsRecord7 extends BiffRecord {
    
    long dataLength=0;

    FlagsRecord7(ChartModel model) {
        
        setType(4164);
        setLength(4);
        data=new byte[4];
        int flags = model.getFlags() & 0xff;
        if (!model.getOptions().isAutoSize() || !model.getOptions().isAutoPosition())
            flags |= 0x18;
        if (model.getSeries().getCount() > 1)
            flags |= 1;
        System.arraycopy(ByteEncoder.toBytes(flags),0, data, 0, 2);
        model.setFlags((byte) flags);
        switch (model.getBlanksAs()) {
        case 1:
            data[2]=1;
            break;
        case 2:
            data[2]=2;
            break;
        }
    }
    
    void rewriteFlags(ChartModel model){
        // Rebuilds the payload with the same rules as the constructor but leaves the type and
        // length as they are.
        data = new byte[4];
        int flags = model.getFlags() & 0xff;
        if (!model.getOptions().isAutoSize() || !model.getOptions().isAutoPosition())
            flags |= 0x18;
        if (model.getSeries().getCount() > 1)
            flags |= 1;
        System.arraycopy(ByteEncoder.toBytes(flags),0, data, 0, 2);
        model.setFlags((byte) flags);
        switch (model.getBlanksAs()) {
        case 1:
            data[2]=1;
            break;
        case 2:
            data[2]=2;
            break;
        }
    }
    
}
