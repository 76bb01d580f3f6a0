/*
 * Writes the RTF character-formatting control words for one text run. writeRun adds a theme font
 * to the document's font table when needed and builds a SectionState from the run. It then lets
 * FontAttributeWriter and Complex process that state, writes the font word, and walks the run's
 * attributes, emitting control words per attribute key. writeRunWithMoves first writes a run whose
 * formatting carries a tracked change without that change, then adds the change header and an
 * \*\oldcprops group. The current run's state lives in fields that each writeRun call replaces.
 */
package app.layout2;

import app.core.Base64Codec3;
import app.core.Color2;
import app.core.Lists;
import app.core.StringUtils3;
import java.util.ArrayList;
import java.util.Iterator;

final class RtfRunWriter {
    /**
     * Formatting of the run being written. It is replaced by every writeRun call, including the
     * nested one for former properties.
     */
    private SectionState runTypeCode;
    /**
     * Gates the \cs character style word in writeRunAttributes.
     */
    private boolean writeBookmark;

    private ConversionContext writeContent;

    private RtfWriter2 writer;

    private FontAttributeWriter readContext;

    private Complex complex;

    /**
     * Theme fonts this writer has added to the style font table, so registerFont skips them on
     * later runs.
     */
    private ArrayList<FontRef> writtenBookmarks = new ArrayList<>();


    RtfRunWriter(ConversionContext content) {
        writeContent = content;
        writer = content.getFontMapper();
        readContext = new FontAttributeWriter(content);
        complex = new Complex(content);
        writtenBookmarks.clear();
    }

    /**
     * Maps the low byte of the theme colour map's sizeY to the value stored on a new font profile:
     * 4 gives 134, 17 gives 128, 18 gives 129 and anything else 0. For example, sizeY 0x112 has
     * low byte 0x12, which is 18, and yields 129.
     */
    private static int typeCodeOf(Theme theme) {
        int kind = (theme.getColorMap().sizeY & 255);
        switch (kind) {
            case 4:
                return 134;
            case 17:
                return 128;
            case 18:
                return 129;
            default:
                return 0;
        }
    }


    /**
     * Only theme fonts are resolved. The resolved name is added as a new Profile only when it is
     * non-empty and the style font table has no font by that name. The FontRef is remembered only
     * after such an add, so a theme font whose name already existed is resolved again on each run.
     */
    private void registerFont(FontRef code) {
        FontRef fontRef = code;
        if (fontRef.isThemeFont() && !writtenBookmarks.contains(fontRef)) {
            Theme theme = writeContent.getDocumentModel().getPropertyStore();
            String name = FontRef.resolveFont(fontRef, theme);
            if (StringUtils3.isNotEmpty(name) && writeContent.getDocumentModel().getStyles().findFont(name) == null) {
                Profile profile = new Profile(name);
                profile.setNumericValue(typeCodeOf(theme));
                writeContent.getDocumentModel().getStyles().addFont(profile);
                Lists.addAndGetIndex(writtenBookmarks, fontRef);
            }
        }
    }


    /**
     * A null revision writes nothing. Index 0 writes the insertion words and index 1 the deletion
     * words, each with the author's index from the shading handler and the packed date. Other
     * indices write nothing.
     */
    private void writeRevision(CloneableNode revision) {
        if (revision != null) {
            switch (revision.getIndex()) {
                case 0:
                    writer.writeIfNotEmpty("\\revised");
                    writer.writeControlWord("\\revauth", writeContent.getShadingHandler().getAuthorIndex(revision.getName()));
                    writer.writeControlWord("\\revdttm", RtfControlWords.packDate(revision.getValue()));
                    break;
                case 1:
                    writer.writeIfNotEmpty("\\deleted");
                    writer.writeControlWord("\\revauthdel", writeContent.getShadingHandler().getAuthorIndex(revision.getName()));
                    writer.writeControlWord("\\revdttmdel", RtfControlWords.packDate(revision.getValue()));
                    break;
                default:
            }
        }
    }


    /**
     * Each attribute key selects the words it writes. break and continue both move on to the next
     * attribute, because the switch is the last statement in the loop. A key without a case throws
     * IllegalStateException, so a new attribute key needs a case here before runs carrying it can
     * be written.
     */
    private void writeRunAttributes() {
        Iterator it = runTypeCode.getAttributes().iterator();
        while (it.hasNext()) {
            IndexedPayload attributeArg = (IndexedPayload) it.next();
            Object attr = attributeArg.getPayload();
            switch (attributeArg.getIndex()) {
                case 10:
                    writer.writeIfNotEmpty("\\spv");
                    continue;
                case 12:
                case 14:
                    writeRevision((CloneableNode) attr);
                    continue;
                case 13:
                case 15:
                    writeMoveRevision((IndexedStyle) attr);
                    continue;
                case 20:
                    // The highlight colour is snapped to a palette entry and back before its index
                    // in the colour table is looked up.
                    writer.writeControlWord("\\highlight", writeContent.getColorIndex(PaletteColors.paletteToColor(PaletteColors.toPaletteIndex((Color2) attr))));
                    break;
                case 30:
                    writer.writeControlWord("\\charrsid", ((Integer) attr).intValue());
                    continue;
                case 40:
                    writer.writeControlWord("\\insrsid", ((Integer) attr).intValue());
                    continue;
                case 45:
                    // \lbr is written only when the value is not 0.
                    writer.writeControlIfNotEqual("\\lbr", Base64Codec3.toIntValue(attr), 0);
                    continue;
                case 50:
                    // The character style index is written only when the caller asked for it
                    // through writeBookmark.
                    if (writeBookmark) {
                        writer.writeControlWord("\\cs", ((Integer) attr).intValue());
                        break;
                    }
                    break;
                case 80:
                    writer.writeToggleControl("\\strike", ((BoolExpr) attr).toBoolean());
                    continue;
                case 90:
                    writer.writeToggleControl("\\outl", ((BoolExpr) attr).toBoolean());
                    continue;
                case 100:
                    writer.writeToggleControl("\\shad", ((BoolExpr) attr).toBoolean());
                    continue;
                case 110:
                    writer.writeToggleControl("\\scaps", ((BoolExpr) attr).toBoolean());
                    continue;
                case 120:
                    writer.writeToggleControl("\\caps", ((BoolExpr) attr).toBoolean());
                    continue;
                case 130:
                    writer.writeToggleControl("\\v", ((BoolExpr) attr).toBoolean());
                    continue;
                case 132:
                    writer.writeControlIf("\\webhidden", ((BoolExpr) attr).toBoolean());
                    continue;
                case 140:
                    writer.writeIfNotEmpty(RtfFormat.toAlignName(((Integer) attr).intValue()));
                    break;
                case 150:
                    int value = ((Integer) attr).intValue();
                    // \expnd gets the value converted to font units and \expndtw gets the raw
                    // value, so both words are written.
                    writer.writeControlWord("\\expnd", (int) RtfControlWords.toFontUnits(value));
                    writer.writeControlWord("\\expndtw", value);
                    continue;
                case 160:
                    writer.writeControlWord("\\cf", writeContent.getColorIndex((Color2) attr));
                    continue;
                case 170:
                    writer.writeToggleControl("\\embo", ((BoolExpr) attr).toBoolean());
                    continue;
                case 180:
                    writer.writeToggleControl("\\impr", ((BoolExpr) attr).toBoolean());
                    continue;
                case 200:
                    int pos = ((Integer) attr).intValue();
                    if (pos > 0) {
                        writer.writeControlWord("\\up", pos);
                        break;
                    } else if (pos < 0) {
                        writer.writeControlWord("\\dn", -pos);
                        continue;
                    } else {
                        continue;
                    }
                case 210:
                    writeVerticalAlign(((Integer) attr).intValue());
                    continue;
                case 220:
                    writer.writeControlWord("\\kerning", ((Integer) attr).intValue());
                    break;
                case 290:
                    writer.writeControlWord("\\charscalex", ((Integer) attr).intValue());
                    break;
                case 300:
                    writer.writeBoolControl("\\striked", ((BoolExpr) attr).toBoolean());
                    continue;
                case 310:
                    writer.writeControlWord("\\animtext", Base64Codec3.toIntValue(attr));
                    break;
                case 330:
                    BoolExpr snapToGrid = (BoolExpr) attr;
                    // Only a false value writes \cgrid; true writes nothing.
                    if (!snapToGrid.toBoolean()) {
                        writer.writeToggleControl("\\cgrid", snapToGrid.toBoolean());
                        break;
                    } else {
                        continue;
                    }
                case 360:
                    writer.writeIfNotEmpty("\\chbrdr");
                    BorderWriter.writeIfPresent(writeContent, (LineFormat) attr);
                    continue;
                case 370:
                    BorderDescriptor shading = (BorderDescriptor) attr;
                    RtfShadingWriter.write(writeContent, shading, "\\chshdng", "\\chcbpat", "\\chcfpat", RtfFormat.toBorderName(shading.getTexture()));
                    continue;
                case 440:
                    writer.writeControlIf("\\noproof", ((BoolExpr) attr).toBoolean());
                    continue;
                case 450:
                    writer.writeControlWord("\\ulc", writeContent.getColorIndex((Color2) attr));
                    break;
                case 770:
                    writer.writeIfNotEmpty(RtfFormat.toUnderlineName(((Integer) attr).intValue()));
                    break;
                case 780:
                    writer.writeIfNotEmpty(RtfFormat.toCellName((CellFormat) attr));
                    continue;
                case 880:
                    // When the context is hidden, -1 is written in place of the pair's first
                    // value. A resulting 0 writes nothing.
                    writer.writeControlIfNotEqual("\\fittext", writeContent.isHidden() ? -1 : ((IntPair4) attr).getFirst(), 0);
                    continue;
                default:
                    throw new IllegalStateException("Unexpected attribute is encountered.");
            }
        }
    }


    /**
     * Writes \af for the complex-script font, or \f otherwise, with the font's code from the
     * context. A null font writes nothing.
     */
    static void writeFontRef(ConversionContext context, boolean useComplex, FontRef font) {
        if (font != null) {
            RtfWriter2 rw = context.getFontMapper();
            rw.writeControlWord(useComplex ? "\\af" : "\\f", context.getFontCode(font));
        }
    }


    /**
     * Style index 0 writes deletion words plus \mvf, and index 1 writes insertion words plus \mvt.
     * Both write the same author index and date into the move words and the revision words. Other
     * indices write nothing.
     */
    private void writeMoveRevision(IndexedStyle attr) {
        if (attr != null) {
            int authorIndex = writeContent.getShadingHandler().getAuthorIndex(attr.getName());
            int date = RtfControlWords.packDate(attr.getValue());
            switch (attr.getStyleIndex()) {
                case 0:
                    writer.writeIfNotEmpty("\\deleted");
                    writer.writeControlWord("\\mvauth", authorIndex);
                    writer.writeControlWord("\\mvdate", date);
                    writer.writeIfNotEmpty("\\mvf");
                    writer.writeControlWord("\\revauthdel", authorIndex);
                    writer.writeControlWord("\\revdttmdel", date);
                    break;
                case 1:
                    writer.writeIfNotEmpty("\\revised");
                    writer.writeControlWord("\\revauth", authorIndex);
                    writer.writeControlWord("\\revdttm", date);
                    writer.writeControlWord("\\mvauth", authorIndex);
                    writer.writeControlWord("\\mvdate", date);
                    writer.writeIfNotEmpty("\\mvt");
                    break;
                default:
            }
        }
    }


    /**
     * 1 writes \super and 2 writes \sub; other values write nothing.
     */
    private void writeVerticalAlign(int alignArg) {
        switch (alignArg) {
            case 1:
                writer.writeIfNotEmpty("\\super");
                break;
            case 2:
                writer.writeIfNotEmpty("\\sub");
                break;
            default:
        }
    }


    /**
     * Looks up the font at the index chosen by Complex. When one exists, it is written as a plain
     * \f word and the context's code page is updated from it.
     */
    private void writeCharStyle(int charStyleArg) {
        FontRef font = runTypeCode.getFontAt(charStyleArg);
        if (font != null) {
            writeFontRef(writeContent, false, font);
            writeContent.updateCodePage(font);
        }
    }

    /**
     * \crauth and \crdate of the run's formatting change come before the \*\oldcprops group,
     * which holds the former properties. The nested writeRun replaces this writer's current run
     * state.
     */
    private void writeCrossParagraphProps(RunSource props) {
        // The revision info supplies the author, the date and the former properties written below.
        RevisionAuthor info = props.getRevisionInfo();
        writer.writeControlWord("\\crauth", writeContent.getShadingHandler().getAuthorIndex(info.getName()));
        writer.writeControlWord("\\crdate", RtfControlWords.packDate(info.getValue()));
        writer.openGroup();
        writer.openNamedGroup("\\*\\oldcprops");
        // The former properties are written with the bookmark flag on, so their \cs word is
        // included.
        writeRun((RunSource) info.getRevisionProperties(), true);
        writer.closeGroup();
    }

    /**
     * runTypeCode and writeBookmark must be set before writeCharStyle and writeRunAttributes,
     * which both read them. With compact output, the complex state is reset; otherwise it is
     * rebuilt from this run.
     */
    final void writeRun(RunSource props, boolean writeBookmarkProp) {
        // Registering first puts a theme font in the style font table before writeCharStyle asks
        // the context for its code.
        registerFont(props.getFontRef());
        writeContent.getDocumentModel().getPropertyStore();
        runTypeCode = new SectionState(props);
        writeBookmark = writeBookmarkProp;
        // With a compact style sheet, Complex is reset rather than fed this run, so the font index
        // comes from its reset state.
        if (writeContent.getStyleSheet().isCompact()) {
            readContext.write(runTypeCode, true);
            complex.reset();
        } else {
            readContext.write(runTypeCode, false);
            complex.apply(runTypeCode);
        }
        // The font word is written before all attribute words.
        writeCharStyle(complex.currentIndex());
        writeRunAttributes();
    }

    /**
     * A run whose formatting holds a tracked change (key 10010) is written with its current
     * properties (a copy with the change taken off) and then with its former properties inside
     * the \oldcprops group. Other runs take the plain path; both pass true for the bookmark flag.
     */
    final void writeRunWithMoves(RunSource props) {
        if (props.hasLinkedStyle()) {
            // Working on a copy leaves props intact, because writeCrossParagraphProps still needs
            // the revision info it carries.
            RunSource current = props.copy();
            current.removeValue(10010);
            writeRun(current, true);
            writeCrossParagraphProps(props);
            return;
        }
        writeRun(props, true);
    }
}
