/*
 * Turns drawing shapes into field codes in the character stream and picture blocks in the data
 * stream. Every entry call passes through writeShapeEntry, which sends top-level shapes to
 * dispatchShape and the rest to writeGroupShape. dispatchShape picks, by shape code, an OLE or
 * control object field, a hyperlink-wrapped textbox, a SHAPE field or bare picture content. Most
 * paths open a field with writeFieldMark and its code text, write the shape, then close it with
 * the same code. Most also reach writeShapeContent, which writes the picture block and patches its
 * length.
 */
package app.layout2;

import app.core.ByteSink2;
import app.core.PrimitiveWriter;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.UriUtils;

// Writes shapes into binary document streams as fields and picture data.
final class ShapeFieldWriter {

    /**
     * Shared by every instance and every shape. writeShapeField writes shape-specific keys into
     * the result of copyResolved, not into this object directly.
     */
    private static RunSource defaultProps = new RunSource();
    private DocBinaryWriter document;
    private EscherDrawingReader layoutHelper;

    // Create new instance of shape writer.
    ShapeFieldWriter(DocBinaryWriter document) {
        this.document = document;
        // Built once per writer over the target document; writePictureRecord adds each shape to
        // it.
        layoutHelper =
                new EscherDrawingReader(document.getDocument(), null);
    }

    // Writes shape into document.
    private void writeShapeEntry(ShapeBase shape) {
        if (shape.isTopLevel()) {
            dispatchShape(shape);
        } else {
            writeGroupShape(shape);
        }
    }

    static int defaultFlags() {
        return 0;
    }

    // Adds the shape to the drawing and anchors it in the character stream.
    private void writePictureRecord(ShapeBase shape) {
        shape.isTopLevel();
        // The subdocument type passed with the shape is mapped from the current table depth.
        layoutHelper.addShape(shape,
                LanguageCodes.mapSubdocType(document.getTableDepth()));

        ShapeAnchor base =
                new ShapeAnchor(shape);
        document.addAnchor(base);

        // The anchor is registered first, then the character run that goes with it is written.
        document.writeCharacterRun(Delimiters.backspace, shape.getRunProperties(),
                DocBinaryWriter.charProps);
    }

    private void writeGroupShape(ShapeBase shape) {
        shape.isTopLevel();

        if (shape.isTopLevel()) {
            writePictureRecord(shape);
        }

        if (shape.isSpecialCode()) {
            ChartPart special =
                    (ChartPart) shape;

            registerTextbox(special);

            FieldRun field =
                    new FieldRun(special.getFieldKind());
            document.writeFieldMark(field.getKind(), field.getRunProps());

            // The size code is cleared while the object is written.
            int rgbfc = special.getWrapType();
            // The value read from getWrapType is written back afterward, so the shape holds it
            // again once the object has been written.
            special.setSizeCode4097(0);
            writeShapeObject(special);
            special.setSizeCode4097(rgbfc);

            document.writeTextRun(field.getRunProps());

            finishShape(special);
        }
    }

    private void writeShapeContent(ShapeBase shape) {
        shape.isTopLevel();
        ByteSink2 dataf =
                document.getDataStreamWriter().getStream();

        PrimitiveWriter dataWriter =
                document.getDataStreamWriter();

        // The start offset is taken before anything is written, so both the picture position
        // passed with the character run and the later length patch refer to it.
        int nPicBegin = (int) dataf.getPosition();
        ParseToken picpos =
                new ParseToken();
        picpos.isPresent = true;
        picpos.index = nPicBegin;
        // Plain shapes use the shared defaults instead of their own run properties.
        RunSource properties = shape.isPlainShape() ? defaultProps
                : shape.getRunProperties();
        document.writeCharacterRun(ControlChars.charSoh, properties, picpos);

        // Write base structure; its length is rewritten below.
        PictureFormat si =
                new PictureFormat(shape);
        // This first write places the header at the start offset; its lcb is set only after the
        // rest of the block is written.
        si.write(dataWriter);

        if (shape.hasShapeCode()) {
            ChartPart special =
                    (ChartPart) shape;
            if (special.getImageData().isFlipVertical()) {
                StringWriter.writeString(special.getImageData().getAltText(),
                        Integer.MAX_VALUE, dataWriter, false,
                        false);
            }
        }

        // Write structures that describe the object.
        SpanWriter popt =
                new SpanWriter(dataWriter, document.getStyleSheet());

        EscherShapeCodec.writeShape(shape, popt);

        // Rewrite the base structure with the number of bytes written.
        int nPicEnd = (int) dataf.getPosition();
        // Example: a block that starts at 1000 and ends at 1240 gives an lcb of 240, covering the
        // header, the optional string and the properties.
        si.lcb = nPicEnd - nPicBegin;
        dataf.seek(nPicBegin);
        si.write(dataWriter);

        // Restore position at end of data.
        dataf.seek(nPicEnd);
    }

    // Writes shape into a SHAPE field.
    private void writeShapeField(ShapeBase shape) {
        shape.isTopLevel();
        shape.isInline();

        RunSource properties = defaultProps;

        // Keys 14 and 12 are taken over only when the shape has run properties; otherwise the
        // field uses the shared defaults as they are.
        if (shape.getRunProperties().getCount() > 0) {
            properties =
                    (RunSource) defaultProps.copyResolved();
            shape.getRunProperties().copyKey(properties,
                    14);
            shape.getRunProperties().copyKey(properties,
                    12);
        }

        // Field code 95 opens the SHAPE field. The picture record and content follow, and the
        // field is then closed with the same code.
        document.writeFieldMark(95, properties);
        document.writeTextWithProps(" SHAPE  \\* MERGEFORMAT ",
                properties);
        document.writeTextRun(properties);

        writePictureRecord(shape);

        writeShapeContent(shape);

        document.writeFieldClose(95,
                properties);
    }

    // Dispatches shape writing according to shape type.
    private void dispatchShape(ShapeBase shape) {
        shape.isTopLevel();
        switch (shape.getShapeCode()) {
            case 201:
                writeShapeObject((ChartPart) shape);
                break;
            case -2:
            case 75:
                writeTextboxField((ChartPart) shape);
                break;
            default:
                if (shape.isPlainShape()) {
                    writeShapeField(shape);
                } else {
                    writeShapeContent(shape);
                }
                break;
        }
    }

    // Registers a textbox story and assigns textbox ids.
    private void registerTextbox(ShapeBase shape) {
        document.beginSubdocument(LanguageCodes.mapTextBoxSubdoc(
                document.getTableDepth()));

        TextBoxRecord txAttrs =
                new TextBoxRecord();
        txAttrs.txbxCount = 0x00000001;
        txAttrs.reserved = -1;
        // lid is the id of the shape that holds the textbox.
        txAttrs.lid = shape.getShapeId();

        // The returned number feeds both the bkd record and the ids assigned below.
        int shapeId = document.addTextbox(txAttrs);

        BkdRecord shapeHdr =
                new BkdRecord();
        shapeHdr.charCount = shapeId;
        document.addBkd(shapeHdr);

        // Past 32767 only a warning is reported, and writing continues.
        if (shapeId > 32767) {
            document.reportUnsupportedText("Too many textboxes, document can " +
                    "have problem while opened in MS Word.");
        }
        // Ids sit in the high 16 bits, counted from one. For example, an addTextbox result of 2
        // becomes 3 << 16 = 196608.
        shapeId = ((shapeId + 1) << 16);

        if (shape.isSpecialCode()) {
            ((ChartPart) shape).getOleObject().setKind(shapeId);
        } else {
            // Number every textbox of a linked chain.
            while (shape != null) {
                // The textbox id (lTxid, property 128).
                shape.setSizeCode128(shapeId++);

                // Each shape names the next shape in its chain by id. Ids rise by one per link
                // (196608, 196609, and so on), and zero, or a lookup that yields null, ends the
                // loop.
                int nextShapeId = shape.getHeightLevel();

                shape = nextShapeId != 0 ?
                        document.getShapeTable().shapesById
                                .get(nextShapeId) : null;
            }
        }
    }

    // Writes an INCLUDEPICTURE field around the picture data.
    private void writePictureField(ChartPart picture) {
        picture.isTopLevel();
        picture.isInline();
        picture.getImageData().isVertical();

        // Inside a table only the picture content is written. The open and close checks test the
        // same condition, so the field stays paired.
        if (!document.isInTable()) {
            document.writeFieldMark(67,
                    defaultProps);
            String code = StringUtils2.format(" INCLUDEPICTURE {0} \\* MERGEFORMAT ",
                    StringQuoter.quote(picture.getImageData()
                            .getAltText()));
            // The \d switch is appended only when the image data reports isFlipVertical.
            if (picture.getImageData().isFlipVertical()) {
                code = StringUtils2.concatNullSafe(code,
                        "\\d ");
            }

            document.writeTextWithProps(code, defaultProps);
            document.writeTextRun(defaultProps);
        }

        writeShapeContent(picture);

        if (!document.isInTable()) {
            document.writeFieldClose(67,
                    defaultProps);
        }
    }

    // Writes textbox shape, wrapped in a hyperlink field when it has one.
    private void writeTextboxField(ChartPart text) {
        text.isTopLevel();

        if (!text.isInline()) {
            text.isTypeMinusTwo();
        }

        // The open and close checks read the same title, so hyperlink field 88 opens and closes as
        // a pair.
        if (StringUtils3.isNotEmpty(text.getTitle())) {
            document.writeFieldMark(88,
                    defaultProps);

            // The title is split into an address and a fragment. The description and alternate
            // text fill the next two parts, followed by an empty string and false.
            HyperlinkInfo alink = new HyperlinkInfo(
                    UriUtils.stripFragment(text.getTitle()),
                    UriUtils.getFragment(text.getTitle()),
                    text.getDescription(), text.getAlternateText(), "",
                    false);

            document.writeTextWithProps(alink.toFieldCode(),
                    defaultProps);
            document.writeTextRun(defaultProps);
        }

        // Code 75 goes through writeTextbox; the only other code dispatched here, -2, is written
        // as an object field.
        if (text.getShapeCode() == 75) {
            writeTextbox(text);
        } else {
            writeShapeObject(text);
        }

        if (StringUtils3.isNotEmpty(text.getTitle())) {
            document.writeFieldClose(88,
                    defaultProps);
        }
    }

    // Writes shape as embedded, linked or control object field.
    private void writeShapeObject(ChartPart shape) {
        shape.isTopLevel();
        shape.isSpecialCode();
        int code;
        String field;
        switch (shape.getShapeCode()) {
            case -2:
                // An empty OLE format yields code 56 with a link string; a non-empty one yields
                // code 58 with an embed code built from its value.
                if (shape.getOleFormat().isEmpty()) {
                    code = 56;
                    field = LinkSpec.toLinkString(shape.getOleFormat());
                } else {
                    code = 58;
                    field = EmbedFieldCode.create(shape.getOleFormat().getValue());
                }
                break;
            case 201:
                code = 87;
                field = ControlPatterns.controlPattern(shape.getOleFormat().getValue());
                break;
            default:
                // Only codes -2 and 201 are handled; any other shape code throws.
                throw new IllegalStateException("Unexpected shape type.");
        }

        // The same code opens the field here and closes it after the content.
        document.writeFieldMark(code, defaultProps);

        document.writeTextWithProps(field, defaultProps);

        NamedEntity range = shape.getOleObject();
        // When there is no OLE object, 0 is written.
        document.writePictureAnchor(defaultProps,
                range != null ? range.getId() : 0);

        writeShapeContent(shape);

        document.writeFieldClose(code, defaultProps);
    }

    // Writes picture textbox either as picture field or as plain content.
    private void writeTextbox(ChartPart shape) {
        shape.isTopLevel();
        shape.isInline();

        // isVertical selects the INCLUDEPICTURE path; otherwise only the picture block is written.
        if (shape.getImageData().isVertical()) {
            writePictureField(shape);
        } else {
            writeShapeContent(shape);
        }
    }

    // Complete document shape.
    private void finishShape(ChartPart shape) {
        // Only an OLE object (an EMBED/LINK/CONTROL field) has a field to close; a text box shape
        // has none (getFieldKind would read its absent OLE data).
        if (shape.getOleFormat() != null) {
            FieldRun field =
                    new FieldRun(shape.getFieldKind());
            field.writeTo(document);
        }

        // The piece range ends whether or not a field was closed.
        document.endPieceRange();
    }

    final int writeShapeRef(GroupShape shape) {
        writeShapeEntry(shape);
        return 0;
    }

    /**
     * Closes the shape only when it has child nodes, and returns 0 either way.
     */
    final int finishIfLast(ChartPart shape) {
        if (shape.hasChildNodes()) {
            finishShape(shape);
        }
        return 0;
    }

    // Writes shape and registers its textbox when it is the last one.
    final int writeShapeStart(ChartPart shape) {
        writeShapeEntry(shape);

        // Textbox registration happens only after the shape itself has been written, and only when
        // it has child nodes.
        if (shape.hasChildNodes()) {
            registerTextbox(shape);
        }

        return 0;
    }

    final EscherDrawingReader getLayoutHelper() {
        return layoutHelper;
    }
}
