/*
 * Encodes an external link as record 0xbb. The record holds a three-byte header, the optional
 * sheet and relation names, then either a raw range or the link name.
 */
package app.layout;


class PropertyRecord extends BaseRecord
{
	PropertyRecord(ExternalLink link)
	{
		// Each text is sized at two bytes per character plus four, so sheet Data with name X needs
		// 3 + 12 + 6 = 21 bytes.
		int storageSize = 3;
		this.sid = 0xbb;
		int totalSize = 3;
		if (link.sheetName != null)
		{
			totalSize = totalSize + link.sheetName.length()*2 + 4;
		}
		if (link.relationId != null)
		{
			totalSize = totalSize + link.relationId.length()*2 + 4;
		}

		if (link.useRawId)
		{
			totalSize = totalSize + 16;
		} else {
			String path = link.name == null ? "" : link.name;
			totalSize = totalSize + path.length() * 2 + 4;
		}
		this.data = new byte[totalSize];

		if (link.sheetName != null)
		{
			this.data[storageSize - 1] = (byte)(this.data[storageSize - 1] | 0x2);
			storageSize = ByteWriter.writeText(this.data, storageSize, link.sheetName);
		}
		if (link.relationId != null)
		{
			// the presence flags of both names share byte 2
			this.data[2] = (byte)(this.data[2] | 0x1);
			storageSize = ByteWriter.writeText(this.data, storageSize, link.relationId);
		}

		if (link.useRawId)
		{
			ByteWriter.writeRange(link.range, this.data, storageSize);
		} else {
			// Byte 0 is set only in the named form, and byte 1 only when builtIn is true.
			this.data[0] = 1;
			if (link.builtIn)
			{
				this.data[1] = 1;
			}

			if (!StringUtil.isEmpty(link.name))
			{
				ByteWriter.writeText(this.data, storageSize, link.name);
			} else {
				ByteWriter.writeText(this.data, storageSize, "");
			}
		}
	}
}
