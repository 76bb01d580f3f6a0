/*
 * Writes a section's properties as RTF control words through the writer returned by getFontMapper.
 * write starts with \sectd, then walks the section's key/value pairs through a switch that turns
 * each known key into its keyword. After the walk it adds footnote and endnote settings, the
 * section direction, and a page border options word built from flags gathered during the walk. For
 * extended style sheets, the section is first merged with page margin defaults taken from the
 * document's first section, and writeDocumentVars emits those defaults. A section with a revision
 * mark is written twice.
 */
package app.layout2;

import app.core.Base64Codec3;
import app.core.StringUtils2;

final class SectionWriter
{
	static boolean debug;
	/**
	 * Set from key 2360 and checked when key 2380 writes columns. It suppresses the columns only
	 * if 2360 comes earlier in the section's key order.
	 */
	private boolean skipColumns;
	/**
	 * Page border option bits for one section: 1 or 2 from key 2220, 8 when key 2230 is false, and
	 * 32 when key 2240 is 1.
	 */
	private int borderFlags;
	/**
	 * Taken from key 2450; it selects \rtlsect instead of \ltrsect.
	 */
	private boolean rtlSection;
	/**
	 * Page margin values from the first section. getDefaults loads them once and this writer keeps
	 * them.
	 */
	private ColumnInfo defaults;
	private ConversionContext writer;
	
	SectionWriter(ConversionContext writer)
	{
		this.writer = writer;
	}
	
	// Writes the revision mark of the section followed by its previous properties.
	private void writeSectionProps(ColumnInfo section)
	{
		// The author name is written as the index the shading handler's lookup returns, and the
		// revision value as a packed date.
		final NamedValueRef AuthorInfo = section.getRevision();
		RtfWriter2 writer = this.writer.getFontMapper();
		writer.writeControlWord("\\srauth", this.writer.getShadingHandler().lookup(AuthorInfo.getName()));
		writer.writeControlWord("\\srdate", RtfControlWords.packDate(AuthorInfo.getValue()));
		this.writer.getFontMapper().writeSeparator();
		// The old properties are written without \sectd because emitStart is false.
		writer.openNamedGroup("\\*\\oldsprops");
		this.writeSection(section, false);
		writer.closeGroup();
	}
	
	private void writeHeaderProps(ColumnInfo section)
	{
		this.writer.getFontMapper().writeIfNotEmpty(RtfKeywordTables.formatFootnotePosition(section.getLocal(2500)));
		// The start numbers are written only when present, and writeControlIfNotEqual is given 1
		// as the value to compare with.
		final Object footnoteStart = section.getLocal(2520);
		if (footnoteStart != null) {
			this.writer.getFontMapper().writeControlIfNotEqual("\\sftnstart", (Integer) footnoteStart, 1);
		}
		final Object endnoteStart = section.getLocal(2620);
		if (endnoteStart != null) {
			this.writer.getFontMapper().writeControlIfNotEqual("\\saftnstart", (Integer) endnoteStart, 1);
		}
		this.writer.getFontMapper().writeIfNotEmpty(RtfKeywordTables.formatFootnoteRestart(section.getLocal(2510)));
		this.writer.getFontMapper().writeIfNotEmpty(RtfKeywordTables.formatEndnoteRestart(section.getLocal(2610)));
		this.writer.getFontMapper().writeIfNotEmpty(RtfKeywordTables.formatFootnoteNumberFormat(section.getLocal(2530)));
		this.writer.getFontMapper().writeIfNotEmpty(RtfKeywordTables.formatEndnoteNumberFormat(section.getLocal(2630)));
	}
	
	private ColumnInfo applyDefaults(ColumnInfo section)
	{
		// The merged clone is returned. The caller's section is also changed: it is cleared, then
		// passed to the clone's copyAllLocal.
		final ColumnInfo Attributes = (ColumnInfo) section.deepClone();
		Attributes.mergeFrom(this.getDefaults());
		section.clear();
		Attributes.copyAllLocal(section);
		return Attributes;
	}
	
	private void writeSectionBody(ColumnInfo section, boolean emitStart)
	{
		if (emitStart)
		{
			this.writer.getFontMapper().writeIfNotEmpty("\\sectd");
		}
		
		// Reset for each section so that flags from the previous section cannot reach this one's
		// \pgbrdropt or direction.
		this.skipColumns = false;
		this.borderFlags = 0;
		this.rtlSection = false;
		// Keys are handled in the section's stored order, and each known key writes only its own
		// keyword.
		for (int i = 0; i < section.getCount(); i++)
		{
			final int Key = section.keyAt(i);
			final Object Value = section.valueAt(i);
			switch (Key)
			{
				case 2130:
					this.writer.getFontMapper().writeIfNotEmpty("\\pgbrdrt");
					BorderWriter.writeIfPresent(this.writer, (LineFormat) Value);
					break;
				case 2140:
					this.writer.getFontMapper().writeIfNotEmpty("\\pgbrdrl");
					BorderWriter.writeIfPresent(this.writer, (LineFormat) Value);
					break;
				case 2150:
					this.writer.getFontMapper().writeIfNotEmpty("\\pgbrdrb");
					BorderWriter.writeIfPresent(this.writer, (LineFormat) Value);
					break;
				case 2160:
					this.writer.getFontMapper().writeIfNotEmpty("\\pgbrdrr");
					BorderWriter.writeIfPresent(this.writer, (LineFormat) Value);
					break;
				case 2010:
					this.writer.getFontMapper().writeIfNotEmpty(RtfKeywordTables.formatSectionBreak((Integer)Value));
					break;
				case 2020:
					this.writer.getFontMapper().writeIfNotEmpty(RtfKeywordTables.formatChapterSeparator((Integer)Value));
					break;
				case 2030:
					this.writer.getFontMapper().writeIfNotEmpty(RtfKeywordTables.formatVerticalAlignment((Integer)Value));
					break;
				case 2040:
					this.writer.getFontMapper().writeControlIf("\\titlepg", (Boolean) Value);
					break;
				case 2050:
					this.writer.getFontMapper().writeControlIf("\\pgnrestart", (Boolean) Value);
					break;
				case 2060:
					this.writer.getFontMapper().writeControlIf("\\linebetcol", (Boolean) Value);
					break;
				case 2070:
					this.writer.getFontMapper().writeControlWord("\\binfsxn", Base64Codec3.toInt(Value));
					break;
				case 2080:
					this.writer.getFontMapper().writeControlWord("\\binsxn", Base64Codec3.toInt(Value));
					break;
				case 2090:
					this.writer.getFontMapper().writeControlWord("\\psz", (Integer) Value);
					break;
				case 2100:
					// \endnhere is written when the stored flag is false.
					this.writer.getFontMapper().writeControlIf("\\endnhere", !(Boolean) Value);
					break;
				case 2110:
					this.writer.getFontMapper().writeIfNotEmpty(RtfKeywordTables.formatLineNumberRestart((Integer)Value));
					break;
				case 2120:
					this.writer.getFontMapper().writeControlWord("\\linemod", (Integer) Value);
					break;
				case 2170:
					this.writer.getFontMapper().writeControlWord("\\sectlinegrid", (Integer) Value);
					break;
				case 2180:
					this.writer.getFontMapper().writeControlWord("\\linestarts", (Integer) Value);
					break;
				case 2190:
					this.writer.getFontMapper().writeControlWord("\\pgnhn", (Integer) Value);
					break;
				case 2200:
					this.writer.getFontMapper().writeControlIfNotEqual("\\pgnstarts", (Integer) Value, 1);
					break;
				case 2210:
					// \lndscpsxn is written only when the value is 2.
					this.writer.getFontMapper().writeControlIf("\\lndscpsxn", ((Integer) Value).intValue() == 2);
					break;
				case 2220:
					this.setBorderFlags((Integer) Value);
					break;
				case 2230:
					if (!(Boolean) Value)
					{
						this.borderFlags |= 8;
					}
					break;
				case 2240:
					if (((Integer) Value).intValue() == 1)
					{
						this.borderFlags |= 32;
					}
					break;
				case 2360:
					this.skipColumns = (Boolean) Value;
					break;
				case 2370:
					this.writer.getFontMapper().writeControlWord("\\colsx", (Integer) Value);
					break;
				case 2380:
					this.writeColumns((ItemList13)Value);
					break;
				case 2390:
					this.writer.getFontMapper().writeControlIf("\\sectunlocked", (Boolean) Value);
					break;
				case 2350:
					this.writer.getFontMapper().writeControlWord("\\cols", (Integer) Value);
					break;
				case 2260:
					this.writer.getFontMapper().writeControlWord("\\pgwsxn", (Integer) Value);
					break;
				case 2270:
					this.writer.getFontMapper().writeControlWord("\\pghsxn", (Integer) Value);
					break;
				case 2280:
					this.writer.getFontMapper().writeControlWord("\\marglsxn", (Integer) Value);
					break;
				case 2290:
					this.writer.getFontMapper().writeControlWord("\\margrsxn", (Integer) Value);
					break;
				case 2300:
					this.writer.getFontMapper().writeControlWord("\\margtsxn", (Integer) Value);
					break;
				case 2310:
					this.writer.getFontMapper().writeControlWord("\\margbsxn", (Integer) Value);
					break;
				case 2312:
					this.writer.getFontMapper().writeControlWord("\\guttersxn", (Integer) Value);
					break;
				case 2320:
					this.writer.getFontMapper().writeControlWord("\\headery", (Integer) Value);
					break;
				case 2330:
					this.writer.getFontMapper().writeControlWord("\\footery", (Integer) Value);
					break;
				case 2340:
					this.writer.getFontMapper().writeIfNotEmpty(RtfKeywordTables.formatPageMargin((Integer)Value));
					break;
				case 2430:
					this.writer.getFontMapper().writeIfNotEmpty(RtfKeywordTables.formatSectionType((Integer)Value));
					break;
				case 2400:
					this.writer.getFontMapper().writeControlWord("\\linex", (Integer) Value);
					break;
				case 2410:
					this.writer.getFontMapper().writeControlIf("\\rtlgutter", (Boolean) Value);
					break;
				case 2420:
					this.writer.getFontMapper().writeControlWord("\\sectexpand", (Integer) Value);
					break;
				case 2450:
					this.rtlSection = (Boolean) Value;
					break;
				case 2440:
					this.writer.getFontMapper().writeControlWord("\\stextflow", (Integer) Value);
					break;
				case 2250:
				// These two keys are consumed without any output.
				case 10010:
					break;
				default:
					if (SectionWriter.debug)
					{
						StringUtils2.format("Unhandled section attribute: {0}", Key);
					}
					break;
			}
			
		}
		
		// \pgbrdropt comes last because borderFlags is complete only after every key has been
		// seen. Example: key 2220 with value 2 and key 2230 false give 2 | 8 = 10.
		this.writeHeaderProps(section);
		this.writeDirection();
		this.writer.getFontMapper().writeControlIfNotEqual("\\pgbrdropt", this.borderFlags, 0);
	}
	
	private ColumnInfo getDefaults()
	{
		if (this.defaults == null)
		{
			this.loadDefaults();
		}
		
		return this.defaults;
	}
	
	private void writeDirection()
	{
		// Compact style sheets get no direction keyword.
		if (this.writer.getStyleSheet().isCompact())
		{
			return;
		}
		
		this.writer.getFontMapper().writeIfNotEmpty(this.rtlSection ? "\\rtlsect" : "\\ltrsect");
	}
	
	private void loadDefaults()
	{
		this.defaults = new ColumnInfo();
		final PropertySet4 SectionProps = this.writer.getDocumentModel().getFirstSection().getSettings();
		for (int i = 0; i < SectionProps.getCount(); i++)
		{
			final int Key = SectionProps.keyAt(i);
			// Only keys classed as page margin values become defaults.
			if (RtfKeywordTables.isPageMarginValue(Key))
			{
				this.defaults.setValue(Key, SectionProps.valueAt(i));
			}
		}
	}
	
	private void writeColumns(ItemList13 columns)
	{
		if (this.skipColumns)
		{
			return;
		}
		for (int i = 0; i < columns.size(); i++)
		{
			// Columns are numbered from 1, so two columns give \colno 1 and \colno 2, each
			// followed by its width and spacing.
			this.writer.getFontMapper().writeControlWord("\\colno", i + 1);
			this.writer.getFontMapper().writeControlWord("\\colw", columns.getItem(i).getWidth());
			this.writer.getFontMapper().writeControlWord("\\colsr", columns.getItem(i).getSpacing());
		}
	}
	
	private void writeSection(ColumnInfo section, boolean emitStart)
	{
		// Only extended style sheets write the section merged with the defaults.
		if (this.writer.getStyleSheet().isExtended())
		{
			this.writeSectionBody(this.applyDefaults(section), emitStart);
			return;
		}
		this.writeSectionBody(section, emitStart);
	}
	
	private void setBorderFlags(int value)
	{
		switch (value)
		{
			case 1:
				this.borderFlags |= 1;
				break;
			case 2:
				this.borderFlags |= 2;
				break;
		}
	}
	
	/**
	 * For a section with a tracked change (its revision mark), a copy with paging reset is written
	 * as the current properties. The revision mark and the unmodified section then follow as the
	 * old properties.
	 */
	final void write(ColumnInfo section)
	{
		if (section.hasRevision())
		{
			final ColumnInfo Attributes = (ColumnInfo) section.deepClone();
			Attributes.resetPaging();
			this.writeSection(Attributes, true);
			this.writeSectionProps(section);
			return;
		}
		this.writeSection(section, true);
	}
	
	final void writeDocumentVars()
	{
		// Nothing is written unless the style sheet is extended, the same condition under which
		// writeSection merges the defaults.
		if (!this.writer.getStyleSheet().isExtended())
		{
			return;
		}
		final PropertySet4 Defaults = this.getDefaults();
		for (int i = 0; i < Defaults.getCount(); i++)
		{
			// Each default key is turned into its keyword, and its value is converted with
			// Base64Codec3.toInt.
			final String Key = RtfKeywordTables.formatPageMargin(Defaults.keyAt(i));
			this.writer.getFontMapper().writeControlWord(Key, Base64Codec3.toInt(Defaults.valueAt(i)));
		}
	}
}
