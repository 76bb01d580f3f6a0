/*
 * Reads a document's numbering part into the list collection of the styles being built. read walks
 * the part's top-level children and hands each to readPictureBullet, readAbstractNum or readNum.
 * The abstractNumId-to-definition map lives only for one read call and links definitions to lists,
 * so a w:num can only use an abstractNum that comes before it in the part. readLevel fills one
 * ParagraphFormat, either a definition's level or a level override's level, and passes its pPr and
 * rPr children to the shared property readers.
 */
package app.layout2;

import app.core.MapUtils;
import app.core.StringIndexMap2;
import java.util.HashMap;

/**
 * Reads the numbering part of a DOCX document (w:numbering): picture bullets, the abstract list
 * definitions with their levels, and the lists (w:num) that refer to them with level overrides.
 * The DOCX twin of ListReader2, which reads the same structures from a WordML document; the level
 * paragraph and run properties go through the shared paragraph and run property readers. Styles
 * are read before numbering, so style ids resolve at once.
 */
final class FieldRunFactory {
    /**
     * The switch cases select names by their position in this table: 13 is "lvl", 29 is
     * "abstractNumId", 31 is "startOverride".
     */
    private static final StringIndexMap2 names = new StringIndexMap2("numPicBullet", "abstractNum", "num",
            "pict", "drawing", "nsid", "multiLevelType", "tmpl", "name", "styleLink", "numStyleLink",
            "numIdMacAtCleanup", "numbering", "lvl", "tplc", "tentative", "start", "numFmt", "lvlRestart",
            "pStyle", "isLgl", "suff", "lvlText", "lvlPicBulletId", "legacy", "lvlJc", "pPr", "rPr",
            "val", "abstractNumId", "lvlOverride", "startOverride", "legacySpace", "legacyIndent", "null");

    /**
     * Reads a level's w:pPr into the format's spacing and tab stops.
     */
    private final StyleStore paragraphReader;
    private final RunRegistry runReader;
    /**
     * May be null; then every picture bullet child is reported as an import error and no bullet is
     * added.
     */
    private final ContentParser pictureReader;

    FieldRunFactory(StyleStore paragraphReader, RunRegistry runReader, VmlShapeParser pictureReader) {
        this.paragraphReader = paragraphReader;
        this.runReader = runReader;
        this.pictureReader = pictureReader;
    }

    /** Reads the numbering part of the document being built, when it has one. */
    final void read(AbstractBodyBuilder builder) {
        // A null context means the document has no numbering part, so nothing is pushed and
        // popContext below must not run.
        SourceNode reader = builder.createContext(builder.getFieldHelper().getNumberingName());
        if (reader == null) {
            return;
        }
        // abstractNumId -> the definition read for it.
        HashMap<Integer, StyleNode3> definitions = new HashMap<Integer, StyleNode3>();
        // Each pass moves to the next child of w:numbering; an unknown child is reported and
        // reading goes on with the one after it.
        while (reader.nextIsElement("numbering")) {
            switch (names.indexOf(reader.getElementId())) {
                case 0:
                    readPictureBullet(builder, reader);
                    break;
                case 1:
                    readAbstractNum(builder, reader, definitions);
                    break;
                case 2:
                    readNum(builder, reader, definitions);
                    break;
                default:
                    reader.reportImportError();
                    break;
            }
        }
        // Closes the context opened by createContext above.
        builder.popContext();
    }

    /**
     * A picture bullet: its numPicBulletId must be the next id of the list collection, as the
     * level's lvlPicBulletId refers to it by position.
     */
    private void readPictureBullet(AbstractBodyBuilder builder, ElementReader reader) {
        ListCollection lists = builder.getStyles().getLists();
        // A missing id counts as 0, which passes only while no bullet has been added. Example: ids
        // 0 then 1 pass; ids 0 then 2 throw at the second, since the count is then 1.
        if (reader.readIntAttrOr("numPicBulletId", 0) != lists.getPictureBulletCount()) {
            throw new IllegalStateException("Picture bullet ids out of sequence are not yet supported.");
        }
        while (reader.nextIsElement("numPicBullet")) {
            // Only w:pict children are parsed; w:drawing and any other child are reported and
            // skipped.
            if (names.indexOf(reader.getElementId()) != 3 || this.pictureReader == null) {
                reader.reportImportError();
                continue;
            }
            for (ShapeBase shape : this.pictureReader.parse(builder)) {
                lists.addPictureBullet((ChartPart) shape);
            }
        }
    }

    private void readAbstractNum(AbstractBodyBuilder builder, ElementReader reader,
                                 HashMap<Integer, StyleNode3> definitions) {
        int abstractId = reader.readIntAttrOr("abstractNumId", 0);
        // The level type stays 2 when no w:multiLevelType child is given.
        int levelType = 2;
        int listId = 0;
        boolean hasListId = false;
        int templateId = 0;
        String name = null;
        String styleLink = null;
        StyleNode3 definition = null;

        while (reader.nextIsElement("abstractNum")) {
            switch (names.indexOf(reader.getElementId())) {
                case 5:
                    listId = NameBuilder.lastEightHexToInt(reader.getAttribute("val", null));
                    // Records that w:nsid was present, so an nsid that yields 0 is told apart from
                    // a missing one at the lookup below.
                    hasListId = true;
                    break;
                case 6:
                    levelType = NumberingEnums.levelTypeCode(reader.getAttribute("val", null));
                    break;
                case 7:
                    templateId = NameBuilder.lastEightHexToInt(reader.getAttribute("val", null));
                    break;
                case 8:
                    name = reader.getAttribute("val", null);
                    break;
                case 9:
                case 10:
                    styleLink = reader.getAttribute("val", null);
                    break;
                case 13: {
                    // As in WordML, the definition is made at the first level, so the list-wide
                    // children count only when they come first.
                    if (definition == null) {
                        definition = new StyleNode3(builder.getStyles(), listId, levelType, templateId);
                        definition.setLabel(name);
                    }
                    int levelIndex = reader.readIntAttrOr("ilvl", 0);
                    // A level index outside the definition's levels is reported, and finishElement
                    // skips the whole w:lvl so its children are not read as children of
                    // w:abstractNum.
                    if (levelIndex < 0 || levelIndex >= definition.getChildren().getCount()) {
                        reader.reportImportError();
                        reader.finishElement();
                    } else {
                        readLevel(builder, reader, definition.getChildren().get(levelIndex));
                    }
                    break;
                }
                default:
                    reader.reportImportError();
                    break;
            }
        }

        ListCollection lists = builder.getStyles().getLists();
        // When a definition with the same nsid is already in the collection, that one is used
        // instead. The definition just read, with its levels and style link, is then dropped.
        StyleNode3 found = hasListId ? lists.findFormat(listId) : null;
        if (found != null) {
            definitions.put(abstractId, found);
            return;
        }
        // An abstractNum without any w:lvl still gets a definition, built from the list-wide
        // values read so far.
        if (definition == null) {
            definition = new StyleNode3(builder.getStyles(), listId, levelType, templateId);
            definition.setLabel(name);
        }
        if (!hasListId) {
            // Without an nsid, the definition takes the collection's next list id as its position,
            // so that lists can refer to it.
            definition.setPosition(lists.nextListId());
        }
        if (styleLink != null) {
            definition.setKind(builder.computeIndex(styleLink, 12));
        }
        lists.addFormat(definition);
        // A later abstractNum with the same abstractNumId replaces the map entry, so lists after
        // it use the later definition.
        definitions.put(abstractId, definition);
    }

    /** A list (w:num): the definition it uses and its level overrides. */
    private void readNum(AbstractBodyBuilder builder, ElementReader reader,
                         HashMap<Integer, StyleNode3> definitions) {
        int numId = reader.readIntAttrOr("numId", 0);
        Element element = new Element(builder.getStyles(), numId);
        while (reader.nextIsElement("num")) {
            switch (names.indexOf(reader.getElementId())) {
                case 29: {
                    // The w:abstractNumId value looks up the map. An id whose abstractNum has not
                    // been read yet, or is unknown, finds nothing and leaves the list's rank
                    // unset.
                    StyleNode3 definition = MapUtils.mapGetOrNull(definitions, reader.readIntAttr());
                    if (definition != null) {
                        element.setRank(definition.getPosition());
                    }
                    break;
                }
                case 30: {
                    ListFormat2 levelOverride = new ListFormat2(builder.getStyles(), reader.readIntAttrOr("ilvl", 0));
                    // Both flags start false and are set only by the children seen: hasBold when
                    // w:startOverride is present, hasNumberingOverride when a w:lvl is present.
                    levelOverride.hasBold = false;
                    levelOverride.hasNumberingOverride = false;
                    while (reader.nextIsElement("lvlOverride")) {
                        switch (names.indexOf(reader.getElementId())) {
                            case 13:
                                levelOverride.hasNumberingOverride = true;
                                readLevel(builder, reader, levelOverride.getListLevel());
                                break;
                            case 31:
                                levelOverride.hasBold = true;
                                levelOverride.startValue = reader.readIntAttr();
                                break;
                            default:
                                reader.reportImportError();
                                break;
                        }
                    }
                    // The override is added even when it has no recognised child, with both flags
                    // still false.
                    element.getItemSet().add(levelOverride);
                    break;
                }
                default:
                    reader.reportImportError();
                    break;
            }
        }
        // The list is added only after all its children have been read, so it carries its rank and
        // every override.
        builder.getStyles().getLists().addList(element);
    }

    /** One level (w:lvl) of a definition or of a level override. */
    private void readLevel(AbstractBodyBuilder builder, ElementReader reader, ParagraphFormat format) {
        boolean tentative = false;
        // Of the level's attributes, only w:tentative is used. The others, such as ilvl, were
        // already read by the caller and are passed over here.
        while (reader.moveToNextAttribute()) {
            if (names.indexOf(reader.getElementId()) == 15) {
                tentative = reader.readOnOff();
            }
        }
        format.dirty = tentative;
        // Resets the start value to 0, so a level without w:start does not keep an earlier value.
        format.setLineSpacing(0);

        while (reader.nextIsElement("lvl")) {
            switch (names.indexOf(reader.getElementId())) {
                case 16:
                    format.setLineSpacingSafe(reader.readIntAttr());
                    break;
                case 17:
                    format.setKind(AttributeValues.parseNumberFormat(reader.getAttribute("val", null)));
                    break;
                case 18:
                    // Stored one lower than written, as ListReader2 does.
                    format.setListLevelSafe(reader.readIntAttr() - 1);
                    break;
                case 19:
                    format.setStyleIndex(builder.computeIndex(reader.getAttribute("val", null), 12287));
                    break;
                case 20:
                    format.setKeepTogether(reader.readBoolAttr());
                    break;
                case 21:
                    format.setLeftIndent(NumberingEnums.suffixCode(reader.getAttribute("val", null)));
                    break;
                case 22:
                    readLevelText(reader, format);
                    break;
                case 23:
                    format.setListId(reader.readIntAttr());
                    break;
                case 24:
                    // w:legacy carries its settings as attributes: the on/off flag, the space and
                    // the indent. Any other attribute is reported with an error code and skipped.
                    while (reader.moveToNextAttribute()) {
                        switch (names.indexOf(reader.getElementId())) {
                            case 24:
                                format.setLegacy(reader.readOnOff());
                                break;
                            case 32:
                                format.setFirstLine(reader.readIntValue());
                                break;
                            case 33:
                                format.setRightIndent(reader.readIntValue());
                                break;
                            default:
                                reader.reportError(65536, 13, reader.getElementId());
                                break;
                        }
                    }
                    break;
                case 25:
                    format.setOutlineLevel(NumberingEnums.alignmentCode(reader.getAttribute("val", null)));
                    break;
                case 26:
                    // The level's paragraph properties go through the shared paragraph reader, so
                    // they are read the same way as in a style.
                    this.paragraphReader.readStyleProps(builder, format.getSpacing(), format.getTabStops());
                    break;
                case 27:
                    this.runReader.readRunProperties(builder, format.getTabStops());
                    break;
                default:
                    reader.reportImportError();
                    break;
            }
        }
    }

    /** w:lvlText: %1..%9 become the level placeholder characters 0..8; w:null gives empty text. */
    private static void readLevelText(ElementReader reader, ParagraphFormat format) {
        while (reader.moveToNextAttribute()) {
            String levelText;
            switch (names.indexOf(reader.getElementId())) {
                case 28:
                    levelText = reader.getText();
                    // Replaces each placeholder with the character whose code is its number minus
                    // one. Example: "%2)" becomes the character with code 1 followed by ")".
                    for (int i = 0; i < 10; i++) {
                        levelText = levelText.replace("%" + (i + 1), Character.toString((char) i));
                    }
                    break;
                case 34:
                    // w:null that is off leaves the level text as it is; continue skips
                    // setNameIfValid.
                    if (!reader.readOnOff()) {
                        continue;
                    }
                    levelText = "";
                    break;
                default:
                    reader.reportError(65536, 13, reader.getElementId());
                    // An unknown attribute is reported and does not change the level text.
                    continue;
            }
            // Runs once for each accepted attribute, so when both w:val and an on w:null are
            // present, the one read last sets the text.
            format.setNameIfValid(levelText);
        }
    }
}
