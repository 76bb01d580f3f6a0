/*
 * Evaluates a reference field that names a bookmark and turns what that bookmark points at into
 * result text. Switches \f, \h, \n, \p, \r, \t and \w are read by presence, and \d is read as a
 * value. createFieldHandle validates the name, finds the bookmark and asks LinkResolver2 for the
 * target run. It then picks one output by the first of \n, \r, \w, \p that is set, falling back to
 * LinkResolver2.updateReferences. The numbering helpers share one pipeline: gather type 90 fields
 * in a node, resolve a ListNumberState, render it with TextRunBuilder3, then normalize the text.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.ArrayList;
import java.util.Iterator;

public class RegexSearchMatch extends FieldBase implements RenderContext4, NameResolver2
{
    @Override
    @Deprecated
    public int lookupIndex(String name)
    {
        // Indices follow SPECIAL_TOKENS order. The seven presence-only switches give 1, \d, which
        // carries a value, gives 2, and unknown names give 0.
        switch (SPECIAL_TOKENS.indexOf(name))
        {
            case 0: // \f
            case 1: // \h
            case 2: // \n
            case 3: // \p
            case 4: // \r
            case 5: // \t
            case 6: // \w
                return 1;
            case 7: // \d
                return 2;
        }
        return 0;
    }
    
    @Deprecated
    public String getReferenceName()
    {
        return getBookmarkName();
    }
    
    @Override
    @Deprecated
    public boolean isHidden()
    {
        return true;
    }
    
    @Override
    @Deprecated
    public boolean isDeleted()
    {
        return true;
    }
    
    public boolean isFormFeed()
    {
        return getResultObject().contains("\\f");
    }
    
    public boolean isHorizontalSpace()
    {
        return getResultObject().contains("\\h");
    }
    
    public boolean isNewlineOnly()
    {
        return getResultObject().contains("\\n");
    }
    
    public boolean isWordOnly()
    {
        return getResultObject().contains("\\w");
    }
    
    public boolean isReturnOnly()
    {
        return getResultObject().contains("\\r");
    }
    
    public boolean isParagraphOnly()
    {
        return getResultObject().contains("\\p");
    }
    
    public String getDigitPattern()
    {
        return getResultObject().getValue("\\d", false);
    }
    
    public boolean isTabOnly()
    {
        return getResultObject().contains("\\t");
    }
    
    public String getBookmarkName()
    {
        return getResultObject().nameAt(0);
    }
    
    private boolean isSpecialScope()
    {
        // Under any of these three switches getLocator returns null, and createFieldHandle answers
        // with numbering text instead of calling updateReferences.
        return isNewlineOnly() || isReturnOnly() || isWordOnly();
    }
    
    private static ArrayList<FieldBase> collectMatches(StyledBox nodes)
    {
        // The range starts and ends at the same node, so only type 90 fields within nodes are
        // collected.
        return FieldFinder.collectFields(new NodeRange(nodes, nodes), 90);
    }
    
    private static FieldBase firstMatch(StyledBox nodes)
    {
        // Collects the same list as collectMatches and keeps its first entry, or null when the
        // list is empty.
        final ArrayList<FieldBase> nodeList = FieldFinder.collectFields(new NodeRange(nodes, nodes), 90);
        return firstOrNull(nodeList);
    }
    
    private static ListNumberState resolveRange(StyledBox nodes)
    {
        // Prefers the value resolved from the node's first type 90 field. Only when there is none,
        // or it resolves to null, does the list label's alternate numbering apply, and that
        // fallback may itself be null.
        final ListNumberState range = toRange(firstMatch(nodes));
        if (range != null)
        {
            return range;
        }
        final ListLabelAttributes borders = nodes.getListLabel();
        return borders.getNumberingAlt();
    }
    
    static String getTrimmedText(StyledBox nodes)
    {
        // Non-list nodes yield "0" through normalizeNumber.
        if (!nodes.isListItem())
        {
            return normalizeNumber("");
        }
        
        int startIndex = -1;
        int endIndex = -1;
        final ListLabelAttributes borders = nodes.getListLabel();
        // startIndex ends as the index of the first control character in the list paragraph's
        // name, and endIndex as the count of characters after the last one; both stay -1 when
        // there is no control character.
        for (int index = 0; index < borders.getListParagraph().getName().length(); index++)
        {
            if (ParagraphFormat.isControlChar(
                    borders.getListParagraph().getName().charAt(index)))
            {
                if (startIndex == -1)
                {
                    startIndex = index;
                }
                endIndex = borders.getListParagraph().getName().length() - index - 1;
            }
        }

        // Example: with startIndex 2 and endIndex 2, the label "xx4.1yy" becomes "4.1yy" and then
        // "4.1". The positions come from the paragraph name but are applied to the label text.
        String rangeText = borders.getLabelTextAlt();
        // A control character at index 0 leaves startIndex at 0, so nothing is cut from the front.
        if (startIndex > 0)
        {
            // Drop the text before the first control character.
            rangeText = StringUtils2.removeRange(rangeText, 0, startIndex);
        }
        
        if (endIndex > 0)
        {
            // Drop the text after the last control character.
            rangeText = StringUtils2.prefix(rangeText, rangeText.length() - endIndex);
        }
        
        return normalizeNumber(rangeText);
    }
    
    private static ListNumberState toRange(FieldBase field)
    {
        if (field == null)
        {
            return null;
        }
        
        return ReferenceResolver2.resolveValue(field);
    }
    
    private static String normalizeNumber(String text)
    {
        // Null or empty text becomes "0", and one trailing period is dropped: "3." gives "3",
        // "1.2." gives "1.2", and "1.." gives "1.".
        if (!StringUtils3.isNotEmpty(text))
        {
            return "0";
        }
        if ((text.charAt(text.length() - 1) == '.'))
        {
            return StringUtils2.removeRange(text, text.length() - 1, 1);
        }
        return text;
    }
    
    static String getText(StyledBox run, boolean isDigitFlagged)
    {
        // A null search range makes both bookmark-based matches null in resolveBestRange, so only
        // the node's own numbering or its first field can supply the text.
        return getRangeString(null, run, isDigitFlagged, null);
    }
    
    private static CharScanner toCharFilter(boolean isDigitFlagged)
    {
        // Digit-flagged text is rendered through the shared DelimiterFilter; otherwise no filter
        // is passed.
        return isDigitFlagged ? DelimiterFilter.INSTANCE : null;
    }

    private NodeRange getLocator(BookmarkRange range)
    {
        // Any of \n, \r, \w or \p suppresses the locator, which only the updateReferences branch
        // uses.
        if (isNewlineOnly())
        {
            return null;
        }
        if (isReturnOnly())
        {
            return null;
        }
        if (isWordOnly())
        {
            return null;
        }
        if (isParagraphOnly())
        {
            return null;
        }
        return range.getRawRange();
    }
    
    static String getNumberText(StyledBox nodes, boolean isDigitFlagged)
    {
        // Goes through renderToString rather than buildText, so no custom separator or level
        // offset applies.
        return getTextWithOptions(null, nodes, isDigitFlagged);
    }

    private static FieldBase findMatchInList(BookmarkRange searchRange, ArrayList<FieldBase> matches)
    {
        if (matches.size() == 0)
        {
            return null;
        }
        if (searchRange == null)
        {
            return null;
        }
        
        final NodeRange locator = searchRange.getRawRange();
        
        // Collects the type 22 nodes in the bookmark's raw range and returns the first match, in
        // collection order, whose start node is one of them.
        final ArrayList<Node2> parNodes = ParagraphCollector.collect(locator, 22);
        for (FieldBase match : matches)
        {
            if (parNodes.contains(match.getStartNode()))
            {
                return match;
            }
        }
        return null;
    }

    private static String getRangeText(BookmarkRange searchRange, StyledBox nodes, boolean isDigitFlagged)
    {
        final ListNumberState range = resolveBestRange(searchRange, nodes);
        if (range == null)
        {
            return null;
        }
        
        final String rangeText = TextRunBuilder3.renderToString(range, toCharFilter(isDigitFlagged));
        return rangeText;
    }
    
    private static FieldBase findMatchContainingStart(BookmarkRange searchRange, ArrayList<FieldBase> matches)
    {
        if (matches.size() == 0)
        {
            // There are no matches in the range.
            return null;
        }
        
        if (searchRange == null)
        {
            return null;
        }
        
        for (FieldBase match : matches)
        {
            // For each match, collects the type 9 nodes of its result range; the first match whose
            // list holds the bookmark's start wins.
            final ArrayList<Node2> cellBorders = ParagraphCollector.collect(match.getResultRange(), 9);
            if (cellBorders.contains(searchRange.getStart()))
            {
                return match;
            }
        }
        return null;
    }

    /**
     * Precedence: the field whose result holds the bookmark start, then the nodes' own list
     * numbering, then a field inside the bookmarked paragraphs, then the first field in nodes;
     * null if all of these fail. With a null searchRange only the second and the last apply.
     */
    private static ListNumberState resolveBestRange(BookmarkRange searchRange, StyledBox nodes)
    {
        final ArrayList<FieldBase> matches = collectMatches(nodes);

        // Match whose result contains the bookmark start, else the numbering of the nodes.
        final FieldBase cellMatch = findMatchContainingStart(searchRange, matches);

        final ListNumberState cellRangeTemp = toRange(cellMatch);
        final ListNumberState cellRange = cellRangeTemp != null ? cellRangeTemp : nodes.getListLabel().getNumberingAlt();

        // Match that lies in the bookmarked paragraphs.
        final ListNumberState truncRange = toRange(findMatchInList(searchRange, matches));

        final ListNumberState range = cellRange == null ? truncRange : cellRange;

        if (range != null)
        {
            // Returns cellRange if present, otherwise the in-paragraph match's value, which equals
            // range here.
            return cellRange == null ? toRange(findMatchInList(searchRange, matches)) : cellRange;
        }
        else
        {
            // Reached only when neither bookmark-based match nor the list numbering resolved.
            return toRange(firstOrNull(matches));
        }
    }
    
    private static ListNumberState findLastRangeBefore(ListNumberState previousRange, StyledBox nodeHandle)
    {
        // The parameter carries the current range; its first list item is compared by identity
        // with each candidate's first item.
        ParagraphFormat currentItem = previousRange.itemAt(0);
        // Last range up to and including nodeHandle whose first list is the same.
        final Iterator iterator = nodeHandle.requireMainDocument()
                .getChildNodes(8, true).iterator();
        // Scans every type 8 node of the main document in order, each cast to StyledBox, and keeps
        // the last one whose resolved range shares that first item. It stops after nodeHandle
        // itself, so nodeHandle's own range can be the result, and returns null when nothing
        // matches.
        ListNumberState activeListTemp = null;
        while (iterator.hasNext())
        {
            final StyledBox startNodeCandidate = (StyledBox) iterator.next();
            final ListNumberState iterateRange = resolveRange(startNodeCandidate);
            if (iterateRange != null && iterateRange.itemAt(0) == currentItem)
            {
                activeListTemp = iterateRange;
            }
            if (startNodeCandidate == nodeHandle)
            {
                break;
            }
        }
        return activeListTemp;
    }
    
    private TextRunBuilder newResult(BookmarkRange searchRange, String value)
    {
        String v = value;
        // With \p the location of the bookmark is appended.
        if (this.isParagraphOnly())
        {
            String location = LinkResolver2.describeLocation(this, searchRange);
            // The capacity covers the value, the separating space and the location.
            StringBuilder sb = new StringBuilder( v.length() + location.length() + 1 );
            sb.append(v);
            sb.append(' ');
            sb.append(location);
            v = sb.toString();
        }
        return new TextRunBuilder(this, v);
    }

    private static String buildMatchText(BookmarkRange searchRange, StyledBox nodes, StyledBox startNode, boolean isDigitFlagged, String customSeparator)
    {
        final ListNumberState range = resolveBestRange(searchRange, nodes);
        final String rangeText;
        if (range != null)
        {
            final ListNumberState previousRange = findLastRangeBefore(range, startNode);

            // Number of leading levels shared with the previous range.
            int beginOffset = 0;
            if (previousRange != null)
            {
                // Counts leading levels, up to the current range's level, where both the list and
                // its value match the previous range. Example: previous 2.3.1 and current 2.4
                // share only level 0, so beginOffset is 1 and buildText starts at the second
                // level.
                for (int level = 0, maxAllowed = range.getCurrentLevel(); level < maxAllowed; level++)
                {
                    final ParagraphFormat previousList = previousRange.itemAt(level);
                    final ParagraphFormat currentList = range.itemAt(level);
                    if ((previousList != currentList)
                            || (previousRange.valueAt(level) != range.valueAt(level)))
                    {
                        break; // for
                    }
                    else
                    {
                        beginOffset++;
                    }
                }
            }
            rangeText = TextRunBuilder3.buildText(range, beginOffset, toCharFilter(isDigitFlagged), customSeparator);
        }
        else
        {
            rangeText = null;
        }

        // A null rangeText comes out as "0".
        return normalizeNumber(rangeText);
    }
    
    /**
     * @param searchRange Search range or null.
     */
    private static String getTextWithOptions(BookmarkRange searchRange, StyledBox run, boolean isDigitFlagged)
    {
        final String range = getRangeText(searchRange, run, isDigitFlagged);
        return normalizeNumber(range);
    }
    
    private static String getRangeString(BookmarkRange searchRange, StyledBox nodes, boolean isDigitFlagged, String customSeparator)
    {
        final ListNumberState range = resolveBestRange(searchRange, nodes);
        final String rangeText;
        if (range != null)
        {
            // Offset 0 keeps every level, unlike buildMatchText, which skips levels shared with
            // the previous range.
            rangeText = TextRunBuilder3.buildText(range, 0, toCharFilter(isDigitFlagged), customSeparator);
        }
        else
        {
            rangeText = null;
        }
        return normalizeNumber(rangeText);
    }
    
    static String getTextBetween(StyledBox start, StyledBox end, boolean isDigitFlagged)
    {
        // end serves as the node where findLastRangeBefore stops, and searchRange is null, so only
        // start's numbering or first field is used.
        return buildMatchText(null, start, end, isDigitFlagged, null);
    }
    
    private static FieldBase firstOrNull(ArrayList<FieldBase> list)
    {
        if (list.size() == 0)
        {
            return null;
        }
        else
        {
            return list.get(0);
        }
    }

    @Override
    final Evaluator createFieldHandle()
    {
        // A missing or empty bookmark name and an unknown bookmark each produce fixed error text
        // rather than an exception.
        if (!StringUtils3.isNotEmpty(getBookmarkName()))
        {
            return new TextUpdateCommand(this,
                    "Error! No bookmark name given.");
        }
        
        final BookmarkRange rangeHandle = Flags.findBookmark(this, getBookmarkName());
        if (rangeHandle == null)
        {
            return new TextUpdateCommand(this,
                    "Error! Reference source not found.");
        }

        // Computed for every branch but passed only to updateReferences.
        final NodeRange searchRange = getLocator(rangeHandle);
        final BoolRef ref = new BoolRef(false);
        // ref starts false and is read only after computeResult receives it. isDigitFlagged feeds
        // only the final branch, while the \n, \r and \w branches pass isTabOnly() in its place.
        final StyledBox run = LinkResolver2.computeResult(this, rangeHandle, isSpecialScope(), ref);
        final boolean isDigitFlagged = ref.getValue();
        
        // Branch order sets precedence: with both \n and \r set, only \n applies.
        if (this.isNewlineOnly())
        {
            String value = getTextWithOptions(rangeHandle, run, this.isTabOnly());
            return this.newResult(rangeHandle, value);
        }
        else if (this.isReturnOnly())
        {
            // The field's own paragraph is where the scan for a previous number stops, so levels
            // shared with that earlier number are left out of the text.
            final StyledBox startNode = getStartNode().getParentParagraph();
            String value = buildMatchText(rangeHandle, run, startNode, isTabOnly(), this.getDigitPattern());
            return this.newResult(rangeHandle, value);
        }
        else if (this.isWordOnly())
        {
            String value = getRangeString(rangeHandle, run, isTabOnly(), this.getDigitPattern());
            return this.newResult(rangeHandle, value);
        }
        else if (this.isParagraphOnly())
        {
            // \p alone yields just the location; combined with \n, \r or \w, the location is
            // appended by newResult instead.
            return new TextRunBuilder(this, LinkResolver2.describeLocation(this, rangeHandle));
        }
        else
        {
            return LinkResolver2.updateReferences(this, rangeHandle, searchRange, run, isDigitFlagged, isFormFeed());
        }
    }
    
    @Override
    final int getIndentLevel()
    {
        // Only \p without \n, \r or \w gives 0; every other combination, including no switches at
        // all, asks LinkResolver2 for a code.
        final boolean isNoSeparator = this.isSpecialScope();
        if (isNoSeparator || !this.isParagraphOnly())
        {
            return LinkResolver2.referenceCode(this, getBookmarkName(), isNoSeparator);
        }
        else
            return 0;
    }

    /**
     * A stateless character filter shared through INSTANCE. It accepts only the listed
     * punctuation, its index methods return their input unchanged, and advance does nothing.
     */
    private static final class DelimiterFilter implements CharScanner
    {
        static DelimiterFilter INSTANCE = new DelimiterFilter();

        private static boolean isDelimiter(char value)
        {
            switch (value)
            {
                case '(':
                case ')':
                case ',':
                case '-':
                case '.':
                case '/':
                case ':':
                case ';':
                case '[':
                case '\\':
                case ']':
                case '{':
                case '|':
                case '}':
                    return true;
            }
            return false;
        }

        @Override
        public final boolean accepts(char value)
        {
            return isDelimiter(value);
        }

        @Override
        public final int nextIndex(int k)
        {
            return k;
        }

        @Override
        public final void advance(int k)
        {
        }

        @Override
        public final int lookAhead(int actualOffset)
        {
            return actualOffset;
        }
    }
    
    /**
     * Reordering these strings changes the indices that lookupIndex switches on.
     */
    private static final StringIndexMap2 SPECIAL_TOKENS;
    static
    {
        SPECIAL_TOKENS = new StringIndexMap2(
                "\\f",
                "\\h",
                "\\n",
                "\\p",
                "\\r",
                "\\t",
                "\\w",
                "\\d");
    }
}
