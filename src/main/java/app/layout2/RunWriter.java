package app.layout2;

import app.core.Pattern2;
import app.core.RegexGroups;
import app.core.RegexMatcher;
import app.core.SequenceConstants;
import app.core.Pattern2;
import app.core.StringUtils2;
import app.core.StringUtils3;

/**
 * Writes text runs as ODF text content: spans, tabs, line breaks, repeated
 * spaces, runs that contain marker characters, and ruby text.
 */
final class RunWriter {
    /**
     * Matches a single marker character (groups 1 to 3) or the text between
     * marker characters (group 4).
     */
    private static Pattern2 WORD_PATTERN = new Pattern2("(" + ControlChars.charEndMarker + ")|("
            + ControlChars.charStartMarker + ")|(" + ControlChars.charMiddleMarker + ")|([^"
            + ControlChars.charEndMarker + ControlChars.charStartMarker + ControlChars.charMiddleMarker + "]*)", 0);
    private ListWriter writer;
    private DocumentContext5 writerActionsFactory;
    private IdFactory fontInfoCollection;
    private OdfStyleWriter cursorWriter;
    private RevisionWriter2 writerAction;

    /**
     * Creates a run writer.
     *
     * @param writerActionsFactory the context providing the XML writer and the output modes
     * @param fontInfoCollection   the source of style names
     * @param cursorWriter         the writer used in structured mode
     * @param writerAction         the revision writer used in rich mode
     * @param writer               the paragraph exporter
     */
    RunWriter(DocumentContext5 writerActionsFactory, IdFactory fontInfoCollection, OdfStyleWriter cursorWriter,
            RevisionWriter2 writerAction, ListWriter writer) {
        this.writerActionsFactory = writerActionsFactory;
        this.fontInfoCollection = fontInfoCollection;
        this.cursorWriter = cursorWriter;
        this.writerAction = writerAction;
        this.writer = writer;
    }

    /**
     * Returns whether the XML writer gives an empty result for the text, the
     * text has no marker characters, and it contains no line break or tab.
     *
     * @param text       the text to check
     * @param containsSo whether the text contains marker characters
     * @return true if the text has nothing to write
     */
    private boolean isWritableText(String text, boolean containsSo) {
        return !StringUtils3.isNotEmpty(this.writerActionsFactory.getXmlWriter().removeInvalidChars(text)) && !containsSo
                && StringUtils2.indexOfMode(text, ControlChars.charLineBreak, SequenceConstants.COMPARE_MODE) == -1
                && StringUtils2.indexOfMode(text, ControlChars.charTab, SequenceConstants.COMPARE_MODE) == -1;
    }

    /**
     * Writes the text content of a run, turning tabs, line breaks and
     * spaces into their ODF elements.
     *
     * @param run the text run to write
     */
    private void writeText(TextRunBase2 run) {
        OdfXmlWriter xml = this.writerActionsFactory.getXmlWriter();
        String text = escapeText(run.getText());
        int pos = 0;
        int count = text.length();
        while (pos < count) {
            char ch = text.charAt(pos);
            switch (ch) {
                case '\t':
                    this.writeTab();
                    ++pos;
                    break;
                case '\u000b':
                    xml.writeRaw("<text:line-break/>");
                    ++pos;
                    break;
                case ' ':
                    ++pos;
                    int spaces = 1;
                    while (pos < count && text.charAt(pos) == ' ') {
                        ++pos;
                        ++spaces;
                    }
                    this.writeSpaces(spaces);
                    break;
                default:
                    int textStart = pos;
                    do {
                        ++pos;
                    } while (pos < count && ((ch = text.charAt(pos)) != ' ' && ch != '\t' && ch != '\u000b'));
                    xml.writeText(text.substring(textStart, textStart + pos - textStart));
            }
        }
    }

    /**
     * Writes a run that contains marker characters in rich mode. The paragraph
     * is exported at each marker that is not at a boundary, and each text
     * segment is written as a copy of the run inside a copy of its paragraph.
     *
     * @param run the text run to write
     */
    private void writeFieldRun(TextRunBase2 run) {
        StyledBox style = run.getCharStyle();
        FieldResult wrapper = (FieldResult) style.getHeader().copy(true);
        StyledBox child = (StyledBox) style.copy(true);
        wrapper.getBody().appendChild(child);
        for (RegexMatcher match : WORD_PATTERN.findAll(run.getText())) {
            RegexGroups groups = match.groups();
            if (hasAnyMarker(groups) && !isAtBoundary(run, match.start())) {
                this.writer.exportItem(style);
            }
            if (StringUtils3.isNotEmpty(groups.group(4).getGroup())) {
                TextRun2 span = (TextRun2) run.copy(true);
                child.getRuns().add(span);
                span.setText(groups.group(4).getGroup());
                this.writeSpan(span);
            }
        }
    }

    /**
     * Writes a run that contains marker characters in structured mode,
     * passing each marker that is not at a boundary and each text segment
     * to the structured writer.
     *
     * @param run the text run to write
     */
    private void writeMarkedRun(TextRunBase2 run) {
        StyledBox style = run.getCharStyle();
        for (RegexMatcher match : WORD_PATTERN.findAll(run.getText())) {
            RegexGroups groups = match.groups();
            if (hasAnyMarker(groups) && !isAtBoundary(run, match.start())) {
                if (hasStartMarker(groups)) {
                    this.cursorWriter.writeShapeWithFlags(style, false, true);
                }
                if (hasEndMarker(groups)) {
                    this.cursorWriter.writeShapeWithFlags(style, true, false);
                }
                if (hasMiddleMarker(groups)) {
                    this.cursorWriter.writeShapeWithFlags(style, false, false);
                }
            }
            if (StringUtils3.isNotEmpty(groups.group(4).getGroup()) && !this.writerActionsFactory.isSkipRuns()) {
                this.cursorWriter.writeCellTextStyle(run);
            }
        }
    }

    /**
     * Replaces U+001E with a non-breaking hyphen (U+2011) and U+001F with a
     * soft hyphen (U+00AD).
     *
     * @param text the raw text
     * @return the converted text, or null if the text is null
     */
    private static String escapeText(String text) {
        if (text != null) {
            text = StringUtils2.replaceChar(text, '\u001E', '\u2011');
            text = StringUtils2.replaceChar(text, '\u001F', '\u00AD');
        }
        return text;
    }

    /**
     * Returns whether the given text contains any of the marker characters.
     *
     * @param text the text to check
     * @return true if the text contains a marker character
     */
    private static boolean containsKeyword(String text) {
        return StringUtils2.indexOfMode(text, ControlChars.charEndMarker, SequenceConstants.COMPARE_MODE) != -1
                || StringUtils2.indexOfMode(text, ControlChars.charStartMarker, SequenceConstants.COMPARE_MODE) != -1
                || StringUtils2.indexOfMode(text, ControlChars.charMiddleMarker, SequenceConstants.COMPARE_MODE) != -1;
    }

    /**
     * Returns whether the run's text must be wrapped in a styled span.
     *
     * @param run the text run to check
     * @return true if the run needs a span
     */
    private boolean needsWrapper(TextRunBase2 run) {
        if (ListWriter.isIsolated(run.getCharStyle())) {
            return false;
        } else {
            return !this.writerActionsFactory.isFieldEnabled()
                    || !this.writerActionsFactory.isBookmarkEnabled();
        }
    }

    /**
     * Returns whether group 2 of the match is non-empty.
     *
     * @param groups the regex match groups
     * @return true if a start marker is present
     */
    private static boolean hasStartMarker(RegexGroups groups) {
        return StringUtils3.isNotEmpty(groups.group(2).getGroup());
    }

    /**
     * Returns whether group 1 of the match is non-empty.
     *
     * @param groups the regex match groups
     * @return true if an end marker is present
     */
    private static boolean hasEndMarker(RegexGroups groups) {
        return StringUtils3.isNotEmpty(groups.group(1).getGroup());
    }

    /**
     * Returns whether group 3 of the match is non-empty.
     *
     * @param groups the regex match groups
     * @return true if a middle marker is present
     */
    private static boolean hasMiddleMarker(RegexGroups groups) {
        return StringUtils3.isNotEmpty(groups.group(3).getGroup());
    }

    /**
     * Returns whether a marker at the given index needs no output: it ends
     * the last run, starts the first run, the current node is a group node,
     * or the next node is a field marker.
     */
    private boolean isAtBoundary(TextRunBase2 run, int matchStart) {
        if (matchStart == run.getText().length() - 1 && run.getNextSibling() == null) {
            return true;
        } else {
            return matchStart == 0 && run.isFirstChild()
                    || this.writerActionsFactory.getCurrentNode() instanceof GroupNode2
                    || run.getNextSibling() instanceof FlaggedShape;
        }
    }

    /**
     * Returns whether the run should not be written at all.
     */
    private boolean shouldSkip(TextRunBase2 run, String text, boolean containsKeyword) {
        return StringUtils2.equalsNullSafe(text, ControlChars.charAnnotationRef)
                || StringUtils2.equalsNullSafe(text, ControlChars.charFootnoteRef)
                || this.isWritableText(text, containsKeyword)
                || !run.getCharStyle().isInMainText()
                && this.writerActionsFactory.isInlineAllowed();
    }

    /**
     * Returns whether the match is any of the marker characters.
     *
     * @param groups the regex match groups
     * @return true if any marker is present
     */
    private static boolean hasAnyMarker(RegexGroups groups) {
        return hasStartMarker(groups) || hasEndMarker(groups) || hasMiddleMarker(groups);
    }

    /**
     * Emits a single tab element.
     */
    private void writeTab() {
        this.writerActionsFactory.getXmlWriter().writeRaw("<text:tab/>");
    }

    /**
     * Emits a space element with the given repeat count.
     *
     * @param count the number of spaces to write
     */
    private void writeSpaces(int count) {
        if (count > 0) {
            this.writerActionsFactory.getXmlWriter().writeRaw(count == 1
                    ? "<text:s/>"
                    : StringUtils2.format("<text:s text:c=\"{0}\"/>", count));
        }
    }

    /**
     * Writes a single text run in structured or rich mode.
     *
     * @param run the text run to write
     * @return 1 if the revision writer handled the run itself, otherwise 0
     */
    final int writeRun(TextRunBase2 run) {
        String text = run.getText();
        boolean hasKeyword = containsKeyword(text);
        if (this.shouldSkip(run, text, hasKeyword)) {
            return 0;
        } else {
            if (this.writerActionsFactory.isStructuredMode()
                    && (!this.writerActionsFactory.isSkipRuns() || hasKeyword)
                    && this.needsWrapper(run)) {
                if (hasKeyword) {
                    this.writeMarkedRun(run);
                } else {
                    this.cursorWriter.writeCellTextStyle(run);
                }
            } else if (this.writerActionsFactory.isRichMode()) {
                if (this.writerAction.writeFormatChange(run)) {
                    return 1;
                }
                this.writerAction.writeChangeStart(run);
                if (hasKeyword) {
                    this.writeFieldRun(run);
                } else {
                    this.writeSpan(run);
                }
                this.writerAction.writeChangeEnd(run);
            }
            return 0;
        }
    }

    /**
     * Writes the run text, wrapped in a span if needed.
     *
     * @param run the text run to write
     */
    final void writeSpan(TextRunBase2 run) {
        if (!this.writerActionsFactory.isSkipRuns()) {
            boolean needsWrapper = this.needsWrapper(run);
            if (needsWrapper) {
                this.openSpan();
            }
            this.writeText(run);
            if (needsWrapper) {
                this.closeSpan();
            }
        }
    }

    /**
     * Writes a ruby element with its base text and ruby text.
     *
     * @param run the text reference containing ruby properties
     */
    final void writeRuby(TextRun2 run) {
        TextRunPair ruby = (TextRunPair) run.getRunPr().getProperty(885);
        if (this.writerActionsFactory.isStructuredMode()) {
            this.cursorWriter.writeRubyStyle(run, ruby);
        } else if (this.writerActionsFactory.isRichMode()) {
            OdfXmlWriter xml = this.writerActionsFactory.getXmlWriter();
            xml.startElement("text:ruby");
            xml.writeAttribute("text:style-name", this.fontInfoCollection.nextRunName());
            xml.startElement("text:ruby-base");
            xml.writeText(ruby.getRightText().getText());
            xml.endElement();
            xml.startElement("text:ruby-text");
            xml.writeAttribute("text:style-name", this.fontInfoCollection.nextTableName());
            xml.writeText(ruby.getLeftText().getText());
            xml.endElement();
            this.writerActionsFactory.getXmlWriter().endElement();
        }
    }

    /**
     * Closes a span element.
     */
    final void closeSpan() {
        this.writerActionsFactory.getXmlWriter().writeEndTag("text:span");
    }

    /**
     * Opens a span element with a generated style name.
     */
    final void openSpan() {
        OdfXmlWriter xml = this.writerActionsFactory.getXmlWriter();
        xml.writeStartTag("text:span");
        xml.writeOpenAttribute("text:style-name", this.fontInfoCollection.nextTableName());
    }
}
