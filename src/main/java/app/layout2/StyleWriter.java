/*
 * Writes a style collection as a binary stylesheet. writeStyleSheet first writes a header made of
 * document defaults, a latent-style table and the default property blobs, then seeks back to fill
 * in the header length. It then writes one slot per style id, using zero words for empty slots.
 * Each style entry gets a length placeholder, a header, a name and type-specific property blobs,
 * plus a revision block for linked styles, each part padded to an even offset and each length
 * patched in after the part is written. Every helper writes through the output field that
 * writeStyleSheet sets, so writeStyleSheet is the entry point.
 */
package app.layout2;

import app.core.ByteSink2;
import app.core.MathUtil;
import app.core.PrimitiveWriter;

final class StyleWriter
{
    /**
     * String table that turns revision author names into indexes.
     */
    private StringTable stylesheet;
    private Theme fontTable;
    /** Table nesting of style paragraph properties: none (a default ParseFlags). */
    private ParseFlags fontTableEncoder;
    private StyleBlockWriter textWriter;
    private RecordWriter tableWriter;
    private ParagraphWriter paragraphWriter;
    private RunSource defaultProps;
    /**
     * Font table from the context; indexOfOrAdd returns a font's index and adds the font when it
     * is missing.
     */
    private FontTable2 documentSettings;
    private ParseToken paletteTable;
    private StyleCollection styleSource;
    private PrimitiveWriter output;
    /**
     * Set by writeStyleSheet once font and size defaults are copied into defaultProps; after that,
     * type 1 styles with a base style write variant properties merged with those defaults.
     */
    private boolean writtenDefaults;
    /**
     * Handler passed to StyleCollection.isWritable to decide which styles get an entry.
     */
    private EventHandler drawing;

    //region Construction

    StyleWriter(WriterContext context, StyleCollection styleSource)
    {
        this.paletteTable = new ParseToken();
        this.fontTableEncoder = new ParseFlags();
        this.documentSettings = context.fontTable;
        this.fontTable = context.fontNameLookup;
        this.stylesheet = context.strings;
        this.styleSource = styleSource;
        this.textWriter = new StyleBlockWriter(context);
        this.tableWriter = new RecordWriter(context);
        this.paragraphWriter = new ParagraphWriter(context);
        this.defaultProps = new RunSource();
        this.drawing = context.handler;
    }

    //endregion

    //region Implementation

    //region Style definitions

    private void writeStyle(ElementNode style)
    {
        // Placeholder for the style length.
        int stylePos = (int)output.getStream().position();
        output.writeShort((short)0);
        // Offsets are measured from just after the length word, so both the alignment and the
        // stored length leave out that two-byte prefix.
        int styleStart = (int)output.getStream().position();
        // Keeps the position of the second length placeholder, inside the header, to patch below.
        int blobOffset = writeStyleHeader(style);
        // The name starts at an even offset from styleStart.
        alignTo(output.getStream(), styleStart);
        StringWriter.writeString(styleSource.getStyleNameFor(style, true), Integer.MAX_VALUE,
            output, true, true);
        // Write the style data.
        writeStyleBody(style, styleStart);
        alignTo(output.getStream(), styleStart);
        if (style.isLinked())
        {
            writeParagraphExtra(style, styleStart);
        }

        // Patch style length.
        int styleEnd = (int)output.getStream().position();
        int length = styleEnd - styleStart;
        // Each part is followed by alignTo, and writeParagraphExtra ends aligned, so an even
        // length is expected here.
        if (MathUtil.isOdd(length))
        {
            throw new IllegalStateException("Length of a style definition is expected to be even " +
                "number of bytes.");
        }
        // Overwrites the outer placeholder with the length; the patch at styleEnd afterwards puts
        // the stream back at the end, so the next style follows.
        output.getStream().patchAt(stylePos, 0);
        output.writeShort((short)length);
        // The same length is also written into the header placeholder.
        output.getStream().patchAt(blobOffset, 0);
        output.writeShort((short)length);
        output.getStream().patchAt(styleEnd, 0);
    }

    private static void alignTo(ByteSink2 stream, int alignPos)
    {
        // Padding is relative to alignPos: with alignPos 100 and position 107 the gap 7 is odd, so
        // the stream grows to 108 if needed and moves there.
        int actualAlign = (int)stream.position() - alignPos;
        if (MathUtil.isOdd(actualAlign))
        {
            // Align to even length.
            int requiredAlign = (int)stream.position() + 1;
            if (stream.size() < requiredAlign)
                stream.setSize(requiredAlign);
            stream.seek(requiredAlign);
        }
    }

    private void writeStyleBody(ElementNode style, int styleStart)
    {
        // These properties are only replaced when the style is linked: then a resolved copy with
        // removeIgnored applied is written instead.
        DocumentProperties charProps = style.getParagraphProps();
        if (style.isLinked())
        {
            // We are going to modify the original run properties,
            // so lets make a copy.
            charProps = (DocumentProperties)style.getParagraphProps().copyResolved();
            charProps.removeIgnored();
        }
        RunSource paraProps = style.getRunProps();
        if (style.isLinked())
        {
            // We are going to modify the original paragraph properties,
            // so lets make a copy.
            paraProps = (RunSource)style.getRunProps().copyResolved();
            paraProps.removeIgnored();
        }

        // Type 1 writes a font record, then a property frame; type 2 writes only the frame; type 3
        // writes three table records; type 4 writes a font record; any other type throws.
        switch (style.getStyleType())
        {
            case 1:
                alignTo(output.getStream(), styleStart);
                // Write the character properties.
                // Paragraph property 1560 (bidi, sprmPFBiDi): the style's own or inherited value, else the
                // default -- as DocBinaryWriter reads it for a paragraph (run properties do not know 1560).
                boolean isAutoHyphens = (Boolean)style.getItem2(1560);
                // This applies only after writeStyleSheet has stored defaults and only to styles
                // with a base style: variant 1 of both property sets replaces the copies above,
                // and defaultProps is merged into the run-side set.
                if (writtenDefaults && style.getBaseStyle() != null)
                {
                    charProps = style.getParagraphPropertiesVariant(1);
                    paraProps = style.getRunPropertiesVariant(1);
                    paraProps.mergeFrom(defaultProps);
                }
                writeFont(charProps, isAutoHyphens);
                // Write the paragraph properties.
                alignTo(output.getStream(), styleStart);
                writeProps(paraProps);
                break;
            case 2:
                alignTo(output.getStream(), styleStart);
                writeProps(paraProps);
                break;
            case 3:
                TableStyleNode table = (TableStyleNode)style;
                alignTo(output.getStream(), styleStart);
                // The three table records come in this order: the paragraphWriter record, a
                // ValueRecord keyed by style id holding textWriter's bytes, then the serialized
                // table style, each starting at an even offset.
                paragraphWriter.buildFor(table).write(output, false);
                alignTo(output.getStream(), styleStart);
                new ValueRecord(style.getStyleId(),
                    textWriter.toBytes(table)).write(output, false);
                alignTo(output.getStream(), styleStart);
                new BinaryBlob2(tableWriter.serializeTableStyle(table)).write(output, false);
                break;
            case 4:
                alignTo(output.getStream(), styleStart);
                // Type 4 reads the style's own properties and flag state, not the copies made
                // above.
                writeFont(style.getParagraphProps(), style.getParagraphProps().getFlagState());
                break;
            default:
                throw new IllegalStateException("Unknown style type.");
        }
    }

    private void writeParagraphExtra(ElementNode style, int styleStart)
    {
        // Find the revision  to be saved in the style.
        NamedValueRef revision = ((style.getParagraphProps().getSavedState() != null) ? style.getParagraphProps() : style.getRunProps()).getSavedState();
        // Patch the size.
        long sizePos = output.getStream().position();
        // A size word filled in at the end, followed by the fixed word 6.
        output.writeShort((short)0);
        output.writeShort((short)6);
        // Write the revision date
        DttmConverter.writeDate(revision.getValue(), output);
        // Write the author ID.
        int authorID = stylesheet.getOrAdd(revision.getName());
        output.writeShort((short)authorID);
        // Save the revision information.
        RevisionAuthor svDelChar = style.getParagraphProps().getSavedState();
        RevisionAuthor svDelPara = style.getRunProps().getRevisionInfo();
        style.getParagraphProps().delete(10010);
        style.getRunProps().removeValue(10010);
        // Write the character properties.
        if (style.getStyleType() == 1)
        {
            writeFont(style.getParagraphProps(), style.getParagraphProps().getFlagState());
            alignTo(output.getStream(), styleStart);
        }
        // Write the paragraph properties.
        writeProps(style.getRunProps());
        alignTo(output.getStream(), styleStart);
        // Restore the revision.
        style.getParagraphProps().restoreProperty(10010, svDelChar);
        style.getRunProps().setIfNonNull(10010, svDelPara);
        // Patch the size.
        int exend = (int)(output.getStream().position() - sizePos) - 2;
        output.getStream().seek(sizePos);
        output.writeShort((short)exend);
        // Returns to the end of the block so the caller carries on after it.
        output.getStream().seek(output.getStream().position() + exend);
    }

    private void writeFont(DocumentProperties charProps, boolean isAutoHyphens)
    {
        // Every font record uses the same fontTableEncoder, built once in the constructor.
        ValueRecord blob = textWriter.buildRecord(charProps, fontTableEncoder, isAutoHyphens);
        blob.write(output, false);
    }

    private void writeFontTables()
    {
        // Default paragraph properties.
        BinaryBlob2 blob = tableWriter.buildFrame(styleSource.getRunProps(), paletteTable, false);
        // Each default blob is written as a little-endian int length followed by its bytes.
        output.writeLittleEndianInt(blob.getBytes().length);
        output.writeBytes(blob.getBytes());
        // Default run properties.
        ValueRecord runBlob = textWriter.buildRecord(styleSource.getParagraphProps(),
            fontTableEncoder, styleSource.getParagraphProps().getFlagState());
        output.writeLittleEndianInt(runBlob.getData().length);
        output.writeBytes(runBlob.getData());
    }

    private void writeColorPalette()
    {
        // The fixed word 4 comes before the default bits and the per-entry words.
        output.writeShort((short)4);
        LatentStyles latentStyles = styleSource.getLatentStyles();
        int defaultPr = 0;
        if (latentStyles.isDefaultLocked())
            defaultPr |= 1;
        if (latentStyles.isDefaultQuick())
            defaultPr |= 2;
        if (latentStyles.isDefaultHidden())
            defaultPr |= 4;
        if (latentStyles.isDefaultSemi())
            defaultPr |= 8;
        // Default bits: locked 1, quick 2, hidden 4, semi 8, priority shifted left four. For
        // example, locked and hidden with priority 99 give 1|4|1584 = 1589.
        defaultPr |= latentStyles.getDefaultPriority() << 4;
        // Always 267 entries, the same count writeDocDefaults writes; an index with no descriptor
        // gets the default bits.
        for (int i = 0; i < 267; i++)
        {
            StyleDescriptor descr = latentStyles.getEntry(i);
            int pr;
            if (descr != null)
            {
                pr = 0;
                if (descr.isPrimary())
                    pr |= 1;
                if (descr.isSemiHidden())
                    pr |= 2;
                if (descr.isUnhideWhenUsed())
                    pr |= 4;
                if (descr.isQuickStyle())
                    pr |= 8;
                pr |= (descr.getIndent() << 4);
            }
            else
                pr = defaultPr;
            output.writeLittleEndianInt(pr);
        }
    }

    private static int styleTypeCode(ElementNode style)
    {
        // This code fills the low four bits of the next-style word: type 1 gives 3 if linked, else
        // 2; type 2 gives 2 if linked, else 1; type 3 gives 3; type 4 gives 1.
        int stType = 0;
        switch (style.getStyleType())
        {
            case 1:
                if (style.isLinked())
                    stType = 3;
                else
                    stType = 2;
                break;
            case 2:
                if (style.isLinked())
                    stType = 2;
                else
                    stType = 1;
                break;
            case 3:
                stType = 3;
                break;
            case 4:
                stType = 1;
                break;
            default:
                throw new IllegalStateException("Unknown style type.");
        }
        return stType;
    }

    /** Writes the style definition header, leaving one size unpatched.
     * 
     * @return position of the unpatched size.
     */
    private int writeStyleHeader(ElementNode style)
    {
        // Custom adds 8192 and locked adds 16384 to the identifier bits.
        int stBits = style.getStyleIdentifier();
        if (style.isCustom())
            stBits |= 8192;
        if (style.isLocked())
            stBits |= 16384;

        output.writeShort((short)stBits);
        // Write the base style index and style type.
        int stBase = style.getStyleType();
        // The style type takes the low four bits and the base id the upper twelve, e.g. type 1
        // with id 15 gives 241. An unknown id stores 4095 there.
        if (StyleIds.isKnown(style.getBaseStyleId()))
        {
            stBase |= style.getBaseStyleId() << 4;
        }
        else
        {
            stBase |= 4095 << 4;
        }
        output.writeShort((short)stBase);
        // Write the next style index and style type.
        int stNext = styleTypeCode(style);
        // Without a known next style the style points to itself: for example, an unlinked type 2
        // style with id 5 stores 1|5<<4 = 81.
        if (StyleIds.isKnown(style.getNextStyleId()))
        {
            stNext |= style.getNextStyleId() << 4;
        }
        else
        {
            stNext |= style.getStyleId() << 4;
        }
        output.writeShort((short)stNext);
        // Placeholder, patched later with the style length.
        long stStart = output.getStream().position();
        output.writeShort((short)0);

        // The flag bits as StyleSheetReader reads them back (GRFSTD).
        int stFlags = 0;
        if (style.isAutoRedefine())
            stFlags |= 1;
        if (style.isHidden())
            stFlags |= 2;
        if (style.isPersonalCompose())
            stFlags |= 16;
        if (style.isPersonalReply())
            stFlags |= 32;
        if (style.isPersonal())
            stFlags |= 64;
        if (style.isSemiHidden())
            stFlags |= 256;
        if (style.isLocked())
            stFlags |= 512;
        if (style.isUnhideWhenUsed())
            stFlags |= 2048;
        if (style.isQFormat())
            stFlags |= 4096;

        output.writeShort((short)stFlags);
        // Write the style-specific flags.
        int stSpecFlags = 0;
        // A linked style id of 12287 names no style and leaves the flags at 0.
        if (style.getLinkedStyleId() != 12287 && StyleIds.isKnown(style.getLinkedStyleId()))
        {
            // The linked style's code goes in the low bits, and 0x1000 marks a linked style.
            stSpecFlags = StyleIds.toCode(style.getLinkedStyleId());
        }
        if (style.isLinked())
            stSpecFlags |= 0x1000;
        output.writeShort((short)stSpecFlags);
        // Write the revision save id (rsid).
        output.writeLittleEndianInt(style.getRsid());
        // Write the UI priority (upper twelve bits).
        int stSz = style.getUiPriority() << 4;
        output.writeShort((short)stSz);

        // writeStyle patches this position with the same length as the outer length word.
        return (int)stStart;
    }

    private void writeStyles(int baseDelta)
    {
        int count = 0; // Number of entries written so far.
        // Slot i must hold the style with id i, so writable styles are expected in ascending id
        // order. For example, ids 0, 1 and 5 write entries 0 and 1, three zero words for 2 to 4,
        // then entry 5, leaving count at 6.
        for (int i = 0; i < styleSource.getCount(); i++)
        {
            ElementNode style = styleSource.getByIndex(i);
            if (!StyleCollection.isWritable(style, drawing, 10))
                continue;
            // Write empty entries up to the style's index.
            while (count < style.getStyleId())
            {
                output.writeShort((short)0);
                count++;
            }
            // Write style data.
            writeStyle(style);
            count++;
        }
        // Pad the remaining entries.
        for (int i = count; i < baseDelta; i++)
        {
            output.writeShort((short)0);
        }
    }

    private void writeDocDefaults(int baseDelta)
    {
        // The slot count, then fixed words including 267, the latent entry count.
        output.writeShort((short)baseDelta);
        output.writeShort((short)0x12);
        output.writeShort((short)1);
        output.writeShort((short)267);
        output.writeShort((short)0xf);
        output.writeShort((short)0);
        RunSource paraProps = styleSource.getRunProps();
        // Four font indexes follow, for ascii, hAnsi, east Asian and complex script, each resolved
        // through the name lookup and added to the font table when missing.
        int ftc = documentSettings.indexOfOrAdd(FontRef.resolveFont(paraProps.getFontAscii(), fontTable));
        output.writeShort((short)ftc);
        ftc = documentSettings.indexOfOrAdd(FontRef.resolveFont(paraProps.getFontHAnsi(), fontTable));
        output.writeShort((short)ftc);
        ftc = documentSettings.indexOfOrAdd(FontRef.resolveFont(paraProps.getFontEastAsia(), fontTable));
        output.writeShort((short)ftc);
        ftc = documentSettings.indexOfOrAdd(FontRef.resolveFont(paraProps.getCsFont(), fontTable));
        output.writeShort((short)ftc);
    }


    private static RunSource cloneWithSpacing(RunSource paraProps)
    {
        RunSource copy = (RunSource)paraProps.copyResolved();
        // Property 50 is dropped from the resolved copy before the frame is built.
        copy.removeValue(50);
        return copy;
    }

    private void writeProps(RunSource paraProps)
    {
        BinaryBlob2 blob = tableWriter.buildFrame(cloneWithSpacing(paraProps), paletteTable, false);
        blob.write(output, false);
    }

    //endregion

    final int writeStyleSheet(PrimitiveWriter output)
    {
        this.output = output;

        // Slot count is one more than the highest style id, at least 15 and at most 4093: a
        // maximum id of 20 gives 21, and 3 gives 15.
        int baseDelta = Math.min(Math.max(styleSource.getMaxStyleId(), 14) + 1, 4093);

        int baseOffset = (int)output.getStream().position();
        // Patch the length of the structure.
        output.writeShort((short)0);
        // The header length counts from here, excluding its own word.
        int blobOffset = (int)output.getStream().position();

        writeDocDefaults(baseDelta);

        // Write the color palette.
        writeColorPalette();

        writeFontTables();
        int startPos = (int)output.getStream().position();
        output.getStream().seek(baseOffset);
        // Fills in the header length, then returns to the end of the header.
        output.writeShort((short)(startPos - blobOffset));
        output.getStream().seek(startPos);

        // Must run before writeStyles, because writeStyleBody reads defaultProps and
        // writtenDefaults.
        if (styleSource.hasCustomProps())
        {
            styleSource.getRunProps().applyDefaults(defaultProps, RunSource.fontIds);
            styleSource.getRunProps().applyDefaults(defaultProps, RunSource.SIZE_PROPS);
            writtenDefaults = true;
        }

        // Write the styles.
        writeStyles(baseDelta);

        // Total bytes written, including the leading length word.
        return (int)output.getStream().position() - baseOffset;
    }

    //endregion
}
