package app.layout;

import app.text.codec.ByteEncoder;
import java.util.Iterator;

class SeriesIndexPacket extends BaseRecord
{
	SeriesIndexPacket(int sid, ElementSource entry)
	{
		this.sid = sid;
		// The layout is a 4-byte count, then 4 bytes per item. items must hold exactly getCount
		// entries.
		data = new byte[ 4 + 4 * entry.getCount() ];
		System.arraycopy(ByteEncoder.toBytes(entry.getCount() ), 0, data, 0, 4 );
		Iterator iterator = entry.items.iterator();
		int i = 4;//index 0 reserved for count
		while( iterator.hasNext() ) {
			Annotation indexData = (Annotation)iterator.next();
			System.arraycopy(ByteEncoder.toBytes( indexData.getCode() ), 0, data, i, 4 );
			// This applies only to a code of exactly 0xFFFE.
			if( indexData.getCode() == 0xFFFE ) {
				//for value 0xFFFE the upper two bytes are written as 0xFF
				data[ i + 2 ] = (byte)0xFF;
				data[ i + 3 ] = (byte)0xFF;
			}
			i += 4;
		}
	}
}
