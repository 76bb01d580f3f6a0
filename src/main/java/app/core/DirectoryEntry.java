/*
 * Fixed-size directory record of a structured storage file. It holds a name, an entry type,
 * sibling and child links, a class id, flags, two timestamps, a start sector and a stream size.
 * Constructors build a default, a stream entry or a storage entry, or read one record from a
 * DataReader; writeTo emits the same layout. The record is 64 + 2 + 1 + 1 + 12 + 16 + 4 + 8 + 8 +
 * 4 + 4 + 4 = 128 bytes, matching the 128-byte skip used for type-0 entries.
 */
package app.core;

import app.layout.Guid;

final class DirectoryEntry
{
	int			colour, leftSibling, rightSibling, child, userFlags, entryType;
	Guid	clsid;
	String		name;
	long		createTime, modifyTime, streamSize;
	int			startSector;

	boolean isRoot;

	/**
	 * Creates a new default instance.
	 */
	DirectoryEntry()
	{
		// Defaults: colour 1, links -1, type 0 and the empty class id.
		colour		= 1;
		leftSibling	= -1;
		rightSibling= -1;
		child		= -1;
		entryType	= 0;
		clsid		= Guid.EMPTY;
	}

	/**
	 * Creates a new entry of type 2.
	 *
	 * @param name the stream name
	 * @param blob the stream size.
	 */
	DirectoryEntry(String name, long blob)
	{
		this();
		this.name = name;

		this.entryType = 2;
		this.streamSize = blob;
		// Streams start at sector -1; the storage constructor uses -1 for type 5 and 0 for type 1.
		this.startSector = -1;
	}

	/**
	 * Creates a new entry of type 5 or 1.
	 *
	 * @param name the storage name
	 * @param isStorage <tt>true</tt> for entry type 5, otherwise <tt>false</tt> for entry type 1.
	 */
	DirectoryEntry(String name, boolean isStorage, Guid clsid)
	{
		this();
		this.name = name;

		this.entryType	= isStorage ? 0x05 : 0x01;
		this.clsid		= clsid;
		this.startSector= isStorage ? -1 : 0;
	}

	DirectoryEntry(DataReader _in)
	{
		// This constructor does not call this(), so fields left unread keep Java defaults (0 and
		// null), not the -1 links and colour 1.
		ByteSink2 fsin = _in.getInput();

		int curStreamLoc = (int) fsin.getPosition();
		byte nameb[] = _in.readBytes(64);
		if (nameb.length < 64)
		{
			// A short name field leaves every field at its default.
			return;
		}
		// Length is in bytes: "Root" is 8 bytes of UTF-16LE plus 2, stored as 10, so 8 bytes are
		// decoded.
		int nameLength = _in.readUnsignedShort() & 0xFFFF;
		if (nameLength > 64)
		{
			return;
		}
		if (nameLength > 0)
		{
			if (nameLength > nameb.length)
			{
				throw new IllegalStateException("The structured storage seems to be corrupt.");
			}
			// the stored length includes the terminating character
			this.name	= TextEncoding.utf16Le().decode(nameb, 0, nameLength - 2);
		}
		else
		{
			this.name	= null;
		}
		this.entryType	= _in.readUnsignedByte() & 0xff;
		if (this.entryType == 0)
		{
			// Unused entries jump to the start of the next 128-byte record without reading the
			// remaining fields.
			_in.getInput().seek(curStreamLoc + 128);
			return;
		}
		this.colour			= _in.readUnsignedByte() & 0xff;
		this.leftSibling	= _in.readInt();
		this.rightSibling	= _in.readInt();
		this.child			= _in.readInt();
		this.clsid			= new Guid(_in.readBytes(16));
		this.userFlags		= _in.readInt();
		this.createTime		= _in.readLong();
		// The last 20 bytes (modify time 8, start sector 4, size 4, trailing int 4) are read only
		// when available; otherwise those fields stay 0.
		if (StreamUtil.hasBytes(_in, 20))
		{
			this.modifyTime = _in.readLong();
			this.startSector= _in.readInt();
			// Masked so the size is read as unsigned 32-bit.
			this.streamSize	= _in.readInt() & 0xffffffffl;
			_in.readInt();
		}
	}

	final void writeTo(PrimitiveWriter _out)
	{
		byte nameb[]	= new byte[64];
		int nameByteLength = 0;
		if (StringUtils3.isNotEmpty(this.name))
		{
			byte _nameb[]	= TextEncoding.utf16Le().encode(this.name);
			// Names are limited to 62 bytes, 31 UTF-16 units, leaving room for the zero terminator
			// already present in the zeroed 64-byte array.
			if (_nameb.length > nameb.length - 2)
			{
				throw new IllegalStateException(StringUtils2.format("The name '{0}' is too long for writing to structured storage.", this.name));
			}
			ArrayUtils.arrayCopyConverting(_nameb, 0, nameb, 0, _nameb.length);
			// An empty or null name writes length 0 and an all-zero name field.
			nameByteLength = _nameb.length + 2;
		}
		_out.writeBytes(nameb);
		_out.writeLittleEndianShort((short) nameByteLength);
		_out.writeByte((byte) this.entryType);
		_out.writeByte((byte) this.colour);
		_out.writeLittleEndianInt((int) (this.leftSibling & 0xffffffffL));
		_out.writeLittleEndianInt((int) (this.rightSibling & 0xffffffffL));
		_out.writeLittleEndianInt((int) (this.child & 0xffffffffL));
		_out.writeBytes(this.clsid.toByteArray());
		_out.writeLittleEndianInt((int) (this.userFlags & 0xffffffffL));
		_out.writeLong(this.createTime);
		_out.writeLong(this.modifyTime);
		_out.writeLittleEndianInt((int) (this.startSector & 0xffffffffL));
		// Only the low 32 bits of streamSize are written.
		_out.writeLittleEndianInt((int) streamSize);
		_out.writeLittleEndianInt(0);
	}
}
