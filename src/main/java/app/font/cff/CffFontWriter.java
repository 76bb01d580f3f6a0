/*
 * Rebuilds one font of a parsed CFF font set as a single output block, in which glyphs the hints
 * do not keep shrink to one byte. buildFontData fills ops with nodes: byte ranges copied from the
 * source, new numbers and operators, markers, and placeholders whose values are only known after
 * layout. Dict entries pointing into the font are emitted as placeholders, and the data they point
 * to is appended later, each preceded by a fixup. Every helper reads through the shared reader and
 * moves its position, so callers re-seek after them.
 */
package app.font.cff;

import app.layout.ByteBuffer2;
import app.layout.ListUtil;
import java.util.ArrayList;

public class CffFontWriter extends CffParser
{
	
	/**
	 * Node list of the build in progress; replaced on each buildFontData call and appended to by
	 * every helper, so the helpers only make sense inside that call.
	 */
	private ArrayList ops;
	/**
	 * Added to ops before any other node, and paired with every top-level OffsetFixup.
	 */
	private MarkerNode endLabel;
	private Hints hints;

	public CffFontWriter(StreamReader3 input, int offset, int length,
			Hints hints) {
		super(input, offset, length);
		this.hints = hints;
		parse();

		for (int i = 0; i < fonts.length; i++) {
			seek(fonts[i].getCharStrings());
			// The first two bytes at the CharStrings offset are that INDEX's count, read unsigned
			// and kept as the CID count that later sizes the charset and FDSelect data.
			fonts[i].setCidCount(reader.readShort() & 0xFFFF);
		}
	}
	
	private void writeSubrs(int[] offsets)
	{
		int count = offsets.length - 1;

		writeCountAndOffset(count, 4);

		// One size node per dict, all placed before the first dict's bytes; the EndFixup after
		// each dict pairs its size node with the single shared start marker.
		IntBytes[] dataSizes = new IntBytes[count];
		for (int i = 0; i < count; ++i)
		{
			dataSizes[i] = new IntBytes(4);
			ListUtil.add(ops, dataSizes[i]);
		}

		MarkerNode start = new MarkerNode();
		ListUtil.add(ops, start);

		Int32Placeholder[] localSubrOffsets = new Int32Placeholder[count];
		int[] privateOffsets = new int[count];
		int[] privateLengths = new int[count];

		for (int i = 0; i < count; ++i)
		{
			seek(offsets[i]);
			while (position() < offsets[i + 1])
			{
				int start_pos = position();
				DictEntry entry = readDictEntry();
				int end_pos = position();
				// A Private entry becomes the recomputed size, a placeholder offset and operator
				// 18; any other entry is copied byte for byte.
				if ("Private".equals(entry.name))
				{
					privateLengths[i] = (Integer) entry.operands.get(0);
					privateOffsets[i] = (Integer) entry.operands.get(1);

					ListUtil.add(ops, new Int32Operand(computePrivateSize(
							privateOffsets[i], privateLengths[i])));
					// computePrivateSize moved the reader into the private dict, so reading
					// resumes right after this entry.
					seek(end_pos);
					localSubrOffsets[i] = new Int32Placeholder();
					ListUtil.add(ops, localSubrOffsets[i]);
					ListUtil.add(ops, new Int8Node(18));
				}
				else
					ListUtil.add(ops, new RepeatedByte(reader, start_pos,
							end_pos - start_pos));
			}

			ListUtil.add(ops, new EndFixup(dataSizes[i], start));
		}

		// Private dicts follow only after all dicts; a dict without a Private entry left its
		// placeholder null and is skipped.
		for (int i = 0; i < count; ++i)
		{
			if (localSubrOffsets[i] != null)
			{
				ListUtil.add(ops, new OffsetFixup(localSubrOffsets[i],
						endLabel));
				writeLocalSubrs(privateOffsets[i], privateLengths[i]);
			}
		}
	}
	
	/**
	 * Rebuilds an INDEX from the given offsets; entries not copied
	 * according to the hints are replaced by the single byte 14.
	 */
	private byte[] buildSubrIndex(int[] offsets)
	{
		int count = offsets.length;
		int[] newOffsets = new int[count];

		byte[] result;
		{
			// Offsets start at 1. Example: three glyphs of 10, 20 and 5 bytes with only the second
			// dropped give offsets 1, 11, 12, 17 and 16 data bytes.
			int offset = 1;
			ArrayList buffers = new ArrayList();

			for (int i = 0; i < count - 1; ++i)
			{
				newOffsets[i] = offset;

				if (hints.isCopied(i))
				{
					offset += offsets[i + 1] - offsets[i];
					seek(offsets[i]);
					ListUtil.add(buffers,
							reader.readBytes(offsets[i + 1] - offsets[i]));
				}
				else
				{
					offset += 1;
					ListUtil.add(buffers, new byte[]
					{
						14
					});
				}
			}
			// offsets held one more entry than there are glyphs, so count becomes the glyph count
			// here.
			count -= 1;
			newOffsets[count] = offset;

			// offSize is the fewest bytes that hold the last offset; 300 needs 2.
			int offSize = 1;
			if (offset > 0xFF)
			{
				if (offset <= 0xFFFF)
					offSize = 2;
				else if (offset <= 0xFFFFFF)
					offSize = 3;
				else offSize = 4;
			}

			ByteBuffer2 buffer = new ByteBuffer2();
			// Count in two big-endian bytes, offSize, count+1 big-endian offsets of offSize bytes,
			// then the data in glyph order.
			buffer.writeByte((byte) ((count >> 8) & 0xFF));
			buffer.writeByte((byte) (count & 0xFF));
			buffer.writeByte((byte) offSize);

			for (int i = 0; i <= count; ++i)
			{
				for (int j = 0; j < (offSize & 0xFF); ++j)
					buffer.writeByte((byte) ((newOffsets[i] >> ((offSize & 0xFF)
							- j - 1) * 8) & 0xFF));
			}

			for (int i = 0; i < buffers.size(); ++i)
			{
				byte[] bytes = (byte[]) buffers.get(i);
				buffer.write(bytes, 0, bytes.length);
			}
			result = buffer.toByteArray();
		}

		return result;
	}
	
	private void writeNumberOp(int number, int opCode)
	{
		ListUtil.add(ops, new Int16Node(number));
		// Zero gets its 16-bit node but no operator.
		if (number == 0)
			return;
		ListUtil.add(ops, new Int8Node(opCode));
	}

	private void writeCountAndOffset(int count, int opCode)
	{
		writeNumberOp(count, opCode);
		if (count > 0)
			writeOffsetSize(opCode);
	}

	private int computePrivateSize(int offset, int length)
	{
		seek(offset);
		// Each Subrs entry's operand, its byte count minus the one-byte operator, is counted as 5
		// bytes instead: a 3-byte entry adds 3. writeLocalSubrs changes only Subrs entries, so
		// this must match what it emits.
		int size = length;
		while (position() < offset + length)
		{
			int start_pos = position();
			DictEntry entry = readDictEntry();
			int end_pos = position();
			if ("Subrs".equals(entry.name))
				size += 5 - (end_pos - start_pos - 1);
		}
		return size;
	}

	private void writeOffsetSize(int opCode)
	{
		IntBytes node = new IntBytes(opCode);
		node.setValue(1);
		ListUtil.add(ops, node);
	}

	private void writeLocalSubrs(int offset, int length)
	{
		// The Subrs operand is an offset from the private dict's start, so its OffsetFixup is
		// paired with this marker rather than endLabel.
		MarkerNode start = new MarkerNode();
		ListUtil.add(ops, start);

		Int32Placeholder subrs_offset = null;
		int orig_offset = -1;
		seek(offset);
		while (position() < offset + length)
		{
			int start_pos = position();
			DictEntry entry = readDictEntry();
			int end_pos = position();
			if ("Subrs".equals(entry.name))
			{
				subrs_offset = new Int32Placeholder();
				ListUtil.add(ops, subrs_offset);
				ListUtil.add(ops, new Int8Node(19));

				// The operand is relative to the private dict, so offset is added to find the
				// source INDEX.
				orig_offset = offset + (Integer) entry.operands.get(0);
			}
			else
			{
				ListUtil.add(ops, new RepeatedByte(reader, start_pos, end_pos
						- start_pos));
			}
		}

		// The local subroutine INDEX is copied unchanged right after the dict.
		if (subrs_offset != null)
		{
			ListUtil.add(ops, new OffsetFixup(subrs_offset, start));
			ListUtil.add(ops, new RepeatedByte(reader, orig_offset,
					indexSize(orig_offset)));
		}
	}


	public byte[] buildFontData(int index)
	{
		FontInfo font = fonts[index];

		ops = new ArrayList();
		endLabel = new MarkerNode();

		ListUtil.add(ops, endLabel);

		// Copies the first fontCount bytes of the source unchanged.
		ListUtil.add(ops, new RepeatedByte(reader, 0, fontCount));

		writeCountAndOffset(1, 1);
		IntBytes topDictSize = new IntBytes(1);
		ListUtil.add(ops, topDictSize);
		MarkerNode start = new MarkerNode();
		ListUtil.add(ops, start);
		ListUtil.add(ops, new RepeatedByte(reader, topDictOffsets[index],
				topDictOffsets[index + 1] - topDictOffsets[index]));

		EndFixup logger = new EndFixup(topDictSize, start);
		ListUtil.add(ops, logger);

		writeCountAndOffset(1, 2);
		IntBytes privateDictSize = new IntBytes(2);
		ListUtil.add(ops, privateDictSize);
		MarkerNode privateDictStart = new MarkerNode();
		ListUtil.add(ops, privateDictStart);

		// Each stays null unless the dict has that entry; only non-null ones get data appended
		// below.
		Int32Placeholder encoding = null;
		Int32Placeholder charset = null;
		Int32Placeholder fdselect = null;
		Int32Placeholder charStrings = null;
		Int32Placeholder fdarray = null;
		Int32Placeholder privatePos = null;

		seek(stringOffsets[index]);
		while (position() < stringOffsets[index + 1])
		{
			int start_pos = position();
			DictEntry entry = readDictEntry();
			int end_pos = position();
			if ("charset".equals(entry.name))
			{
				// Values up to 2 here, and up to 1 for Encoding, are predefined ids of the CFF
				// format that point to no data, so the entry is copied as is.
				if ((Integer) entry.operands.get(0) <= 2)
					ListUtil.add(ops, new RepeatedByte(reader, start_pos,
							end_pos - start_pos));
				else
				{
					charset = new Int32Placeholder();
					ListUtil.add(ops, charset);
					ListUtil.add(ops, new Int8Node(15));
				}
			}
			else if ("Encoding".equals(entry.name))
			{
				if ((Integer) entry.operands.get(0) <= 1)
					ListUtil.add(ops, new RepeatedByte(reader, start_pos,
							end_pos - start_pos));
				else
				{
					encoding = new Int32Placeholder();
					ListUtil.add(ops, encoding);
					ListUtil.add(ops, new Int8Node(16));
				}
			}
			else if ("CharStrings".equals(entry.name))
			{
				charStrings = new Int32Placeholder();
				ListUtil.add(ops, charStrings);
				ListUtil.add(ops, new Int8Node(17));
			}
			else if ("Private".equals(entry.name))
			{
				int size = computePrivateSize(font.getPrivateOffset(),
						font.getPrivateLength());
				ListUtil.add(ops, new Int32Operand(size));
				// Undoes the reader move made by computePrivateSize.
				seek(end_pos);
				privatePos = new Int32Placeholder();
				ListUtil.add(ops, privatePos);
				ListUtil.add(ops, new Int8Node(18));
			}
			else if ("FDArray".equals(entry.name))
			{
				// FDArray and FDSelect are two-byte operators, 12 36 and 12 37.
				fdarray = new Int32Placeholder();
				ListUtil.add(ops, fdarray);
				ListUtil.add(ops, new Int8Node(12));
				ListUtil.add(ops, new Int8Node(36));
			}
			else if ("FDSelect".equals(entry.name))
			{
				fdselect = new Int32Placeholder();
				ListUtil.add(ops, fdselect);
				ListUtil.add(ops, new Int8Node(12));
				ListUtil.add(ops, new Int8Node(37));
			}
			else
				ListUtil.add(ops, new RepeatedByte(reader, start_pos, end_pos
						- start_pos));
		}

		ListUtil.add(ops, new EndFixup(privateDictSize, privateDictStart));

		ListUtil.add(ops, new RepeatedByte(reader, stringsEnd,
				indexSize(stringsEnd)));

		ListUtil.add(ops, new RepeatedByte(reader, globalSubrsEnd,
				indexSize(globalSubrsEnd)));

		// Data follows in fixed order: encoding, charset, FDSelect, CharStrings, FDArray, Private.
		if (encoding != null)
		{
			ListUtil.add(ops, new OffsetFixup(encoding, endLabel));
			ListUtil.add(ops, new RepeatedByte(reader, font.getEncoding(),
					encodingSize(font.getEncoding())));
		}

		if (charset != null)
		{
			ListUtil.add(ops, new OffsetFixup(charset, endLabel));
			ListUtil.add(ops, new RepeatedByte(reader, font.getCharset(),
					charsetSize(font.getCharset(), font.getCidCount())));
		}

		if (fdselect != null)
		{
			ListUtil.add(ops, new OffsetFixup(fdselect, endLabel));
			ListUtil.add(
					ops,
					new RepeatedByte(reader, font.getFdSelect(), fdSelectSize(
							font.getFdSelect(), font.getCidCount())));
		}

		if (charStrings != null)
		{
			ListUtil.add(ops, new OffsetFixup(charStrings, endLabel));

			int[] charstr_offsets = readIndex(font.getCharStrings());
			// Rebuilt rather than copied, so dropped glyphs become the single byte 14, the Type 2
			// endchar operator.
			byte[] data = buildSubrIndex(charstr_offsets);
			ListUtil.add(ops, new RawBytes(data));
		}

		if (fdarray != null)
		{
			ListUtil.add(ops, new OffsetFixup(fdarray, endLabel));

			int[] fdarray_offsets = readIndex(font.getFdArray());
			writeSubrs(fdarray_offsets);
		}

		if (privatePos != null)
		{
			ListUtil.add(ops, new OffsetFixup(privatePos, endLabel));
			writeLocalSubrs(font.getPrivateOffset(), font.getPrivateLength());
		}

		// Shared running size for layout; after that pass it holds the total byte count, which
		// sizes the result.
		int[] baseHolder =
		{
			0
		};

		// lay out all nodes, resolve the fixups, then write the bytes
		for (int i = 0; i < ops.size(); ++i)
			((Node) ops.get(i)).layout(baseHolder);

		// Resolving waits until every node is laid out, so each fixup sees final positions.
		for (int i = 0; i < ops.size(); ++i)
			((Node) ops.get(i)).resolve();

		byte[] result = new byte[baseHolder[0]];

		for (int i = 0; i < ops.size(); ++i)
			((Node) ops.get(i)).writeTo(result);

		return result;
	}
	
	public byte[] buildDefaultFontData()
	{
		return buildFontData(0);
	}
}
