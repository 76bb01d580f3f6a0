/*
 * Handles the RTF document header as a TextRunBuilder2 subclass. onStart turns header control
 * words such as the character set, code page, default fonts, languages and theme languages into
 * reader state. onEnd stores destination text as the default font name, the default language, user
 * property pairs, the format filter bits and protection data. selectChild maps each header
 * destination to its own handler, or returns this handler for the destinations whose text onEnd
 * consumes itself. For user properties, onEnd, flushPending and onElement work in sequence through
 * the pendingName and pendingValue fields.
 */
package app.layout2;

import app.core.IntKeyDictionary;
import app.core.StringIndexMap2;

final class RtfControlHandler2 extends TextRunBuilder2 {
    private DocumentModel reader;
    /**
     * The position of each word in this list is the case number used in onStart, so the list and
     * the switch must be changed together.
     */
    private static final StringIndexMap2 rtfControlWords = new StringIndexMap2("\\ansi", "\\mac", "\\pc", "\\pca",
            "\\ansicpg", "\\deff", "\\adeff", "\\deflang", "\\adeflang", "\\deflangfe", "\\stshfloch", "\\stshfdbch",
            "\\stshfhich", "\\stshfbi", "\\themelang", "\\themelangfe", "\\themelangcs");
    /**
     * The name and value of the user property currently being read. They collect text in onEnd,
     * are stored by flushPending and are cleared by onElement.
     */
    private String pendingName, pendingValue;

    /**
     * The same dictionary instance is passed to the list table and list id rule handlers, so
     * entries stored by one are visible to the other.
     */
    private IntKeyDictionary<ElementNode> fontTable = new IntKeyDictionary<ElementNode>();

    RtfControlHandler2(DocumentModel reader) {
        super(reader);
        this.reader = reader;
    }

    @Override
    final void onStart(CssTokenBuffer token) {
        // A matched word updates reader state, and any index outside the listed cases is passed to
        // the base class.
        switch (rtfControlWords.indexOf(token.getStringValue())) {
        case 0: // \ansi
            reader.getState().setCodePage(1252);
            break;
        case 1: // \mac
            reader.getState().setCodePage(10000);
            break;
        case 2: // \pc
            reader.getState().setCodePage(437);
            break;
        case 3: // \pca
            reader.getState().setCodePage(850);
            break;
        case 4: // \ansicpg
            // The numeric parameter of the control word is used, for example \ansicpg1251 gives
            // 1251, which lies in the 0 to 0xFFFF range and is kept.
            int codePage = token.parseNumber();
            if (codePage >= 0 && codePage <= (int) 0xFFFF)
                reader.getState().setCodePage(codePage);
            else
                // an out-of-range code page falls back to 1252
                reader.getState().setCodePage(1252);
            break;
        case 5: // \deff
            // The index is stored before it is added to the fonts, because the add call reads it
            // back through getDefaultFontIndex.
            reader.getState().setDefaultFontIndex(token.parseNumber());
            reader.getFonts().add(reader.getState().getDefaultFontIndex());
            break;
        case 6: // \adeff
            reader.getState().setAltDefaultFont(token.parseNumber());
            break;
        case 7: // \deflang
            reader.getState().setDefaultLang(token.parseNumber());
            break;
        case 8: // \adeflang
            reader.getState().setAltDefaultLang(token.parseNumber());
            break;
        case 9: // \deflangfe
            reader.getState().setDefaultLangFe(token.parseNumber());
            break;
        case 10: // \stshfloch
            reader.getState().stshfloch = token.parseNumber();
            break;
        case 11: // \stshfdbch
            reader.getState().stshfdbch = token.parseNumber();
            break;
        case 12: // \stshfhich
            reader.getState().stshfhich = token.parseNumber();
            break;
        case 13: // \stshfbi
            reader.getState().stshfbi = token.parseNumber();
            break;
        case 14: // \themelang
            // The three theme language values are stored in themeFonts.sizeX, sizeY and sizeZ in
            // the order plain, East Asian and complex script.
            reader.getDocument().getRangeSet().themeFonts.sizeX = token.parseNumber();
            break;
        case 15: // \themelangfe
            reader.getDocument().getRangeSet().themeFonts.sizeY = token.parseNumber();
            break;
        case 16: // \themelangcs
            reader.getDocument().getRangeSet().themeFonts.sizeZ = token.parseNumber();
            break;
        default:
            super.onStart(token);
            break;
        }
    }

    @Override
    final void onEnd(CssTokenBuffer token) {
        // Text is routed by the current destination index. Destinations 25, 26, 27, 88, 114 and
        // 115 are the ones for which selectChild returns this handler.
        switch (getDestination().getIndex()) {
        case 0:
            super.onEnd(token);
            break;
        case 25:
            getDocument().getRangeSet().defaultFontName = token.getText();
            break;
        case 26:
            getDocument().getRangeSet().defaultLanguage = token.getText();
            break;
        case 27:
            // the first text is the name, the next one the value
            {
                String name = pendingName;
                // A later text in the same property overwrites pendingValue, so only the last
                // value text is kept.
                String text = token.getText();
                if (name == null) {
                    pendingName = text;
                } else {
                    pendingValue = text;
                }
            }
            break;
        case 115:
            // The text is trimmed and read as hex before it sets the tab list bits.
            int formatFilter = NameBuilder.hexToInt(token.getText().trim());
            getDocument().getRangeSet().tabList.setBits(formatFilter);
            break;
        case 114:
            PasswordHashReader.read(token.getText(), getDocument().getRangeSet().printSettings
                    .getProtection());
            break;
        case 88:
            // The text is appended without its terminator.
            reader.getTextSink().appendText(token.getTextWithoutTerminator());
            break;
        default:
            super.onEnd(token);
            break;
        }
    }

    @Override
    final void onPrepare() {
        // Applies the accumulated state to the style collection's run properties, using the
        // reader's font table.
        reader.getState().apply(reader.getDocument().getStyleCollection().getRunProps(), reader.getFontTable());
    }

    @Override
    final boolean isAccepting() {
        // Destinations 256 and 258 refuse content, and every other destination accepts it.
        switch (getDestination().getIndex()) {
        case 256:
        case 258:
            return false;
        default:
            return true;
        }
    }

    @Override
    final void flushPending() {
        // Inside destination 27 the collected name and value are stored in the range meta instead
        // of being flushed by the base class, and that happens before onElement clears them.
        if (getDestination().getIndex() != 27)
            super.flushPending();
        else
            getDocument().getRangeMeta().putValue(pendingName, pendingValue);
    }

    @Override
    final DestinationState selectChild(IndexedName2 element) {

        // Header destinations that carry their own structure get a dedicated handler. Destinations
        // whose text is handled in onEnd return this handler, so they keep using the same pending
        // fields.
        switch (element.getIndex()) {
        case 1:
            return new ColorTableReader(reader);
        case 2:
            return new FontFieldHandler(reader);
        case 61:
            return new ListTableHandler(reader, fontTable);
        case 68:
            return new ListIdRuleHandler(reader, fontTable);
        case 79:
            return new FieldCodeHandler(reader);
        case 88:
        case 105:
            return this;
        case 121:
            return new ValueTrackingHandler(reader);
        case 135:
            return new FontIdHandler(reader);
        case 265:
            return new ShapeGroupHandler(reader);
        case 267:
            return new UnsupportedFeatureHandler(reader);
        case 268:
            return new ListDestinationHandler(reader);
        case 6:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
        case 20:
        case 112:
        case 113:
            // All of these destinations share DocumentInfoReader, and each call returns a new
            // instance.
            return new DocumentInfoReader(reader);
        case 7:
            return new FontIdHandler(reader);
        case 21:
            return new TextValueHandler(reader);
        case 25:
        case 26:
        case 27:
            return this;
        case 28:
            return new RtfStyleHandler(reader);
        case 32:
        case 33:
        case 34:
        case 35:
        case 36:
        case 37:
        case 38:
        case 39:
            return new DestinationHandler(reader);
        case 81:
        case 82:
        case 83:
        case 84:
        case 85:
        case 86:
            return new UnsupportedFeatureHandler(reader);
        case 114:
        case 115:
            return this;
        case 116:
            return new Aggregator(reader);
        default:
            return super.selectChild(element);
        }
    }

    @Override
    final void onElement(CssTokenBuffer token) {
        if (getDestination().getIndex() != 27)
            super.onElement(token);
        else {
            // reset for next field
            pendingName = pendingValue = null;
        }
    }
}
