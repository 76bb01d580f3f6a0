/*
 * Reads an ODF font-face-decls element into the document's font table. readFontFaceDecls walks the
 * element's children, forwards each reader event to the optional dispatcher, passes font-face
 * children to readFontFace and skips all others. readFontFace sorts attributes by their index in
 * FONT_PROPERTIES and reports the recognised but unsupported ones. It then checks source children
 * through readFontSrc, records the name-to-family mapping in the import metadata, and adds a
 * Profile built from the family, generic family, pitch, charset and panose values.
 */
package app.layout2;

import app.core.MapUtil;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TokenReader;

final class FontFaceReader {
    /**
     * Order matters because readFontFace switches on these indexes: 0 to 5 are kept, 6 to 37 are
     * only reported as unsupported, and any index outside 0 to 37 is reported as an unexpected
     * attribute.
     */
    private static final StringIndexMap2 FONT_PROPERTIES = new StringIndexMap2("font-family", "name", "font-family-generic", "font-pitch", "panose-1", "font-charset", "font-adornments", "accent-height", "alphabetic", "ascent", "bbox", "cap-height", "descent", "font-size", "font-stretch", "font-style", "font-variant", "font-weight", "hanging", "ideographic", "mathematical", "overline-position", "overline-thickness", "slope", "stemh", "stemv", "strikethrough-position", "strikethrough-thickness", "underline-position", "underline-thickness", "unicode-range", "units-per-em", "v-alphabetic", "v-hanging", "v-ideographic", "v-mathematical", "widths", "x-height");

    /**
     * Drops single quotes and takes the first comma-separated entry before the space stripping:
     * for 'Times New Roman', serif that entry is Times New Roman. Returns null only when the split
     * gives no entries.
     */
    private static String firstFamily(ValueReader reader) {
        String[] families = StringUtils2.splitChar(reader.getText().replace("'", ""), ',');

        if (families.length > 0)
            return StringUtils2.stripRepeatedChar(families[0], ' ');
        return null;
    }

    static void readFontFaceDecls(OdtImportContext owner, ShapeEventDispatcher events) {
        ValueReader reader = owner.getCurrentElement();
        while (reader.readChildOf("font-face-decls")) {
            if (events != null)
                events.fireEventDefault(reader.getEvent());
            if ("font-face".equals(reader.getName())) {
                readFontFace(owner);
                continue;
            }
            reader.skipElement();
        }
    }

    private static void readFontSrc(OdtImportContext owner) {
        TokenReader reader = owner.getCurrentElement();
        while (reader.readChildOf("font-face")) {
            String tag = reader.getName();
            if (("definition-src".equals(tag)) || ("font-face-src".equals(tag))) {
                // Both kinds of source child are reported as unsupported instead of being read;
                // any other child is skipped.
                owner.reportUnsupportedNode(256, true, "style:font-face");
                continue;
            }
            owner.getCurrentElement().skipElement();
        }
    }

    private static void readFontFace(OdtImportContext owner) {
        ValueReader reader = owner.getCurrentElement();

        String fontName = null;
        String family = null;
        String generic = null;
        String pitch = null;
        String encoding = null;
        String panose = null;

        while (reader.nextAttribute()) {
            String value = reader.getText();
            switch (FONT_PROPERTIES.indexOf(reader.getName())) {
            case 0:
                family = firstFamily(reader);
                break;

            case 1:
                fontName = value;
                break;

            case 2:
                generic = value;
                break;

            case 3:
                pitch = value;
                break;

            case 4:
                panose = value;
                break;

            case 5:
                // The charset is reported as unsupported but still kept, because an x-symbol value
                // later sets numeric value 2 on the profile.
                owner.reportUnsupportedNode(256, false, "style:font-face");
                encoding = value;
                break;
            case 6:
            case 7:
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
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
                owner.reportUnsupportedNode(256, false, "style:font-face");
                break;
            default:
                owner.reportUnexpectedAttribute("font-face", reader.getName());
            }
        }

        // Children are read after the attribute loop and before the early return, so the source
        // check runs even when no name attribute was given.
        readFontSrc(owner);

        if (fontName == null)
            return;

        // The first declaration of a name wins in the metadata map; a later duplicate still adds
        // another profile below.
        if (!owner.getMetadata().containsKey(fontName)) {
            MapUtil.add(owner.getMetadata(), fontName, family);
        }

        // The profile is keyed by the first family when there is one, otherwise by the name: name
        // F1 with family Arial gives a profile for Arial.
        String key = StringUtils3.isNotEmpty(family) ? family : fontName;
        Profile profile = new Profile(key);

        if (StringUtils3.isNotEmpty(generic)) {
            profile.setScale(StyleValueMapper.verticalPositionCode(generic));
        }

        if (StringUtils3.isNotEmpty(pitch)) {
            profile.setWeight(StyleValueMapper.pitchFromName(pitch));
        }

        if ("x-symbol".equals(encoding)) {
            profile.setNumericValue(2);
        }

        if (StringUtils3.isNotEmpty(panose)) {
            // Panose holds space-separated decimal numbers, each parsed with Byte.parseByte into
            // this 10-byte array in order; with fewer tokens the remaining bytes stay zero.
            byte[] bytes = new byte[10];
            int index = 0;
            for (String token : StringUtils2.splitChar(panose, ' ')) {
                bytes[(index++)] = Byte.parseByte(token);
            }

            profile.setBytes(bytes);
        }

        // The font goes into the document's font table.
        owner.getDocument().getStyles().addFont(profile);
    }
}
