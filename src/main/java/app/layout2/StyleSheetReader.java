package app.layout2;

import app.core.ArrayUtils;
import app.core.ByteSink2;
import app.core.CalendarDate;
import app.core.DataReader;
import app.core.MathUtil;
import app.core.StringUtils2;
import java.io.EOFException;

/**
 * Parses a stylesheet in stream order: header, default fonts, latent descriptors, two sprm blocks,
 * then the style definitions. Each definition is registered into styles. Only readStyleSheet sets
 * the reader field, so every other method depends on that call.
 */
final class StyleSheetReader {
    private DocReaderContext context;

    private StyleCollection styles;

    private DataReader reader;

    private DocSprmHandler docHandler;

    private ListLabelWriter listWriter;

    private DocSprmReader sprmReader;
    private TableFormatHandler tableHandler;
    /**
     * This context and parseToken are reused for every sprm block this reader parses.
     */
    private ParagraphState sprmContext = new ParagraphState();
    private ParseToken parseToken = new ParseToken();

    StyleSheetReader(DocReaderContext context, StyleCollection styles) {
        this.context = context;
        this.styles = styles;
        this.docHandler = new DocSprmHandler(context);
        this.sprmReader = new DocSprmReader(context);
        this.tableHandler = new TableFormatHandler(context);
        this.listWriter = new ListLabelWriter(styles.getHost());
    }

    private void readListFormat(DocumentProperties props) {
        ValueRecord value = ValueRecord.readVarRecord(reader, false, context.nFib);
        docHandler.applyDocument(value, props, sprmContext);
    }

    /**
     * Returns false only for an invalid header type or a name that overruns the definition, and
     * the caller then stops reading the stylesheet. A zero length marks an empty slot. Only slot 0
     * gets a placeholder paragraph style named "Normal".
     */
    private boolean readStyle(int index, int cbStd, boolean word6) {
        String styleName;
        int cbUpx, styleDefPosition, tableLength;
        boolean hasLinkedStyles;
        DataReader reader2 = reader;
        cbUpx = reader2.readUnsignedShort() & 0xFFFF;
        if (cbUpx == 0) {
            if (index == 0) {
                ElementNode node;
                node = ElementNode.create(1, 0, 0, "Normal");
                styles.registerStyle(node, null);
            }
            return true;
        }
        // All later offsets in this method are relative to this position, which is just after the
        // length word.
        styleDefPosition = (int) reader2.getStream().getPosition();
        ElementNode node = readStyleHeader(index);
        if (node == null) {
            return false;
        }

        // Word95 style id 0 gets these fixed paragraph values first. The body read below may still
        // overwrite them.
        if (node.getStyleId() == 0 && FileInformationBlock.isWord95(context.nFib)) {
            node.getParagraphProps().setValue2(1090,
                    Boolean.FALSE);
            node.getParagraphProps().setValue2(1240, Boolean.FALSE);
            node.getParagraphProps().setValue2(1250,
                    Boolean.FALSE);
            node.getParagraphProps().setValue2(1270,
                    Boolean.FALSE);
            node.getParagraphProps().setValue2(1510, 2);
        }

        // The extended header fields exist only when the common header is longer than 10 bytes.
        // Example: a first word of 0x1000 gives linked style id 0, which becomes 12287, and it also
        // turns on linked-style data.
        if (cbStd > 10) {
            tableLength = reader2.readUnsignedShort() & 0xFFFF;
            node.setLinkedStyleId(tableLength & 0xFFF);
            if (node.getLinkedStyleId() == 0) {
                node.setLinkedStyleId(12287);
            }
            hasLinkedStyles = (tableLength & 0x1000) != 0;
            node.setRsid(reader2.readInt());
            tableLength = reader2.readUnsignedShort() & 0xFFFF;
            node.setUiPriority((tableLength >> 4) & 0xFFF);
        } else {
            hasLinkedStyles = false;
        }
        /*
         * Read the style name
         */
        reader2.getStream().seek(styleDefPosition + cbStd);
        // The seek to the end of the common header skips any header bytes not read above. The name
        // then starts word aligned.
        alignToWord(reader2.getStream(), styleDefPosition);
        styleName = CommentReader.readString(reader2, word6, true);

        /*
         * Verify the style definition length.
         */
        tableLength = (int) reader2.getStream().getPosition() - styleDefPosition;
        // tableLength is the number of bytes consumed so far, header plus name. When it exceeds
        // cbUpx, the position is still moved past the definition before failing.
        if (tableLength > cbUpx) {
            /*
             * Seek to style end.
             */
            reader2.getStream().seek(styleDefPosition + cbUpx);
            alignToWord(reader2.getStream(), styleDefPosition);
            return false;
        }

        /*
         * Split the style name into the real name and the bases names.
         */
        String[] groups = StringUtils2.splitChar(styleName, ',');
        /*
         * Set the parsed style name.
         */
        node.setName(groups[0]);

        /*
         * In some cases there are no UPX properties which is
         * legal.
         */
        if (tableLength < cbUpx) {
            /*
             * Read UPX properties and ensure the value types are correct.
             */
            readStyleBody(node, styleDefPosition, cbUpx - tableLength);
            // Removed before readLinkedStyle copies the properties, so the saved revision runs
            // never contain property 10010.
            node.getRunProps().removeValue(10010);
            node.getParagraphProps().removeProperty(10010);

            /*
             * Ensure the stream is word aligned after the operation.
             */
            alignToWord(reader2.getStream(), styleDefPosition);
            /*
             * Check for hanging extra data.
             */
            tableLength = styleDefPosition + cbUpx -
                    (int) reader2.getStream().getPosition();
            // tableLength is now the unread rest of the definition. It is decoded only when header
            // bit 0x1000 was set; otherwise the seek below skips it.
            if (tableLength > 0) {
                if (hasLinkedStyles) {
                    /*
                     * Found linked styles, decode the revision data.
                     */
                    readLinkedStyle(node, styleDefPosition);
                } else {
                    warn(StringUtils2.format("Invalid extra data in style '{0}', " +
                            "ignored.", node.getName()));
                }
            }
        }

        /*
         * Seek to next style definition.
         */
        reader2.getStream().seek(styleDefPosition + cbUpx);
        // The seek is computed from styleDefPosition rather than from the body readers, so a short
        // or overlong body cannot shift the next definition.
        alignToWord(reader2.getStream(), styleDefPosition);

        // Names after the first comma become bases. For example, "Heading,H1,Top" gives the name
        // "Heading" and the bases {"H1", "Top"}.
        String[] bases = new String[groups.length - 1];
        ArrayUtils.arrayCopyConverting(groups, 1, bases, 0, bases.length);

        /*
         * In some documents the normal style is based on other styles.
         */
        if (node.getStyleId() == 0 && node.getBaseStyleId() != 12287) {
            warn("Normal style is based on other style which is not allowed, " +
                    "corrected.");
            node.setBaseStyleId(12287);
        }

        // A style is registered even when its body was judged corrupt, with both property sets
        // emptied.
        styles.registerStyle(node, bases);
        listWriter.apply(node.getParagraphProps(), true);
        return true;
    }

    /*
     * Moves the stream to an even offset relative to the given position,
     * extending it when needed.
     */
    private static void alignToWord(ByteSink2 s, int position) {
        // Parity is measured from the definition start, not the stream start. Example: start 100
        // and position 107 give offset 7, so the stream moves to 108. At the end of the stream it
        // first grows by one byte so the seek stays inside it.
        if (MathUtil.isOdd((int) s.getPosition() - position)) {
            if (s.getLength() < (int) s.getPosition() + 1) {
                s.setLength((int) s.getPosition() + 1);
            }
            s.seek((int) s.getPosition() + 1);
        }
    }

    private void warn(String text) {
        // Without an event handler, warnings are dropped.
        if (context.eventHandler != null) {
            context.eventHandler.handle(new FormatMapper(16777216, 10, text));
        }
    }

    /**
     * size is the byte count left in the definition after the name. signal ends false when a
     * required block is missing, and then both property sets are cleared. A paragraph style whose
     * body ends after the paragraph block is treated the same way.
     */
    private void readStyleBody(ElementNode node, int styleDefPosition, int size) {
        boolean signal;
        int startPosition;
        StringUtils2.format("\nReading '{1}', {0}.", node.getStyleType(), node.getName());
        startPosition = (int) reader.getStream().getPosition();
        switch (node.getStyleType()) {
            case 1:
                /*
                 * PAP stored in UPX field requires at least 6 bytes
                 * to be present.
                 */
                if (size < 6) {
                    signal = false;
                } else {
                    /*
                     * Read PAP properties.
                     */
                    alignToWord(reader.getStream(), styleDefPosition);
                    readListFormat(node.getParagraphProps());
                    /*
                     * Check if the style has a CHPX property, otherwise
                     * we are done.
                     */
                    if (reader.getStream().getPosition() -
                            startPosition < size) {
                        /*
                         * Read CHPX properties.
                         */
                        alignToWord(reader.getStream(), styleDefPosition);
                        // For paragraph styles, signal is the result of the character parse.
                        signal = readCharacterFormat(node.getRunProps());
                    } else {
                        signal = false;
                    }
                }
                break;
            case 2:
                if (size < 2) {
                    signal = false;
                } else {
                    /*
                     * Read CHPX properties.
                     */
                    alignToWord(reader.getStream(), styleDefPosition);
                    // For character styles the parse result is ignored, and signal is always true.
                    readCharacterFormat(node.getRunProps());
                    signal = true;
                }
                break;
            case 3:
                // Type 3 nodes must be TableStyleNode instances or this cast throws. The three
                // blocks are read in fixed order, and reaching size before the table block counts
                // as corrupt.
                TableStyleNode tblNode = (TableStyleNode) node;

                /*
                 * Read table font presentation properties.
                 */
                alignToWord(reader.getStream(), styleDefPosition);
                readFontPrefs(tblNode);
                if (reader.getStream().getPosition() - startPosition >= size) {
                    signal = false;
                } else {
                    /*
                     * Read table list format properties.
                     */
                    alignToWord(reader.getStream(), styleDefPosition);
                    readListPrefs(tblNode);
                    if (reader.getStream().getPosition() - startPosition >= size) {
                        signal = false;
                    } else {
                        /*
                         * Read table properties.
                         */
                        alignToWord(reader.getStream(), styleDefPosition);
                        readTablePrefs(tblNode);
                        signal = true;
                    }
                }
                break;
            case 4:
                /*
                 * Read list format properties.
                 */
                alignToWord(reader.getStream(), styleDefPosition);
                // List styles read one block with no size check.
                readListFormat(node.getParagraphProps());
                signal = true;
                break;
            default:
                throw new IllegalStateException("Unknown style type.");
        }
        /*
         * Check if the style definition has been corrupted.
         */
        if (!signal) {
            node.getRunProps().clear();
            node.getParagraphProps().clear();

            warn(StringUtils2.format("Style definition for Istd 0x{0:x2} is " +
                    "corrupt, ignored.", node.getStyleId()));
        }
    }

    private void readFontPrefs(TableStyleNode node) {
        var bin = BinaryBlob.fromStream(reader);
        tableHandler.beginSection(bin.getBytes(), node);
    }

    private void readListPrefs(TableStyleNode node) {
        var value = ValueRecord.readVarRecord(reader, false, context.nFib);
        docHandler.bindDocument(value.getData(), node);
    }

    private void readTablePrefs(TableStyleNode node) {
        var table = BinaryBlob2.read(reader, false);
        sprmReader.setup(table.getBytes(), node);
    }

    /**
     * Layout: a 16-bit count that must be positive, one skipped word, a 32-bit date value and a
     * 16-bit name index. The current properties are saved as a resolved copy, cleared and re-read,
     * and the copy is attached as revision data. The paragraph block is read only for type 1
     * styles, while the character block is always read.
     */
    private void readLinkedStyle(ElementNode node, int styleDefPosition) {
        DocumentProperties originalParagraphRun;
        RunSource originalStyleRun;
        String linkedStyleName;
        RevisionAuthor revision;
        short L, offset;
        int time;
        CalendarDate date;

        L = reader.readShort();
        if (L > 0) {
            /*
             * Skip the next word.
             */
            reader.readUnsignedShort();
            /*
             * Read date components.
             */
            time = reader.readInt();
            /*
             * Extract name and date/time instance.
             */
            date = DttmConverter.decodeDttm(time);
            offset = reader.readShort();
            linkedStyleName = context.authors.getString(offset);

            if (node.getStyleType() == 1) {
                /*
                 * Read PAP properties.
                 */
                alignToWord(reader.getStream(), styleDefPosition);
                originalParagraphRun = (DocumentProperties) node.getParagraphProps().copyResolved();
                node.getParagraphProps().clear();
                readListFormat(node.getParagraphProps());

                revision = new RevisionAuthor(originalParagraphRun, linkedStyleName, date);
                node.getParagraphProps().setRevision(revision);
            }
            alignToWord(reader.getStream(), styleDefPosition);
            originalStyleRun = (RunSource) node.getRunProps().copyResolved();

            node.getRunProps().clear();
            readCharacterFormat(node.getRunProps());
            revision = new RevisionAuthor(originalStyleRun, linkedStyleName, date);
            node.getRunProps().setRevision(revision);
        }
    }

    private void readStylesBlock() {
        int cb1;
        byte[] sprms;
        DocumentProperties result;
        // A truncated or oversized block clears the stylesheet paragraph defaults. This is the
        // same object that holds the default font names set by readStyleSheet.
        try {
            /*
             * Lets the EOFException raised by the reader be caught here.
             */
            if (false) {
                throw (EOFException) null;
            }
            /*
             * Read the first sprm block into the stylesheet properties.
             */
            sprms = readSprmBlock();
            sprmReader.parseWithStyle(sprms, styles.getRunProps(), parseToken);
            // Both properties are dropped from the stylesheet defaults after the first block.
            styles.getRunProps().removeValue(190);
            styles.getRunProps().removeValue(350);

            /*
             * Read the second sprm block.
             */
            sprms = readSprmBlock();
            result = new DocumentProperties();
            docHandler.applyBytes(sprms, result, sprmContext);
        } catch (EOFException reason) {
            /*
             * Discard the partially read properties.
             */
            styles.getRunProps().clear();
        }
    }

    /*
     * Reads a length-prefixed sprm block that must lie within the stream.
     */
    private byte[] readSprmBlock() throws EOFException {
        // The length is checked against the bytes left, so readBytes never runs past the stream.
        // Example: stream length 1000 at position 990 leaves 10 bytes, so a block of 11 throws
        // EOFException. A negative length also throws.
        int cb = reader.readInt();
        long remaining = (long) reader.getStream().getLength() - (long) reader.getStream().getPosition();
        if (cb < 0 || cb > remaining) {
            throw new EOFException();
        }
        return reader.readBytes(cb);
    }

    /**
     * Copies the primary, quick style and indent level from the latent descriptor for each style
     * id. Style id 65, and ids without a descriptor, keep their header values.
     */
    private void linkStyleBases() {
        StyleDescriptor desc;
        LatentStyles latentStyles = styles.getLatentStyles();
        for (ElementNode node : styles) {
            if (node.getStyleId() != 65) {
                desc = latentStyles.getDescriptor(node.getStyleId());
                if (desc != null) {
                    node.setLocked(desc.isPrimary());
                    node.setQFormat(desc.isQuickStyle());
                    node.setUiPriority(desc.getIndent());
                    /*
                     * Clear the hidden flags on both the style and its
                     * descriptor.
                     */
                    if (desc.isUnhideWhenUsed()) {
                        node.setSemiHidden(false);
                        node.setUnhideWhenUsed(false);
                        desc.clearSemiHidden();
                        desc.clearUnhideWhenUsed();
                    }
                }
            }
        }
    }

    /**
     * Read style definitions until the declared count or the end of the
     * stylesheet is reached.
     *
     * @param fib       the file information block for the related file.
     * @param cstd      the declared number of styles in the stylesheet.
     * @param cbStdBase the declared length of the common style portion.
     */
    private void readStyleDefinitions(FileInformationBlock fib, int cstd, int cbStdBase) {
        // word6 is true for files that are not Word95. The loop stops at the declared count, at
        // the stylesheet end given by the file information block, or at the first failed
        // definition.
        int ending;
        boolean word6 = !FileInformationBlock.isWord95(fib.nFib);

        ending = fib.wordSpecialInfo.styleSheet.first +
                fib.wordSpecialInfo.styleSheet.second;
        for (int i = 0; i < cstd; i++) {
            /*
             * End of stylesheet reached, exit loop.
             */
            if (reader.getStream().getPosition() >= ending) {
                break;
            }
            /*
             * Read combined style header and properties; a damaged style
             * stops reading the rest of the stylesheet.
             */
            if (!readStyle(i, cbStdBase, word6)) {
                warn(StringUtils2.format("Style definition for Istd 0x{0:x2} " +
                        "is corrupt, rest of stylesheet is ignored.", i));
                break;
            }
        }
    }

    /**
     * Consumes four words, plus a fifth for files that are not Word95. Bits 0x2000 and 0x4000 of
     * the first word give custom and locked, and its low 12 bits go to create. A type outside 1 to
     * 4 returns null after only two words. flagThree is set when either bit of 0x000C is set.
     */
    private ElementNode readStyleHeader(int index) {
        int istdBase, spacing;
        ElementNode result;
        /*
         * Read common style header properties.
         */
        istdBase = reader.readUnsignedShort() & 0xFFFF;
        boolean customStyle = (istdBase & 0x2000) != 0;
        boolean locked = (istdBase & 0x4000) != 0;
        int packed = reader.readUnsignedShort() & 0xFFFF;
        int styleType = packed & 0xF;
        result = null;
        /*
         * Check for a valid style type value.
         */
        if (styleType <= 0 || styleType > 4) {
            warn(StringUtils2.format("Invalid style type value 0x{0:x2}, " +
                    "style is ignored.", styleType));
        } else {
            /*
             * Create a new style object using the specific type and variable
             * data.
             */
            result = ElementNode.create(styleType, index, istdBase & 0xFFF, null);
            /*
             * Set the left word value and decode the spacing mode.
             */
            spacing = (packed >> 4) & 0xFFF;
            result.setBaseStyleId(StyleIds.fromCode(spacing));
            // customStyle and locked (bits 0x2000 and 0x4000) have no field in the style model.
            result.setLocked(result.isLocked() || locked);
            /*
             * Set the right word value and decode the content spacing mode.
             */
            packed = (reader.readUnsignedShort() & 0xFFFF);
            spacing = (packed >> 4) & 0xFFF;
            result.setNextStyleId(StyleIds.fromCode(spacing));
            /*
             * Ignore next word.
             */
            reader.readUnsignedShort();
            /*
             * Read the last extended style header word.
             */
            if (!FileInformationBlock.isWord95(context.nFib)) {
                packed = reader.readUnsignedShort() & 0xFFFF;
                result.setAutoRedefine((packed & 0x0001) != 0);
                result.setHidden((packed & 0x0002) != 0);
                // 0x000C (the language flags) has no field in the style model.
                result.setPersonalCompose((packed & 0x0010) != 0);
                result.setPersonalReply((packed & 0x0020) != 0);
                result.setPersonal((packed & 0x0040) != 0);
                result.setSemiHidden((packed & 0x0100) != 0);
                result.setLocked((packed & 0x0200) != 0);
                result.setHidden(result.isHidden() || (packed & 0x0400) != 0);
                result.setUnhideWhenUsed((packed & 0x0800) != 0);
                result.setQFormat((packed & 0x1000) != 0);
            }
        }
        return result;
    }

    /*
     * Read character properties from a sprm record.
     */

    private boolean readCharacterFormat(RunSource style) {
        var stream = BinaryBlob2.read(reader, false);
        return sprmReader.parseWithStyle(stream.getBytes(), style, parseToken);
    }

    /**
     * One word is skipped, then count 32-bit entries follow. Bits 4 to 15 give the indent; for
     * example, 0x31 sets bit 0 with indent 3. An entry already present per contains is not added
     * again.
     */
    private void registerStyleIds(int count) {
        reader.readUnsignedShort();
        LatentStyles styles = this.styles.getLatentStyles();
        for (int i = 0; i < count; i++) {
            int L = reader.readInt();
            StyleDescriptor desc = new StyleDescriptor(i, (L & 0x00000001) != 0, (L & 0x00000008) != 0,
                    (L & 0x00000002) != 0, (L >> 4) & 0xFFF, (L & 0x00000004) != 0);
            if (!styles.contains(desc)) {
                styles.add(desc);
            }
        }
    }

    /**
     * A zero stylesheet length only warns, leaving both styles and reader unchanged. headerSize
     * counts from just after its own word. For example, a stylesheet at 0x200 with headerSize 18
     * puts the first definition at 0x214.
     */
    final void readStyleSheet(DataReader reader, FileInformationBlock fib) {
        int headerSize;
        long location, ending;
        int cstd, cbStdBase, cpStd;
        RunSource documentStyle;
        if (fib.wordSpecialInfo.styleSheet.second == 0) {
            warn("Document contains empty stylesheet.");
        } else {
            this.reader = reader;
            /*
             * Seek to the start of the stylesheet.
             */
            reader.getStream().seek(fib.wordSpecialInfo.styleSheet.first);

            headerSize = reader.readUnsignedShort() & 0xFFFF;
            location = reader.getStream().getPosition();
            /*
             * Read the number of styles declared in this stylesheet.
             */
            cstd = reader.readUnsignedShort() & 0xFFFF;
            /*
             * Read the common base size of all styles in the stylesheet.
             */
            cbStdBase = reader.readUnsignedShort() & 0xFFFF;
            /*
             * Skip the next word.
             */
            reader.readUnsignedShort();
            /*
             * Read the number of latent style entries.
             */
            cpStd = reader.readUnsignedShort() & 0xFFFF;
            /*
             * The fixed styles count must be 15.
             */
            if ((reader.readUnsignedShort() & 0xFFFF) != 15) {
                // On a mismatch, defaults are added and the id 0 style's character properties are
                // emptied, and no definitions are read.
                warn("Invalid fixed styles count, ignore whole stylesheet.");
                styles.addDefaultStyles();
                ElementNode node;
                node = styles.findStyleByIdentifier(0, false);
                node.getRunProps().clear();
                return;
            }
            /*
             * Skip the next word.
             */
            reader.readUnsignedShort();
            /*
             * Read the default font names.
             */
            documentStyle = styles.getRunProps();
            documentStyle.setAsciiFontName(context.fonts.nameAt(reader.readShort()));
            documentStyle.setEastAsiaFontName(context.fonts.nameAt(reader.readShort()));
            documentStyle.setHAnsiFontName(context.fonts.nameAt(reader.readShort()));
            // Set first so that a header too short for the fourth font still has a value.
            documentStyle.setCsFontName(RunSource.getDefaultFontName());

            ending = location + headerSize;
            // Each optional part is read only while the position is before ending, in this fixed
            // order. A later part is never read without the earlier ones.
            if (reader.getStream().getPosition() < ending) {
                /*
                 * Read the optional fourth font name.
                 */
                documentStyle.setCsFontName(context.fonts.nameAt(reader.readShort()));
            }
            /*
             * If the size of the stylesheet is big enough, read
             * latent styles from stream.
             */
            if (reader.getStream().getPosition() < ending) {
                // Above 156 declared entries, the existing descriptors are not reset and
                // linkStyleBases is skipped below.
                if (cpStd <= 156) {
                    styles.getLatentStyles().reset();
                }
                registerStyleIds(cpStd);
            } else {
                // Without a latent section, all descriptors are removed.
                styles.getLatentStyles().clear();
            }
            /*
             * If there is space in the style header, read the sprm blocks.
             */
            if (reader.getStream().getPosition() < ending) {
                readStylesBlock();
            }

            /*
             * Seek to start of style definitions.
             */
            reader.getStream().seek(ending);
            /*
             * Read the style definitions.
             */
            readStyleDefinitions(fib, cstd, cbStdBase);
            /*
             * Apply the latent style settings when at most 156 entries
             * were declared.
             */
            if (cpStd <= 156) {
                linkStyleBases();
            }
        }
    }


}
