/*
 * Builds an 8-byte record of type 0xf2 from an AxisItem. It writes four two-byte fields: flags,
 * fieldIndex, the low 16 bits of getOptions, and the number of values. The second constructor
 * writes the same layout but may first remap a flags value of 8 by the Annotation's mode.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class ChartBlockRecord extends BiffRecord  
{
    ChartBlockRecord(AxisItem dr)  
    {
        setType(0xf2);
        setLength(8);

        data = new byte[getLength()];
        System.arraycopy( ByteEncoder.toBytes(dr.flags), 0, data, 0, 2 );
        System.arraycopy( ByteEncoder.toBytes(dr.fieldIndex), 0, data, 2, 2 );
        // A zero option count is written as 1, so this field never holds 0.
        short colcount = (short)(dr.getOptions() & 0xFFFF);
        if(colcount==0)
            colcount = 1;
        System.arraycopy(ByteEncoder.toBytes(colcount),0, data, 4, 2);
        
        // size() returns an int, but only the first two bytes of its encoding are copied into the
        // last field.
        System.arraycopy( ByteEncoder.toBytes(dr.values.size() ), 0, data, 6, 2 );
    }
    
    ChartBlockRecord(AxisItem css, Annotation ct)  
    {
        setType(0xf2);
        setLength(8);

        data = new byte[getLength()];
        
        short ag = (short)(css.flags&0xFFFF);
        // type 8 is mapped by the annotation mode: 2 stays 2, 1 keeps 8, anything else becomes 1
        if(ag==8&&ct!=null)
        {
            if(ct.mode==2)
                ag = (short)2;
            else if(ct.mode!=1)
                ag = (short)1;
        }
        System.arraycopy( ByteEncoder.toBytes(ag), 0, data, 0, 2 );
        System.arraycopy( ByteEncoder.toBytes(css.fieldIndex), 0, data, 2, 2 );
        short colcount = (short)(css.getOptions() & 0xFFFF);
        if(colcount==0)
            colcount = 1;
        System.arraycopy(ByteEncoder.toBytes(colcount),0, data, 4, 2);
        
        System.arraycopy( ByteEncoder.toBytes(css.values.size() ), 0, data, 6, 2 );
    }
}
