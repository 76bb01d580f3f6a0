/*
 * Reads a list-numbering part through the parser's ElementReader (getFonts). readLists dispatches
 * each child of lists to readPictureBullets, readListDefinition or readListOverride, and readLevel
 * fills one ParagraphFormat per level. Definitions go into the parser's list table under their
 * listDefId, which overrides then look up through ilst, so a definition must be read before an
 * override that names it. Style names from styleLink and pStyle are not resolved while reading;
 * they are parked in the parser's two string maps, and applyDeferredText turns them into indexes
 * afterwards.
 */
package app.layout2;

import app.core.MapUtils;
import app.core.StringIndexMap2;
import java.util.Iterator;
import java.util.Map.Entry;

final class ListReader2 {
    /**
     * Switch cases use each keyword's position in this list, e.g. 4 is listDefId, 11 is lvl, 26 is
     * val and 30 is ilst, so a change in order must be matched in every switch.
     */
    private static final StringIndexMap2 keywordTable = new StringIndexMap2("listPicBullet", "listDef", "list", "pict", "listDefId", "lsid", "plt", "tmpl", "name", "styleLink", "listStyleLink", "lvl", "tplc", "tentative", "start", "nfc", "lvlRestart", "pStyle", "isLgl", "suff", "lvlText", "lvlPicBulletId", "legacy", "lvlJc", "pPr", "rPr", "val", "null", "legacySpace", "legacyIndent", "ilst", "lvlOverride", "startOverride");
    private NodeVisitor3 context;
    private AnnotationHandler2 reader;
    private ContentParser pictureBulletSource;

    ListReader2(NodeVisitor3 context, AnnotationHandler2 reader, ContentParser pictureBulletSource) {
        this.context = context;
        this.reader = reader;
        this.pictureBulletSource = pictureBulletSource;
    }

    static void applyDeferredText(WordDocumentParser parser) {
        // Only resolves entries already parked, so it belongs after readLists; styleLink names
        // become a kind via computeIndex with 12, pStyle names a style index via computeIndex with
        // 12287.
        Iterator iterator = parser.getStringsByRef().entrySet().iterator();

        while(iterator.hasNext()) {
            Entry entry = (Entry)iterator.next();
            String value = (String)entry.getValue();
            int kind = parser.computeIndex(value, 12);
            ((StyleNode3)entry.getKey()).setKind(kind);
        }

        iterator = parser.getStringsByKey().entrySet().iterator();

        while(iterator.hasNext()) {
            Entry entry = (Entry)iterator.next();
            String str = (String)entry.getValue();
            int val = parser.computeIndex(str, 12287);
            ((ParagraphFormat)entry.getKey()).setStyleIndex(val);
        }

    }

    private void readListOverride(WordDocumentParser parser) {
        ElementReader elementReader = parser.getFonts();
        // The override id comes from the ilfo attribute, 0 when it is absent.
        int overrideId = elementReader.readIntAttrOr("ilfo", 0);
        Element element = new Element(parser.getStyles(), overrideId);

        while(elementReader.nextIsElement("list")) {
            switch(keywordTable.indexOf(elementReader.getElementId())) {
                case 30:
                    int listKey = elementReader.readIntAttr();
                    // The definition must already be in the list table; when it is not, the rank
                    // is left as the Element constructor set it.
                    StyleNode3 definition = MapUtils.mapGetOrNull(parser.getListTable(), listKey);
                    if (definition != null) {
                        element.setRank(definition.getPosition());
                    }
                    break;
                case 31:
                    int levelIndex = elementReader.readIntAttrOr("ilvl", 0);
                    ListFormat2 levelOverride = new ListFormat2(parser.getStyles(), levelIndex);
                    // Both flags start false and are set only by the child elements read below, so
                    // an empty lvlOverride still adds an entry with both flags false.
                    levelOverride.hasBold = false;
                    levelOverride.hasNumberingOverride = false;

                    while(elementReader.nextIsElement("lvlOverride")) {
                        int childId = keywordTable.indexOf(elementReader.getElementId());
                        // Child 11 is a full lvl read into the override's own level and 32 is
                        // startOverride; each sets its flag so the stored override records which
                        // parts were present.
                        switch(childId) {
                            case 11:
                                levelOverride.hasNumberingOverride = true;
                                this.readLevel(levelOverride.getListLevel(), parser);
                                break;
                            case 32:
                                levelOverride.hasBold = true;
                                levelOverride.startValue = elementReader.readIntAttr();
                                break;
                            default:
                                elementReader.reportImportError();
                        }
                    }

                    element.getItemSet().add(levelOverride);
                    break;
                default:
                    elementReader.reportImportError();
            }
        }

        parser.getStyles().getLists().addList(element);
    }

    private void readListDefinition(WordDocumentParser parser) {
        ElementReader elementReader = parser.getFonts();
        int listKey = 0;

        // Only the listDefId attribute is read; if it repeats the last value wins, and without it
        // the key stays 0.
        while(elementReader.moveToNextAttribute()) {
            if (keywordTable.indexOf(elementReader.getElementId()) != 4) {
                continue;
            }
            listKey = elementReader.readIntValue();
        }

        // Defaults used when the matching child is absent: level type 2, list id 0 and template 0.
        int levelType = 2;
        StyleNode3 definition = null;
        String name = null;
        String styleLink = null;
        int listId = 0;
        int templateId = 0;
        boolean hasListId = false;
        int levelCount = 0;

        while(elementReader.nextIsElement("listDef")) {
            switch(keywordTable.indexOf(elementReader.getElementId())) {
                case 5:
                    // lsid and tmpl values pass through NameBuilder.lastEightHexToInt; hasListId
                    // records that an lsid was seen.
                    listId = NameBuilder.lastEightHexToInt(elementReader.getAttribute("val", null));
                    hasListId = true;
                    break;
                case 6:
                    levelType = NumberingEnums.levelTypeCode(elementReader.getAttribute("val", null));
                    break;
                case 7:
                    templateId = NameBuilder.lastEightHexToInt(elementReader.getAttribute("val", null));
                    break;
                case 8:
                    name = elementReader.getAttribute("val", null);
                    break;
                case 9:
                case 10:
                    styleLink = elementReader.getAttribute("val", null);
                    break;
                case 11:
                    // The definition is built at the first lvl, so only lsid, plt, tmpl and name
                    // values that come before it reach the constructor; a later lsid still changes
                    // the findFormat lookup below.
                    if (definition == null) {
                        definition = new StyleNode3(parser.getStyles(), listId, levelType, templateId);
                        definition.setLabel(name);
                    }

                    int levelIndex = elementReader.readIntAttrOr("ilvl", 0);
                    // A further level with ilvl -1 resets the first level and its content is skipped.
                    if (levelIndex == -1 && levelCount > 0) {
                        definition.getChildren().get(0).setKind(255);
                        definition.getChildren().get(0).setListLevelSafe(-1);
                        definition.getChildren().get(0).setName("");
                        definition.getChildren().get(0).getSpacing().clear();
                        parser.getFonts().reportImportError();
                    } else {
                        // A first lvl with ilvl -1 is read as level 0.
                        if (levelIndex == -1) {
                            levelIndex = 0;
                        }

                        this.readLevel(definition.getChildren().get(levelIndex), parser);
                    }

                    // Counts every lvl, including the reset ones, so only a -1 level that comes
                    // first is read as level 0.
                    levelCount++;
                    break;
                default:
                    elementReader.reportImportError();
            }
        }

        // When a format with this list id is already stored, the key is mapped to it and the
        // definition just built is not added.
        final StyleNode3 found = parser.getStyles().getLists().findFormat(listId);
        if (found != null) {
            parser.getListTable().put(listKey, found);
        } else {
            // A listDef without lvl children still gets a definition built from the defaults, so
            // its key maps to something.
            if (definition == null) {
                definition = new StyleNode3(parser.getStyles(), listId, levelType, templateId);
                definition.setLabel(name);
            }

            if (!hasListId) {
                // Without lsid the definition takes the next list id from the list store as its
                // position, which readListOverride later uses as the rank.
                definition.setPosition(parser.getStyles().getLists().nextListId());
            }

            if (styleLink != null) {
                // styleLink is resolved later in applyDeferredText.
                parser.getStringsByRef().put(definition, styleLink);
            }

            parser.getStyles().getLists().addFormat(definition);
            parser.getListTable().put(listKey, definition);
        }
    }

    private void readPictureBullets(WordDocumentParser wordDocumentParser) {
        ElementReader elementReader = wordDocumentParser.getFonts();
        // The listPicBulletId attribute, 0 when absent, must equal the number of picture bullets
        // already stored, so bullets must arrive in sequence; otherwise reading stops with
        // IllegalStateException.
        if (elementReader.readIntAttrOr("listPicBulletId", 0) != wordDocumentParser.getStyles().getLists().getPictureBulletCount()) {
            throw new IllegalStateException("Picture bullet ids out of sequence are not yet supported.");
        }
        while (elementReader.nextIsElement("listPicBullet")) {
            // Children other than pict, or any child when no picture source was given, are
            // reported and skipped.
            if (keywordTable.indexOf(elementReader.getElementId()) != 3 || this.pictureBulletSource == null) {
                elementReader.reportImportError();
                continue;
            }
            // Every shape the source returns must be a ChartPart (a picture shape), or the cast fails.
            for (ShapeBase shape : this.pictureBulletSource.parse(wordDocumentParser)) {
                wordDocumentParser.getStyles().getLists().addPictureBullet((ChartPart) shape);
            }
        }
    }

    private void readLevel(ParagraphFormat format, WordDocumentParser parser) {
        ElementReader elementReader = parser.getFonts();
        boolean tentative = false;

        // Of the level attributes, tentative is the one that ends up on the format, as
        // format.dirty.
        while(elementReader.moveToNextAttribute()) {
            switch(keywordTable.indexOf(elementReader.getElementId())) {
                case 12:
                    NameBuilder.lastEightHexToInt(elementReader.getText());
                    break;
                case 13:
                    tentative = elementReader.readOnOff();
                    break;
                default:
                    break;
            }
        }

        format.dirty = tentative;
        // Line spacing is reset to 0 first, so a level without a start child ends with 0.
        format.setLineSpacing(0);

        while(elementReader.nextIsElement("lvl")) {
            int childId = keywordTable.indexOf(elementReader.getElementId());
            switch(childId) {
                case 14:
                    int start = elementReader.readIntAttr();
                    format.setLineSpacingSafe(start);
                    break;
                case 15:
                    int kind = elementReader.readIntAttr();
                    format.setKind(kind);
                    break;
                case 16:
                    int restart = elementReader.readIntAttr();
                    // lvlRestart is stored minus one: a restart value of 1 becomes 0.
                    format.setListLevelSafe(restart - 1);
                    break;
                case 17:
                    String styleName = elementReader.getAttribute("val", null);
                    // The pStyle name is parked and turned into a style index by
                    // applyDeferredText.
                    parser.getStringsByKey().put(format, styleName);
                    break;
                case 18:
                    boolean legal = elementReader.readBoolAttr();
                    format.setKeepTogether(legal);
                    break;
                case 19:
                    String suffix = elementReader.getAttribute("val", null);
                    int suffixCode = NumberingEnums.suffixCode(suffix);
                    format.setLeftIndent(suffixCode);
                    break;
                case 20:
                    while(elementReader.moveToNextAttribute()) {
                        String levelText;
                        switch(keywordTable.indexOf(elementReader.getElementId())) {
                            // val becomes the level text after placeholder replacement; an on null
                            // attribute gives an empty text, an off one is skipped, and any other
                            // attribute is reported with error 65536, 13.
                            case 26:
                                levelText = replaceLevelPlaceholders(elementReader.getText());
                                break;
                            case 27:
                                if (!elementReader.readOnOff()) {
                                    continue;
                                }

                                levelText = "";
                                break;
                            default:
                                elementReader.reportError(65536, 13, elementReader.getElementId());
                                continue;
                        }

                        format.setNameIfValid(levelText);
                    }
                    break;
                case 21:
                    int pictureBulletId = elementReader.readIntAttr();
                    format.setListId(pictureBulletId);
                    break;
                case 22:
                    // legacy, legacySpace and legacyIndent attributes feed setLegacy, setFirstLine
                    // and setRightIndent; any other attribute is reported.
                    while(elementReader.moveToNextAttribute()) {
                        switch(keywordTable.indexOf(elementReader.getElementId())) {
                            case 22:
                                format.setLegacy(elementReader.readOnOff());
                                break;
                            case 28:
                                int legacySpace = elementReader.readIntValue();
                                format.setFirstLine(legacySpace);
                                break;
                            case 29:
                                int legacyIndent = elementReader.readIntValue();
                                format.setRightIndent(legacyIndent);
                                break;
                            default:
                                elementReader.reportError(65536, 13, elementReader.getElementId());
                        }
                    }
                    break;
                case 23:
                    String alignment = elementReader.getAttribute("val", null);
                    int alignmentCode = NumberingEnums.alignmentCode(alignment);
                    format.setOutlineLevel(alignmentCode);
                    break;
                case 24:
                    // pPr is applied to the level's spacing together with its tab stops; rPr below
                    // goes to the context visitor with the same tab stops.
                    DocumentProperties spacing = format.getSpacing();
                    this.reader.applyText(parser, spacing, format.getTabStops());
                    break;
                case 25:
                    RunSource tabStops = format.getTabStops();
                    this.context.visitLeaf(parser, tabStops);
                    break;
                default:
                    elementReader.reportImportError();
            }
        }

    }

    // Replaces the level placeholders %1..%10 with the characters 0..9.
    private static String replaceLevelPlaceholders(String value) {
        // Each placeholder becomes the character whose code is i, not a digit: "%2." turns into
        // code 1 followed by a dot.
        for (int i = 0; i < 10; i++) {
            value = value.replace("%" + (i + 1), Character.toString((char) i));
        }
        return value;
    }

    final void readLists(WordDocumentParser wordDocumentParser) {
        ElementReader elementReader = wordDocumentParser.getFonts();
        // When the parser reports a system break, the whole lists element is skipped without
        // reading any list.
        if (wordDocumentParser.hasSystemBreak()) {
            elementReader.finishElement();
            return;
        }
        while (elementReader.nextIsElement("lists")) {
            // listPicBullet, listDef and list are the only children read; anything else is
            // reported.
            switch (keywordTable.indexOf(elementReader.getElementId())) {
                case 0:
                    readPictureBullets(wordDocumentParser);
                    break;
                case 1:
                    readListDefinition(wordDocumentParser);
                    break;
                case 2:
                    readListOverride(wordDocumentParser);
                    break;
                default:
                    elementReader.reportImportError();
                    break;
            }
        }
    }
}
