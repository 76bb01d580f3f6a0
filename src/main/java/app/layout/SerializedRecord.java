/*
 * Serializes a page config's revision data into a record with sid 411. The record holds a shared
 * header, a 16-byte block, an 8-byte date, version, length and offset fields, two strings, then
 * counted arrays of 2-byte indexes and optional 4-byte offsets. The buffer is sized up front, and
 * offset advances after each write.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class SerializedRecord extends BaseRecord
{
	SerializedRecord(ResourceHolder options)
	{
		PageConfig store = options.store;
		this.sid = 411;
		// Fixed 64 bytes, plus two bytes per string character and per index.
		int length = 64 + store.name.length() * 2 + store.label.length() * 2 + store.indexes.length * 2;
		
		if (store.offsets != null)
		{
			length = length + store.offsets.length * 4;
		}
		
		this.data = new byte[length];
		// The header writer returns the position where the body begins.
		int offset = (new SharedRevisionHeader(options)).write(this.data);
		System.arraycopy(store.data, 0, this.data, offset, 16);
		offset = offset + 16;
		writeOwner(store.owner, offset);
		offset += 8;
		System.arraycopy(app.text.codec.ByteEncoder.toBytes(store.version), 0, this.data, offset, 2);
		offset += 2;
		System.arraycopy(app.text.codec.ByteEncoder.toBytes(store.length), 0, this.data, offset, 4);
		offset += 4;
		System.arraycopy(app.text.codec.ByteEncoder.toBytes(store.offset), 0, this.data, offset, 4);
		offset += 4;
		offset = StringDecoder.writeString(this.data, offset, store.name);
		offset = StringDecoder.writeString(this.data, offset, store.label);
		int count = store.indexes.length;
		System.arraycopy(app.text.codec.ByteEncoder.toBytes(count), 0, this.data, offset, 4);
		offset += 4;
		
		for (int i = 0; i < count; i++)
		{
			System.arraycopy(app.text.codec.ByteEncoder.toBytes(store.indexes[i]), 0, this.data, offset, 2);
			offset += 2;
		}
		
		// Offsets are written with their count only when present; a null array writes nothing, not
		// a zero count.
		if (store.offsets != null)
		{
			count = store.offsets.length;
			System.arraycopy(app.text.codec.ByteEncoder.toBytes(count), 0, this.data, offset, 4);
			offset += 4;
			
			for (int i1 = 0; i1 < count; i1++)
			{
				System.arraycopy(app.text.codec.ByteEncoder.toBytes(store.offsets[i1]), 0, this.data, offset, 4);
				offset += 4;
			}
		}
	}

	/**
	 * Puts the revision set's date and time at offset: 8 bytes, as BaseRecord.writeValue puts a
	 * date (null puts 0).
	 */
	private void writeOwner(CalendarDate owner, int offset)
	{
		writeValue(owner, offset);
	}
}
