/*
 * Packs a record of id 400: code at byte 0, sixteen data bytes at 4, owner at 20, name from 28;
 * each name character adds two bytes to 32.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class HandshakePacket extends BaseRecord {

	HandshakePacket (Cell2 message) {
		super ();
		this.sid = 400;
		
		
		int len = 32;
		if (message.name != null) len = len + (message.name.length () << 1);

		this.data = new byte[len];
		System.arraycopy (ByteEncoder.toBytes (message.code), 0, this.data, 0, 4);
		System.arraycopy (message.data, 0, this.data, 4, 16);
		this.writeValue (message.owner, 20);
		
		this.writeString (message.name, 28);
	}
}
