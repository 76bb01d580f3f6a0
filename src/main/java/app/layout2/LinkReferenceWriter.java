/*
 * Turns a hyperlink field's result text into markdown: an autolink in angle brackets, an inline
 * [label](url "title") link, or a reference form [label] or [label][ref]. appendValue parses each
 * field code into currentRef and, when a reference definition is wanted, records it in the shared
 * refs list. getText then picks the output form by comparing currentRef against that list. mode 1
 * always writes inline links and never records definitions. mode 2 always records them. mode 0
 * records one only for a bracketed source label, or when more than one hyperlink field shares the
 * URL and tooltip.
 */
package app.layout2;

import app.core.Casts;
import app.core.Lists;
import app.core.SequenceConstants;
import app.core.StringUtils2;
import app.core.StringUtils3;

import java.util.ArrayList;

// Rewrites field content into markdown link or reference syntax.
final class LinkReferenceWriter extends FieldWriter2 {
    /**
     * Supplied by the caller and appended to across fields, so earlier fields decide whether later
     * ones find a match.
     */
    private ArrayList<HyperlinkInfo> refs;
    private HyperlinkInfo currentRef;
    private int mode;

    LinkReferenceWriter(GroupNode2 object, ArrayList<HyperlinkInfo> objects, int value) {
        super(object);
        refs = objects;
        mode = value;
    }

    private boolean isAutolink()
    {
        String text = getBuilder().toString();
        String url = currentRef.getFullAddress();
        if (StringUtils2.equalsMode(url, text, SequenceConstants.FIVE)
            || StringUtils2.contains(url, "mailto:", SequenceConstants.FOUR)
            && StringUtils2.equalsMode(url.substring(7),
                                              text, SequenceConstants.FIVE)) {
            return EmailAutolink.isValidAutolink(url, 0, url.length() - 1);
        }
        return false;
    }

    private HyperlinkInfo findSameRef() {
        for (HyperlinkInfo ref : refs) {
            // Returns the first entry whose address and tooltip both match, ignoring source text.
            if (StringUtils2.equalsNullSafe(ref.getFullAddress(),
                                                   currentRef.getFullAddress())
                && StringUtils2.equalsNullSafe(ref.getTooltip(),
                                                      currentRef.getTooltip())) {
                return ref;
            }
        }
        return null;
    }

    private HyperlinkInfo findExactRef() {
        for (HyperlinkInfo ref : refs) {
            if (StringUtils2.equalsNullSafe(ref.getFullAddress(), currentRef.getFullAddress())
                && StringUtils2.equalsNullSafe(ref.getTooltip(),
                                                      currentRef.getTooltip())
                && StringUtils2.equalsNullSafe(ref.getSourceText(),
                                                      currentRef.getSourceText())) {
                return ref;
            }
        }

        return null;
    }

    private String getBracketedLabel() {
        String label = currentRef.getSourceText();
        // The label must be longer than two characters, contain "[" and end with "]". For example,
        // "[x]" qualifies but "[]" does not.
        if (label.length() > 2
            && StringUtils2.contains(label, "[", SequenceConstants.THREE)
            && StringUtils2.endsWithMode(label, "]", SequenceConstants.THREE)) { return label; }
        return "";
    }

    private boolean needsDefinition(final Document document) {
        switch (mode) {
        case 1:
            return false;

        case 0:
            // In mode 0, a bracketed source label is enough to need a definition.
            if (getBracketedLabel().length() > 0) { return true; }
            int index = 0;
            // Counts hyperlink fields in the document that have the same URL and tooltip, and
            // stops as soon as the count passes one.
            for (FieldBase field : new SecondaryService(document)) {
                HyperlinkField2 refObject = Casts.as(field, HyperlinkField2.class);
                if (refObject != null) {
                    if (StringUtils2.equalsNullSafe(refObject.getUrl(),
                                                           currentRef.getFullAddress())
                        && StringUtils2.equalsNullSafe(
                                                              refObject.getTooltip(),
                                                              currentRef.getTooltip())) {
                        index++;
                    }
                    if (index > 1) { return true; }
                }
            }
            return false;
        case 2:
            return true;
        }
        return false;
    }

    @Override protected final String getText() {
        if (isAutolink()) {
            return StringUtils2.format("{0}{1}{2}", '<', getBuilder(), '>');
        }
        String label = EscapeUtil.escapeSquareBrackets(getBuilder().toString());
        String existingLabel = getBracketedLabel();
        String urlText = EscapeUtil.escapeAngleAndParens(currentRef.getFullAddress());
        // A title part is added only when the tooltip is non-empty, with its double quotes
        // escaped.
        String tooltip = currentRef.getTooltip().length() > 0
            ? StringUtils2.format(" \"{0}\"", EscapeUtil.escapeDoubleQuotes(currentRef.getTooltip()))
            : "";
        if (StringUtils2.equalsNullSafe(existingLabel, "")) {
            // With no bracketed label, the source text becomes the escaped label in brackets. This
            // also changes the entry if currentRef is already held in refs.
            currentRef.setSourceText(StringUtils2.format("{0}{1}{2}", '[', label, ']'));
        }
        // The inline form is used in mode 1, or when refs holds no entry with the same address and
        // tooltip.
        boolean isFull = mode == 1 ? true : (findSameRef() == null);
        boolean useAsteriskWrapped = StringUtils2.equalsNullSafe(existingLabel, "")
            ? true
            : StringUtils2.equalsNullSafe(existingLabel
                                                 .substring(1, (existingLabel.length() - 2 + 1)), label);
        if (isFull) {
            return StringUtils2.format("{0}{1}{2}{3}{4}{5}{6}", '[', label, ']', '(',
                    urlText, tooltip, ')');
        }
        return useAsteriskWrapped
            ? StringUtils2.format("{0}{1}{2}", '[', label, ']')
            : StringUtils2.format("{0}{1}{2}{3}", '[', label, ']', existingLabel);
    }

    @Override final void appendValue(TextRun2 e) {
        // After the field is closed, runs are handled by the base writer.
        if (isClosed()) {
            super.appendValue(e);
            return;
        }
        currentRef = HyperlinkInfo.parseFieldCode(AbstractTextRenderer.getCaseAdjustedText(e));
        if (needsDefinition(e.requireMainDocument())) {
            // Without a bracketed label, currentRef is added only if no same-address, same-tooltip
            // entry exists. Otherwise it borrows that entry's source text when its own is empty.
            if (StringUtils2.equalsNullSafe(getBracketedLabel(),
                                                   "")) {
                HyperlinkInfo existing = findSameRef();
                if (existing == null) {
                    Lists.addAndGetIndex(refs, currentRef);
                }
                else if (StringUtils2.equalsNullSafe(currentRef
                                 .getSourceText(), "")) {
                    currentRef.setSourceText(existing.getSourceText());
                }
            }
            else {
                // With a bracketed label, only an entry that also matches the source text stops
                // currentRef from being added.
                HyperlinkInfo exact = findExactRef();
                if (exact == null) { Lists.addAndGetIndex(refs, currentRef); }
            }
        }
    }
}
