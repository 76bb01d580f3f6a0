/*
 * Reads document settings from a binary stream into a DocumentSettings3 builder. init stores the
 * reader, file information block, name table and builder, reads a defaults block from one of two
 * ranges, then reads tagged records from a third range. Each record sets one field of the
 * builder's TextFormat or opens a format or style block, whose entries are themselves tag/size
 * sequences ended by tag 0. Every method shares the one DataReader's position, so each expects the
 * stream to sit at the start of its data.
 */
package app.layout2;

import app.core.DataReader;
import app.core.StringUtils3;
import java.util.ArrayList;

final class ContentReader
{
	/**
	 * Header layout: two ignored 16-bit values, a 32-bit entry count, another ignored 16-bit
	 * value, then a flag whose value -1 adds one more 32-bit value; one section entry follows per
	 * count, read with its zero-based index.
	 */
	private void readStyleBlock()
	{
		m_readStyles.getBaseStream().getPosition();
		m_readStyles.readInt16();
		m_readStyles.readInt16();
		int cSheets = (int)m_readStyles.readInt32();
		m_readStyles.readInt16();
		int fPlainStyle = (int)m_readStyles.readInt16();
		if (fPlainStyle == -1)
		{
			m_readStyles.readInt32();
		}

		m_readStyles.getBaseStream().getPosition();

		for (int i = 0; i < cSheets; i++)
			readSectionProperties(i);

		m_readStyles.getBaseStream().getPosition();
	}

	/**
	 * Collects tagged fields into one CloneableOptions until tag 0; unknown tags are skipped by
	 * their declared size, so the stream stays aligned past them.
	 */
	private void readFormatEntry()
	{
		CloneableOptions parsingState = new CloneableOptions();

		for (; ; )
		{
			int tag = m_readStyles.readInt16();
			int size = m_readStyles.readInt16();
			switch (tag)
			{
				default:
					m_readStyles.readBytes(size);	// Skip.
					break;

				case 0x0000: // End of the entry.
					// The entry is kept only if it received a nonzero size or some data; an entry
					// carrying only the enabled flag or index is dropped.
					if (parsingState.getSize() != 0 || parsingState.getData() != null)
						m_builder.getSettings().getChildren().add(parsingState);
					return;

				case 0x0001:
					boolean on = readIntValue(size) != 0;
					parsingState.setEnabled(on);
					break;

				case 0x0002:
					int index = readIntValue(size);
					parsingState.setIndex(index);
					break;

				case 0x0003:
					// Read as a fixed 32-bit value whatever the declared size, unlike the other
					// tags.
					int entrySize = (int)m_readStyles.readInt32();
					parsingState.setSize(entrySize);
					break;

				case 0x0004:
					byte[] data = m_readStyles.readBytes(size);
					parsingState.setData(data);
					break;
			}
		}
	}

	/**
	 * Same header layout as readStyleBlock, but each counted entry goes to readFormatEntry and
	 * carries no index.
	 */
	private void readFormatBlock()
	{
		m_readStyles.getBaseStream().getPosition();
		m_readStyles.readInt16();
		m_readStyles.readInt16();
		int cSheets = (int)m_readStyles.readInt32();
		m_readStyles.readInt16();
		int fPlainStyle = (int)m_readStyles.readInt16();
		if (fPlainStyle == -1)
		{
			m_readStyles.readInt32();
		}

		m_readStyles.getBaseStream().getPosition();

		for (int i = 0; i < cSheets; i++)
			readFormatEntry();

		m_readStyles.getBaseStream().getPosition();
	}

	private void readRecord()
	{
		// Tags 0x15 and 0x16 ignore the declared size and parse nested blocks, tags 0x10 and 0x12
		// always read 32 bits, and unknown tags skip size bytes.
		int tag = m_readStyles.readInt16();
		int size = m_readStyles.readInt16();

		// A size of -1 means that the real size follows as a 32-bit value.
		if (size == -1)
			size = (int)m_readStyles.readInt32();

		m_readStyles.getBaseStream().getPosition();

		TextFormat format = m_builder.getSettings();

		switch (tag)
		{
			case 0x0000:
				format.setDescription(readString(size));
				break;

			case 0x0001:
				format.setTitle(readString(size));
				break;

			case 0x0002:
				format.setFontFamily(readString(size));
				break;

			case 0x0010:
				int defFontSize = (int)m_readStyles.readInt32();
				format.setSize(defFontSize);
				break;

			case 0x0011:
				char defFontCharSet = (char)(short)m_readStyles.readInt16();
				format.setSymbol(defFontCharSet);
				break;

			case 0x0012:
				boolean ftmts = m_readStyles.readInt32() != 0;
				format.setBold(ftmts);
				break;

			case 0x0015:
				readFormatBlock();
				break;

			case 0x0016:
				readStyleBlock();
				break;

			default:
				m_readStyles.readBytes(size);	// Skip.
				break;
		}

		m_readStyles.getBaseStream().getPosition();
	}

	/**
	 * A zero length skips the range entirely; the loop stops once the position reaches or passes
	 * the end, so a record crossing the end is still read in full.
	 */
	private void readRecords()
	{
		if (m_document.bookmarkInfo.counterT.second == 0)
			return;

		m_readStyles.getBaseStream().setPosition(m_document.bookmarkInfo.counterT.first);

		// For example, first 100 and second 40 give end 140.
		int end = m_document.bookmarkInfo.counterT.first + m_document.bookmarkInfo.counterT.second;
		while (m_readStyles.getBaseStream().getPosition() < end)
			readRecord();

		m_readStyles.getBaseStream().getPosition();
	}

	/**
	 * An empty range does nothing. Layout: flags, two index bytes, a 32-bit version, two FontEntry
	 * records, option flags, a plain font name, optional strings, and trailing flags read only if
	 * bytes remain.
	 */
	private void readDocumentDefaults(IntPair range)
	{
		int offset = range.first;
		int size = range.second;
		if (size == 0)
			return;
		m_readStyles.getBaseStream().setPosition(offset);

		int end = offset + size;
		// 16-bit flags of the document defaults.
		short flags = m_readStyles.readInt16();
		// Bit 1.
		boolean fNotDotI = (flags & 0b10) != 0;
		// Bit 2.
		boolean fNotDotASCII = (flags & 0b100) != 0;
		// Bits 3-6.
		int grfsprm = (flags & 0b111100_0) >> 3;
		// Bits 3-6: flags 0x58 gives (0x58 & 0x78) >> 3 = 11.
		m_builder.setIndex(grfsprm);
		// Bit 10, inverted.
		boolean fStyle2 = (flags & 0x400) == 0;
		// A clear bit 10 sets hidden to true.
		m_builder.setHidden(fStyle2);
		// Bits 13-15.
		int reserved2 = (flags & 0xE000) >> 13;
		// Bits 13-15 give a value from 0 to 7.
		m_builder.setOffset(reserved2);

		int cInh = m_readStyles.readByte() & 0xFF;

		int cStd = m_readStyles.readByte() & 0xFF;

		int cbStshi = (int)m_readStyles.readInt32();
		m_builder.setVersion(cbStshi);

		FontEntry fonts[] = new FontEntry[] {FontEntry.read(m_readStyles), FontEntry.read(m_readStyles)};

		if (fNotDotI)
		{
			// cStd picks which of the two font entries is used; margin and padding are copied only
			// when the entry's type set the limit to 0.
			FontEntry f = fonts[cStd];
			m_builder.setLimit(f.type);
			m_builder.setKeywords(m_context.findName(f.codePage));
			m_builder.setLocked(f.locked);
			if (m_builder.getLimit() == 0)
			{
				m_builder.setMargin(f.margin);
				m_builder.setPadding(f.padding);
			}
		}

		if (fNotDotASCII)
		{
			FontEntry f = fonts[cInh];
			m_builder.setLabel(m_context.findName(f.codePage));
			// The limit here comes from the branch above, or from the builder's earlier state if
			// that branch did not run.
			if (m_builder.getLimit() == 0)
			{
				m_builder.setSpacing(f.margin);
				m_builder.setBufferSize(f.padding);
			}
		}

		// 16-bit option flags.
		long optFlags = m_readStyles.readInt16();
		// Bit 0.
		boolean fGlsyStyle = (optFlags & 1) != 0;
		m_builder.setVisible(fGlsyStyle);
		// Bits 1-2.
		int fMajorver = (int)((optFlags & 0b110) >> 0x1);
		// Bits 1-2 give 0 to 3, stored one higher: optFlags 0b100 gives 2, so level 3.
		m_builder.setLevel(fMajorver + 1);
		// Bit 4.
		boolean fDotMacPrint = (optFlags & 0b10000) != 0;
		// Bit 7.
		boolean fWord6Compat = (optFlags & 0b10000000) != 0;
		// Enabled only when both bit 4 and bit 7 are clear.
		m_builder.setEnabled(!(fDotMacPrint || fWord6Compat));

		short plainFontDesc = (short)m_readStyles.readInt16();
		int cbPlainFont = (int)m_readStyles.readInt16();
		// A zero or negative length gives an empty description.
		String plainFontName = cbPlainFont > 0 ? CommentReader.readComment(m_readStyles, cbPlainFont + 1) : "";
		m_builder.setDescription(plainFontName);

		if (plainFontDesc != 0)
		{
			ArrayList<String> redInfo = new ArrayList<String>();
			// Strings are collected from the current position up to the range end; entries 0, 2
			// and 3 are used and entry 1 is skipped.
			int documentDefaultCbOffset = end - (int)m_readStyles.getBaseStream().getPosition();
			StringCollector3.collectIndexed(m_readStyles, (int)m_readStyles.getBaseStream().getPosition(), documentDefaultCbOffset, redInfo);
			m_builder.setSubject(redInfo.get(0));
			m_builder.setCaption(redInfo.get(2));
			m_builder.setAuthor(redInfo.get(3));
		}

		// Trailing flags, read only when bytes remain in the range.
		if (m_readStyles.getBaseStream().getPosition() < end)
		{
			long nextFlags = m_readStyles.readInt32();
			// Only the low six bits are kept, and they replace the index taken from bits 3-6
			// above.
			int nextGrfsprm = (int)nextFlags & 0b111111;

			m_builder.setIndex(nextGrfsprm);
		}

		m_readStyles.getBaseStream().getPosition();
	}

	/**
	 * A 1-byte value is unsigned (0 to 255), a 2-byte value keeps readInt16's sign, and any other
	 * width throws.
	 */
	private int readIntValue(int size)
    {
        switch (size)
        {
            case  1:
                return  (int)(m_readStyles.readByte() & 0xff);
            case  2: 
                return  m_readStyles.readInt16();
            case  4:
                return  (int)m_readStyles.readInt32();
            default:
                throw new IllegalStateException("Unexpected integer size.");
        }
    }

	private String readString(int size)
	{
		byte[] bs = m_readStyles.readBytes(size);
		// Decoded as UTF-16LE, so 6 bytes give 3 characters.
		return app.core.TextEncoding.utf16Le().decodeBytes(bs);
	}

	/**
	 * Builds one LocaleSettings from tagged fields until tag 0 and then adds it to the builder's
	 * items; tag 1 must carry the value 1, otherwise an IllegalStateException stops the read.
	 */
	private void readSectionProperties(int index)
	{
		LocaleSettings localeSettings = new LocaleSettings();

		for (; ; )
		{
			int tag = m_readStyles.readInt16();
			int size = m_readStyles.readInt16();

			switch (tag)
			{
				default:
					m_readStyles.readBytes(size);	// Skip.
					break;

				case 0x0000: // End of the entry.
					if (StringUtils3.isNotEmpty(localeSettings.getRegion()))
						localeSettings.setVersion(0); 
					m_builder.getSettings().getItems().addCell(localeSettings);
					return;

				case 0x0001:
					int sectionEnable = readIntValue(size);
					if (sectionEnable != 0x0001)
						throw new IllegalStateException("xxx");
					break;

				case 0x0002:
					localeSettings.setRegion(readString(size));
					break;

				case 0x0003:
					// The stored string only advances the stream; the language is derived from the
					// entry's index instead.
					readString(size);
					localeSettings.setLanguage(MailMergeFieldTables.toFieldName(index));
					break;

				case 0x0004:
					int lcidKind = readIntValue(size);
					localeSettings.setCount(lcidKind);
					break;
			}
		}			
	}
	
	/**
	 * Must run before any other reading, since it sets the fields every method uses. Defaults come
	 * from counterS when it is nonempty, otherwise from printMergeState; the records are read
	 * afterwards.
	 */
	final void init(DataReader readStyles, FileInformationBlock document, NameTable context, DocumentSettings3 builder)
	{
		m_readStyles = readStyles;
		m_document = document;
		m_context = context;
		m_builder = builder;

		IntPair range = document.bookmarkInfo.counterS;

		if (range.second > 0)
		{
			readDocumentDefaults(range);
		}
		else
		{
			// Fall back to the alternative range.
			range = document.wordSpecialInfo.printMergeState;
			if (range.second > 0)
				readDocumentDefaults(range);
		}

		readRecords();
	}		
	
	private DataReader m_readStyles;
	private FileInformationBlock m_document;
	private NameTable m_context;			
	private DocumentSettings3 m_builder;
}
