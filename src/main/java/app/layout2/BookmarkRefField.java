/*
 * Evaluates a bookmark reference field whose first argument names the bookmark. createFieldHandle
 * finds the bookmark and takes the first node collected from its range as a Footnote. It then
 * builds a StyledBox that holds a run with that footnote's note text and, under \p, a second run
 * with the bookmark's location. Any failure returns an error-text command instead. The \f, \h and
 * \p switches are tested with contains on the result object.
 */
package app.layout2;

import java.util.ArrayList;
import app.core.StringIndexMap2;
import app.core.StringUtils3;

public class BookmarkRefField extends FieldBase implements NameResolver2 {
    private static final StringIndexMap2 switches = new StringIndexMap2("\\f", "\\h", "\\p");

    private TextRun2 createBookmarkRun(Footnote footnote) {
        // When the notes hold no entry for this footnote, no run is made, and buildFieldPair turns
        // that into the not-defined error.
        FootnoteNode note = getFieldState().getNotes().findPage(footnote);
        if (note == null) {
            return null;
        }
        String valueOf = note.getText();
        TextRun2 hyperlinkText = new TextRun2(getStartNode().getDocument(), valueOf);
        // Under \f, the run takes the style looked up from the footnote's type through
        // ChoiceValues.
        if (hasFormatSwitch()) {
            hyperlinkText.getRunPr().setStyleId(getStartNode().getDocument().getStyleCollection()
                    .findStyleByIdentifier(ChoiceValues.getSecondValue(footnote.getFootnoteType()), true).getStyleId());
        }
        return hyperlinkText;
    }

    private TextRun2 createSpacerRun(BookmarkRange bookmarkRange) {
        // A run is made only under \p and when there is no separator branch; its text is a space
        // followed by the location description.
        if (!hasPositionSwitch() || hasSeparatorBranch()) {
            return null;
        }
        String describeLocation = LinkResolver2.describeLocation(this, bookmarkRange);
        return new TextRun2(getStartNode().getDocument(), " " + describeLocation);
    }

    private NodeRange buildFieldPair(BookmarkRange bookmarkRange, Footnote footnote) {
        ContentNode4<Node2> styledBox = new StyledBox(getStartNode().getDocument());
        TextRun2 createBookmarkRun = createBookmarkRun(footnote);
        if (createBookmarkRun == null) {
            return null;
        }
        styledBox.appendChild(createBookmarkRun);
        TextRun2 createSpacerRun = createSpacerRun(bookmarkRange);
        if (createSpacerRun != null) {
            styledBox.appendChild(createSpacerRun);
        } else {
            // With no spacer run, the range starts and ends at the bookmark run.
            createSpacerRun = createBookmarkRun;
        }
        return new NodeRange(createBookmarkRun, createSpacerRun);
    }

    @Override
    @Deprecated
    public int lookupIndex(String switchName) {
        // Indexes 0 to 2 give 1; any other index, including a miss, gives 0.
        int indexOf = switches.indexOf(switchName);
        if (indexOf == 0 || indexOf == 1 || indexOf == 2) {
            return 1;
        }
        return 0;
    }

    @Override
    final Evaluator createFieldHandle() {
        // The checks run in this order. Only a blank name gets its own message; every later
        // failure shares the not-defined text.
        if (!StringUtils3.isNotEmpty(getBookmarkName())) {
            return new TextUpdateCommand(this, "Error! No bookmark name given.");
        }
        BookmarkRange findBookmark = Flags.findBookmark(this, getBookmarkName());
        if (findBookmark == null) {
            return new TextUpdateCommand(this, "Error! Bookmark not defined.");
        }
        ArrayList<Node2> collect = ParagraphCollector.collect(findBookmark.getRawRange(), 20);
        if (collect.size() == 0) {
            return new TextUpdateCommand(this, "Error! Bookmark not defined.");
        }
        // The first collected node is cast to Footnote, so a node of any other type makes the cast
        // throw.
        Footnote footnote = (Footnote) collect.get(0);
        NodeRange buildFieldPair = buildFieldPair(findBookmark, footnote);
        if (buildFieldPair == null) {
            return new TextUpdateCommand(this, "Error! Bookmark not defined.");
        }
        return new TextRunBuilder(this, new StyleSourceAdapter(buildFieldPair));
    }

    public boolean isHyperlinkSwitch() {
        return getResultObject().contains("\\h");
    }

    public boolean hasFormatSwitch() {
        return getResultObject().contains("\\f");
    }

    public boolean hasPositionSwitch() {
        return getResultObject().contains("\\p");
    }

    public String getBookmarkName() {
        return getResultObject().nameAt(0);
    }
}
