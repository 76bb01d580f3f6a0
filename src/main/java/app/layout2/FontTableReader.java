/*
 * Reads a font table into the document's styles. readFonts works on a reader already positioned on
 * a fonts element, while read opens the font table part as its own context, reads it and pops that
 * context. Both send defaultFonts attributes into the run properties and turn each font child into
 * a Profile added to the style's font list. readFont maps the font's child elements (alternate
 * name, panose, charset, family, TrueType flag, pitch and signature) onto that Profile.
 */
package app.layout2;

final class FontTableReader {
    /**
     * The switches below refer to positions in this list, so existing entries must keep their
     * order. Indices 19 to 25 are aliases handled together with 7 and 13 to 18.
     */
    private static final app.core.StringIndexMap2 FONT_ATTRS = new app.core.StringIndexMap2("defaultFonts", "font", "ascii", "fareast", "h-ansi", "cs", "altName", "panose-1", "charset", "family", "notTrueType", "pitch", "sig", "usb-0", "usb-1", "usb-2", "usb-3", "csb-0", "csb-1",
            // The Office Open XML (DOCX) spellings of panose-1 and the sig attributes (w:panose1, w:usb0 ...).
            "panose1", "usb0", "usb1", "usb2", "usb3", "csb0", "csb1");

    /**
     * Only the ascii, fareast, h-ansi and cs attributes are stored, each under its own run
     * property key. Any other attribute returns without effect.
     */
    private static void readFontAttribute(ElementReader reader, DocumentNode2 document) {
        IndexedStore3 target = document.getStyleCollection().getRunProps();
        int key;
        switch (FONT_ATTRS.indexOf(reader.getLocalName())) {
            case 2:
                key = 230;
                break;
            case 3:
                key = 235;
                break;
            case 4:
                key = 240;
                break;
            case 5:
                key = 270;
                break;
            default:
                return;
        }
        app.layout2.ValueConverter.setFontProperty(target, key, reader.getValue(), false);
    }

    static void readFonts(WordDocumentParser parser) {
        ElementReader reader = parser.getReader();
        DocumentNode2 document = null;
        // When the host skips the font table, the whole fonts element is consumed at once, so the
        // reader still ends after it.
        if (!parser.getHost().isFontTableSkipped()) {
            document = parser.getStyles();
            while (reader.readNextChild("fonts")) {
                switch (FONT_ATTRS.indexOf(reader.getLocalName())) {
                    case 0:
                        // Each attribute of defaultFonts is stored through readFontAttribute.
                        readFontEntries(reader, parser.getStyles());
                        break;
                    case 1:
                        // Every font child yields one Profile, added in document order.
                        document.getStyles().addFont(readFont(reader));
                        break;
                    default:
                        reader.skip();
                        break;
                }
            }
        } else {
            reader.skipElement();
        }
    }

    /**
     * Reads the DOCX font table part (w:fonts) of the main document, unless the load options skip
     * the font table or the package has none.
     */
    static void read(AbstractBodyBuilder builder) {
        if (builder.getHost().isFontTableSkipped()) {
            return;
        }
        // A null context means the package has no font table part. Nothing is pushed in that case,
        // so the method returns before popContext.
        SourceNode reader = builder.createContext(builder.getFieldHelper().getFontTableName());
        if (reader == null) {
            return;
        }
        DocumentNode2 document = builder.getStyles();
        // A fresh part context starts before its root, so the children are read as DOCX part
        // readers read theirs (readChildOf).
        while (reader.readChildOf("fonts")) {
            switch (FONT_ATTRS.indexOf(reader.getLocalName())) {
                case 0:
                    readFontEntries(reader, document);
                    break;
                case 1:
                    // The same font handling as readFonts, applied to the separate part.
                    document.getStyles().addFont(readFont(reader));
                    break;
                default:
                    reader.skip();
                    break;
            }
        }
        // Pops the context pushed by createContext. It is reached only when that call succeeded.
        builder.popContext();
    }

    static void readFontEntries(ElementReader reader, DocumentNode2 document) {
        // Hands every attribute of the current element to readFontAttribute in turn.
        while (reader.moveToNextAttribute()) {
            readFontAttribute(reader, document);
        }
    }

    /**
     * Copies one hex signature attribute into a 4-byte slot of the font's 24-byte data. usb0 to
     * usb3 go to offsets 0, 4, 8 and 12, and csb0 and csb1 go to 16 and 20, under either spelling.
     */
    private static void readFontKeyPart(ElementReader reader, Profile font) {
        String hexData = reader.getValue();
        // Relies on the data array set by readFont just before the attribute loop.
        byte[] data = font.getData();
        switch (FONT_ATTRS.indexOf(reader.getLocalName())) {
            case 13:
            case 20:
                app.layout2.ValueConverter.writeHexBytes(hexData, data, 0);
                break;
            case 14:
            case 21:
                app.layout2.ValueConverter.writeHexBytes(hexData, data, 4);
                break;
            case 15:
            case 22:
                app.layout2.ValueConverter.writeHexBytes(hexData, data, 8);
                break;
            case 16:
            case 23:
                app.layout2.ValueConverter.writeHexBytes(hexData, data, 12);
                break;
            case 17:
            case 24:
                app.layout2.ValueConverter.writeHexBytes(hexData, data, 16);
                break;
            case 18:
            case 25:
                app.layout2.ValueConverter.writeHexBytes(hexData, data, 20);
                break;
            default:
                // Any of the twelve signature names passes. Any other attribute on the sig element
                // throws, which aborts the whole font read.
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: " + reader.getLocalName());
        }
    }

    private static Profile readFont(ElementReader reader) {
        // The Profile is named by the name attribute, or by an empty string when that attribute is
        // absent.
        Profile font = new Profile(reader.getAttribute("name", ""));
        while (reader.readNextChild("font")) {
            switch (FONT_ATTRS.indexOf(reader.getLocalName())) {
                case 6:
                    font.setClasses(reader.getAttribute("val", null));
                    break;
                case 7:
                case 19:
                    // Both panose spellings share this path, converted by toTenBytes.
                    font.setBytes(app.layout2.ValueConverter.toTenBytes(reader.getAttribute("val", null)));
                    break;
                case 8:
                    // The charset value is parsed as hex.
                    font.setNumericValue(app.layout2.ValueConverter.hexToInt(reader.getAttribute("val", null)));
                    break;
                case 9:
                    font.setScale(FormatCodeTables.getFontFamilyCode(reader.getAttribute("val", null)));
                    break;
                case 10:
                    // The stored flag is the inverse of the notTrueType value; a DOCX w:notTrueType has no
                    // w:val and means true.
                    font.setEnabled(!reader.getBoolAttr("val", true));
                    break;
                case 11:
                    font.setWeight(StyleValueMapper.pitchFromName(reader.getAttribute("val", null)));
                    break;
                case 12:
                    // Each sig element gets a fresh 24-byte array, replacing earlier data, before
                    // its attributes fill the slots.
                    font.setData(new byte[24]);
                    while (reader.moveToNextAttribute()) {
                        readFontKeyPart(reader, font);
                    }
                    break;
                default:
                    // Unknown children are skipped, so later siblings are still read.
                    reader.skip();
                    break;
            }
        }
        return font;
    }
}
