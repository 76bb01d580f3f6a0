package app.layout2;

/**
 * Writes paragraph properties (DocumentProperties) as RTF control words: the writer behind
 * ConversionContext.getParagraphHandler(), the counterpart of the reader ParagraphHandler, and it
 * uses the same keys and value codes. Only the properties set directly on the set are written,
 * after the caller's \pard.
 */
final class RtfParagraphPropsWriter {
    /** Border words of the keys 1350 to 1400: top, left, bottom, right, between, bar. */
    private static final String[] BORDER_WORDS = {
        "\\brdrt", "\\brdrl", "\\brdrb", "\\brdrr", "\\brdrbtw", "\\brdrbar" };

    private final ConversionContext context;

    RtfParagraphPropsWriter(ConversionContext context) {
        this.context = context;
    }

    /**
     * Writes the properties. With writeRevision, a paragraph formatting change is written after
     * them: \prauth and \prdate, then the former properties in a \*\oldpprops group (written with
     * nested true, which starts them with their own \pard).
     */
    final void writeParagraphProps(DocumentProperties props, boolean writeRevision, boolean nested) {
        if (props == null) {
            return;
        }
        RtfWriter2 writer = context.getFontMapper();
        if (nested) {
            writer.writeControlWord("\\pard");
        }
        boolean bidi = Boolean.TRUE.equals(props.getLocal(1560));
        for (int i = 0; i < props.getCount(); i++) {
            writeProperty(writer, props, props.keyAt(i), props.valueAt(i), bidi);
        }
        writeFrame(writer, props);
        RevisionAuthor revision = props.getRevision();
        if (writeRevision && revision != null) {
            writer.writeControlWord("\\prauth", context.getShadingHandler().getAuthorIndex(revision.getName()));
            writer.writeControlWord("\\prdate", RtfControlWords.packDate(revision.getValue()));
            writer.openNamedGroup("\\*\\oldpprops");
            writeParagraphProps((DocumentProperties) revision.getRevisionProperties(), false, true);
            writer.closeGroup();
        }
    }

    private void writeProperty(RtfWriter2 writer, DocumentProperties props, int key, Object value, boolean bidi) {
        switch (key) {
            case 1000:
                writer.writeControlWord("\\s", (Integer) value);
                break;
            case 1020:
                writer.writeControlWord(alignmentWord((Integer) value));
                break;
            case 1022:
                writer.writeFlag("\\contextualspace", (Boolean) value);
                break;
            case 1030:
                writer.writeFlag("\\sbys", (Boolean) value);
                break;
            case 1040:
                writer.writeFlag("\\keep", (Boolean) value);
                break;
            case 1050:
                writer.writeFlag("\\keepn", (Boolean) value);
                break;
            case 1060:
                writer.writeFlag("\\pagebb", (Boolean) value);
                break;
            case 1070:
                writer.writeFlag("\\nocwrap", !(Boolean) value);
                break;
            case 1080:
                writer.writeFlag("\\nowwrap", !(Boolean) value);
                break;
            case 1090:
                writer.writeFlag("\\nooverflow", !(Boolean) value);
                break;
            case 1100:
                writer.writeFlag("\\toplinepunct", (Boolean) value);
                break;
            case 1110:
                writer.writeControlWord("\\ilvl", (Integer) value);
                break;
            case 1120:
                // List id 0 takes the paragraph out of its style's list; RTF has no word for it.
                if (value instanceof Integer && (Integer) value != 0) {
                    writer.writeControlWord("\\ls", (Integer) value);
                }
                break;
            case 1130:
                writer.writeFlag("\\noline", (Boolean) value);
                break;
            case 1140:
                writeTabs(writer, (TabList) value);
                break;
            case 1145:
                writer.writeFlag("\\indmirror", (Boolean) value);
                break;
            case 1150:
                // Right (end) indent; the physical \ri is the start side of a right-to-left one.
                writer.writeControlWord(bidi ? "\\li" : "\\ri", (Integer) value);
                writer.writeControlWord("\\rin", (Integer) value);
                break;
            case 1155:
                writer.writeControlWord("\\curi", (Integer) value);
                break;
            case 1160:
                writer.writeControlWord(bidi ? "\\ri" : "\\li", (Integer) value);
                writer.writeControlWord("\\lin", (Integer) value);
                break;
            case 1165:
                writer.writeControlWord("\\culi", (Integer) value);
                break;
            case 1170:
                writer.writeControlWord("\\fi", (Integer) value);
                break;
            case 1175:
                writer.writeControlWord("\\cufi", (Integer) value);
                break;
            case 1200:
                writer.writeControlWord("\\sb", (Integer) value);
                break;
            case 1205:
                writer.writeControlWord("\\lisb", (Integer) value);
                break;
            case 1210:
                writer.writeControlWord("\\sbauto", (Boolean) value ? 1 : 0);
                break;
            case 1220:
                writer.writeControlWord("\\sa", (Integer) value);
                break;
            case 1225:
                writer.writeControlWord("\\lisa", (Integer) value);
                break;
            case 1230:
                writer.writeControlWord("\\saauto", (Boolean) value ? 1 : 0);
                break;
            case 1240:
                writer.writeFlag("\\aspalpha", (Boolean) value);
                break;
            case 1250:
                writer.writeFlag("\\aspnum", (Boolean) value);
                break;
            case 1260:
                writer.writeFlag("\\nosnaplinegrid", !(Boolean) value);
                break;
            case 1270:
                writer.writeFlag("\\adjustright", (Boolean) value);
                break;
            case 1280:
                // Level 9 is body text, which RTF writes as no outline level.
                if ((Integer) value < 9) {
                    writer.writeControlWord("\\outlinelevel", (Integer) value);
                }
                break;
            case 1350:
            case 1360:
            case 1370:
            case 1380:
            case 1390:
            case 1400:
                LineFormat border = (LineFormat) value;
                if (border.isStyled()) {
                    writer.writeControlWord(BORDER_WORDS[(key - 1350) / 10]);
                    BorderWriter.write(context, border);
                }
                break;
            case 1410:
                // Stored inverted: the key suppresses hyphenation.
                writer.writeControlWord("\\hyphpar", (Boolean) value ? 0 : 1);
                break;
            case 1460:
                BorderDescriptor shading = (BorderDescriptor) value;
                RtfShadingWriter.write(context, shading, "\\shading", "\\cbpat", "\\cfpat",
                        ParagraphAttributes.shadingPatternWord(shading.getTexture()));
                break;
            case 1470:
                writer.writeControlWord((Boolean) value ? "\\widctlpar" : "\\nowidctlpar");
                break;
            case 1480:
                writeWord(writer, ParagraphAttributes.textFlowWord((Integer) value));
                break;
            case 1510:
                writeWord(writer, ParagraphAttributes.fontAlignmentWord((Integer) value));
                break;
            case 1560:
                writer.writeControlWord((Boolean) value ? "\\rtlpar" : "\\ltrpar");
                break;
            case 1580:
                writer.writeControlWord("\\pararsid", (Integer) value);
                break;
            case 1585:
                writer.writeControlWord("\\ipgp", (Integer) value);
                break;
            case 1590:
                writeWord(writer, RtfControlWords.getPositionName((Integer) value));
                break;
            case 1650:
                LineSpacing2 spacing = (LineSpacing2) value;
                // Rule 1 (exact) is a negative \sl, rule 2 (multiple) sets \slmult.
                writer.writeControlWord("\\sl", spacing.getColumn() == 1 ? -spacing.getRow() : spacing.getRow());
                writer.writeControlWord("\\slmult", spacing.getColumn() == 2 ? 1 : 0);
                break;
            default:
                // The frame keys are written by writeFrame; other keys have no paragraph word.
                break;
        }
    }

    /**
     * The frame (absolute position) words: size, position or alignment, anchors, wrapping,
     * distance from text, drop cap. Written only when the paragraph sets one of them.
     */
    private void writeFrame(RtfWriter2 writer, DocumentProperties props) {
        Object width = props.getLocal(1310);
        if (width != null) {
            writer.writeControlWord("\\absw", (Integer) width);
        }
        Object height = props.getLocal(1430);
        if (height != null) {
            IntPair5 pair = (IntPair5) height;
            // The inverse of RtfControlWords.toLineSpacing: mode 1 exact (negative), 0 at least.
            int h = pair.getMode() == 1 ? -pair.getValue() : pair.getMode() == 0 ? pair.getValue() : 0;
            writer.writeControlWord("\\absh", h);
        }
        writeWord(writer, ParagraphAttributes.frameAnchorXWord(intOr(props.getLocal(1320), -1)));
        writeWord(writer, ParagraphAttributes.frameAnchorYWord(intOr(props.getLocal(1330), -1)));
        writePosition(writer, props.getLocal(1290), props.getLocal(1292), true);
        writePosition(writer, props.getLocal(1300), props.getLocal(1302), false);
        Object wrap = props.getLocal(1340);
        if (wrap != null) {
            writeWord(writer, RtfControlWords.wrapName((Integer) wrap));
        }
        Object dx = props.getLocal(1500);
        if (dx != null) {
            writer.writeControlWord("\\dfrmtxtx", (Integer) dx);
        }
        Object dy = props.getLocal(1490);
        if (dy != null) {
            writer.writeControlWord("\\dfrmtxty", (Integer) dy);
        }
        Object locked = props.getLocal(1520);
        if (locked != null) {
            writer.writeControlWord("\\abslock", (Boolean) locked ? 1 : 0);
        }
        Object noOverlap = props.getLocal(1660);
        if (noOverlap != null) {
            writer.writeControlWord("\\absnoovrlp", (Boolean) noOverlap ? 1 : 0);
        }
        Object dropCap = props.getLocal(1440);
        if (dropCap != null) {
            writer.writeControlWord("\\dropcapt", (Integer) dropCap);
        }
        Object dropLines = props.getLocal(1450);
        if (dropLines != null) {
            writer.writeControlWord("\\dropcapli", (Integer) dropLines);
        }
    }

    /**
     * An alignment code (1290/1300) writes its word; without one, the offset (1292/1302) is
     * written, a negative one with \posnegx or \posnegy.
     */
    private static void writePosition(RtfWriter2 writer, Object alignment, Object offset, boolean horizontal) {
        String word = null;
        if (alignment != null) {
            int code = (Integer) alignment;
            word = horizontal ? ParagraphAttributes.frameAlignmentXWord(code)
                    : ParagraphAttributes.frameAlignmentYWord(code);
        }
        if (word != null && (offset == null || (Integer) offset == 0)) {
            writer.writeControlWord(word);
            return;
        }
        if (offset != null) {
            int value = (Integer) offset;
            String axis = horizontal ? "x" : "y";
            writer.writeControlWord(value < 0 ? "\\posneg" + axis : "\\pos" + axis, value);
        }
    }

    private static void writeWord(RtfWriter2 writer, String word) {
        if (word != null && !word.isEmpty()) {
            writer.writeControlWord(word);
        }
    }

    private static int intOr(Object value, int fallback) {
        return value != null ? (Integer) value : fallback;
    }

    /**
     * Each stop: its leader, its alignment (\tqc, \tqr, \tqdec, \jclisttab) and its position
     * (\tx, or \tb for a bar tab) in twips. Cleared stops (alignment 7) have no RTF word.
     */
    private static void writeTabs(RtfWriter2 writer, TabList tabs) {
        for (int i = 0; i < tabs.size(); i++) {
            TabStop stop = tabs.get(i);
            if (stop.getAlignment() == 7) {
                continue;
            }
            writeWord(writer, ParagraphAttributes.tabLeaderWord(stop.getLeader()));
            int position = (int) Math.round(stop.getPosition() * 20.0);
            switch (stop.getAlignment()) {
                case 1:
                    writer.writeControlWord("\\tqc");
                    break;
                case 2:
                    writer.writeControlWord("\\tqr");
                    break;
                case 3:
                    writer.writeControlWord("\\tqdec");
                    break;
                case 4:
                    writer.writeControlWord("\\tb", position);
                    continue;
                case 6:
                    writer.writeControlWord("\\jclisttab");
                    break;
                default:
                    break;
            }
            writer.writeControlWord("\\tx", position);
        }
    }

    /**
     * The alignment word of an alignment code (1020): \ql, \qc, \qr, \qj, \qd, and the kashida
     * and Thai justifications (\qk10, \qk20, \qk0, \qt) as ParagraphHandler reads them.
     */
    private static String alignmentWord(int code) {
        switch (code) {
            case 1:
                return "\\qc";
            case 2:
                return "\\qr";
            case 3:
                return "\\qj";
            case 4:
                return "\\qd";
            case 5:
                return "\\qk10";
            case 7:
                return "\\qk20";
            case 8:
                return "\\qk0";
            case 9:
                return "\\qt";
            default:
                return "\\ql";
        }
    }
}
