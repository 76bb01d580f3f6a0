package app.layout2;

import app.core.Casts;
import app.core.MapUtils;
import app.layout2.NumberFormatHelper;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.HashMap;

/**
 * Builds the task that rewrites a field result: error text, the collected runs, or an empty
 * result.
 */
final class ExpressionParser
{
    private FieldBase reader;
    private String errorMessage;
    private NodeRange resultRange;
    private NodeRemapper builder;

    ExpressionParser(FieldBase reader)
    {
        if (reader.getStartToken() != 35)
            reader.getStartToken();
        this.reader = reader;
    }

    //region Construction

    final Evaluator build()
    {
        scan();
        // An error takes priority over any runs already collected. A null range means nothing was
        // ever added, so the result is cleared.
        if (errorMessage != null)
            return new TextUpdateCommand(reader, errorMessage); // Replace the field with error text.
        else if (resultRange != null)
            return new TextRunBuilder(reader, new StyleSourceAdapter(resultRange)); // Replace the field.
        else
            return new TextRunBuilder(reader, ""); // Clear field result.
    }

    //endregion

    //region Implementation

    //region Error handling

    private static String errorText(int errorResult)
    {
        // Only codes 2, 3 and 4 have text. Code 0 (a character) and 1 (not a character code) must
        // never reach here, and any other value throws.
        switch (errorResult)
        {
            case 2:
                return "Error! Digit expected.";
            case 3:
                return "Error! Not a valid Hex digit.";
            case 4:
                return "Error! Cannot insert return character.";
        }
        throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: errorResult");
    }

    //endregion

    //region Single pass

    private void scan()
    {
        // Clears the state of a previous pass, so scan can run again on the same parser.
        errorMessage = null;
        resultRange = null;
        reader.getResultObject().reload();

        builder = new NodeRemapper(reader.getStartNode().getDocument(), reader.getStartNode().getParentParagraph());
        TextRunBase2 startProps = new LabelSource2(this.reader).findTarget();
        // Append all the resulting runs.
        for (FieldValueHolder field : reader.getResultObject().getSections())
        {
            // Resolved or simple fields are copied as references and never parsed as character
            // codes.
            if (field.isFullyResolved() || field.isSimple())
            {
                // Append a reference to the result run.
                processField(builder, field);
                continue;
            }
            // Parse the first character.
            CharHolder parsedChar = new CharHolder();
            // 0 means parsedChar holds a character, 1 means the text is not a character code, and anything
            // else is an error code for errorText.
            int errorResult = parseField(field, parsedChar);
            switch (errorResult)
            {
                case 1:
                    handleField(builder, field);
                    break;
                case 0:
                    // Single char field.
                    TextRun2 run = new TextRun2(reader.getStartNode().getDocument(),
                        Character.toString(parsedChar.getValue()), startProps.getRunProps());
                    builder.addNode(run);
                    break;
                default:
                    errorMessage = errorText(errorResult);
                    // The first error ends the pass, and runs collected so far are not used
                    // because resultRange stays null.
                    return;
            }
        }
        // The remapper stays open until the first range is added, so a pass that added nothing
        // leaves resultRange null.
        if (builder.isOpen())
            return;
        // Success.
        resultRange = builder.toRange();
    }

    //endregion

    //region Utils

    private static int parseDecimal(String results, CharHolder parsedChar)
    {
        // Only text starting with a digit is read as decimal. At most three characters are parsed,
        // e.g. "1234" is read as "123" and "65" as 65, which is 'A'. A failed parse gives code 2.
        if (StringUtils3.isNotEmpty(results) && (StringUtils3.isDigit(results.charAt(0))))
        {
            // Read at most the first three characters as a decimal number.
            int len = Math.min(results.length(), 3);
            return emitChar(
                NumberFormatHelper.parseIntDefaultMin(results.length() > len ? results.substring(0, len) : results),
                2, parsedChar);
        }
        else
            return 1;
    }

    /**
     * "0x" in either case starts a hex code. "0x" alone gives 2, and up to four digits are read,
     * e.g. "0x41" gives 'A' and "0x12345" reads "1234". A failed parse gives 3.
     */
    private static int parseHex(String results, CharHolder parsedChar)
    {
        int len;
        if (StringUtils3.startsWithIgnoreCase(results, "0x"))
        {
            if (results.length() == 2)
                return 2;
            len = Math.min(results.length() - 2, 4);
            return emitChar(
                NumberFormatHelper.parseHexOrMin(results.substring(2, 2 + len)), 3, parsedChar);
        }
        else
            return 1;
    }

    /**
     * Integer.MIN_VALUE marks a failed parse. At most 999 decimal or 0xFFFF hex reach here, so the
     * char cast keeps the value. A carriage return is rejected with 4 even though parsedChar is already
     * set.
     */
    private static int emitChar(int val, int errorResult, CharHolder parsedChar)
    {
        if (val == Integer.MIN_VALUE)
            return errorResult;
        parsedChar.setValue((char) val);
        if (parsedChar.getValue() == '\r')
            return 4;
        return 0;
    }

    private static int parseField(FieldValueHolder field, CharHolder parsedChar)
    {
        String results = field.formatName(true);
        // Hex goes first because "0x41" starts with the digit 0 and the decimal reader would
        // otherwise take it as 0.
        int hexResult = parseHex(results, parsedChar);
        if (hexResult != 1)
            return hexResult;
        return parseDecimal(results, parsedChar);
    }

    /**
     * Returns the shared math root only when both ends sit under the same one. Otherwise, or when
     * neither end is inside math, it returns null.
     */
    private static MathElement commonMath(NodeRange range)
    {
        MathElement startMath = findMathElement(range.getStartPos().getNode());
        if (startMath == findMathElement(range.getEndPos().getNode()))
        {
            return startMath;
        }
        else
        {
            return null;
        }
    }

    private static MathElement findMathElement(Node2 node)
    {
        // Takes the nearest ancestor of type 35, which is cast to MathElement, and returns its
        // root, not the ancestor itself.
        ContentNode4 ancestor = node.getAncestorOfType(35);
        if (ancestor == null)
        {
            return null;
        }
        else
        {
            return ((MathElement) ancestor).getMathRoot();
        }
    }

    /**
     * True when every child of first is contained in second. A first with no children gives true.
     */
    private static boolean sameChildren(ContentNode4 first, ContentNode4 second)
    {
        for (Node2 child : (java.util.List<Node2>) first.getChildNodes().toList())
        {
            if (!second.getChildNodes().contains(child))
            {
                return false;
            }
            second.appendChild(child);
        }
        return true;
    }

    //endregion

    //region Build

    private static void processField(NodeRemapper remapper, FieldValueHolder field)
    {
        // The range is always added, but edges are trimmed only for fully resolved fields.
        remapper.addRange(field.getPrimaryRef());
        if (!field.isFullyResolved())
        {
            return;
        }
        // Looks up the copies of the range's end nodes. Either may be null or not a TextRun2, and
        // trimEdge ignores null.
        TextRun2 startRun = Casts.cast(remapper.lookup(field.getPrimaryRef().getStartPos().getNode()), TextRun2.class);
        TextRun2 endRun = Casts.cast(remapper.lookup(field.getPrimaryRef().getEndPos().getNode()), TextRun2.class);
        trimEdge(startRun, true);
        trimEdge(endRun, false);
    }

    private void collectRefs(NodeRemapper remapper, DocumentContext3 table)
    {
        // Only inline nodes from the cells of the table rows are copied into a fresh run. If none are
        // found nothing is added, and the remapper stays open.
        ContentNode4<Node2> root = new StyledBox(reader.getStartNode().getDocument());
        for (LayoutNode row : table.getRows())
        {
            for (PropertyElement cell : row)
            {
                for (Node2 node : new NodeRange(cell, cell))
                {
                    if (node instanceof TextRunBase2)
                        root.appendChild(node.copy(false));
                }
            }
        }
        if (!root.hasChildNodes())
            return;
        remapper.addRange(new NodeRange(root.getFirstChild(), root.getLastChild()));
    }

    private void handleField(NodeRemapper remapper, FieldValueHolder field)
    {
        // A range holding a table is collected from the runs in its cells. Any other range is
        // copied as it is.
        DocumentContext3 table = findTable(field.getPrimaryRef());
        if (table != null)
        {
            if (!remapper.isOpen())
                // A preceding field reference has been used already, so the table is left out.
                return;
            collectRefs(remapper, table);
            return;
        }
        processField(remapper, field);
    }

    //region DocumentContext3

    private static DocumentContext3 findTable(NodeRange range)
    {
        // Returns the first node of type 5 in range order, or null.
        for (Node2 node : range)
        {
            if (node.getNodeType() == 5)
            {
                return (DocumentContext3)node;
            }
        }
        return null;
    }

    //endregion

    //region TextRun2

    private static void trimEdge(TextRun2 textRef, boolean atStart)
    {
        // Removes at most one character, and only when it is a separator. With one-character text,
        // both calls test the same character.
        if ((textRef == null) || StringUtils2.isEmpty(textRef.getText()))
            return;
        int i;
        if (atStart)
            i = 0;
        else
            i = textRef.getText().length() - 1;
        if (!TokenScanner.isSeparator(textRef.getText().charAt(i)))
            return;
        textRef.setText(StringUtils2.removeRange(textRef.getText(), i, 1)); // Output the remaining string.
    }

    //endregion

    //endregion

    //region NodeRemapper

    private static final class NodeRemapper implements PairVisitor
    {
        /**
         * Copies ranges into a fresh result tree. Through visitPair it records each original node
         * and its copy in both directions, so lookup and pruneDuplicates can use them.
         */
        private Node2 root;
        private DocumentNode2 owner;
        private HashMap<Node2, Node2> forward = new HashMap<>();
        private HashMap<Node2, Node2> backward = new HashMap<>();
        private boolean open = true;
        private Node2 tail;
        
        //region Initialization

        NodeRemapper(DocumentNode2 parentDocument, StyledBox startContainer)
        {
            // Builds FieldResult, then HeaderFooterBuilder, then a copy of the start container,
            // then an empty TextRun2. The TextRun2 is the insertion point and the FieldResult is the
            // tail that toRange spans.
            TextRun2 run = new TextRun2(parentDocument);
            ContentNode4<Node2> container = (StyledBox)startContainer.copy(false);
            ContentNode4<Node2> root = new HeaderFooterBuilder(parentDocument);
            ContentNode4<Node2> fieldResult = new FieldResult(parentDocument);
            fieldResult.appendChild(root);
            root.appendChild(container);
            container.appendChild(run);
            this.root = run;
            this.owner = parentDocument;
            this.tail = fieldResult;
        }

        //endregion

        //region Output

        final boolean isOpen()
        {
            return open;
        }

        final void addRange(NodeRange range)
        {
            // Cleared before copying, so the remapper counts as used even if the range copies
            // nothing.
            open = false;
            if (tryRemap(range))
                return;
            applyRemap(range, this.root);
        }

        final void addNode(Node2 node)
        {
            // A loose node gets a fresh StyledBox parent first, so it can be copied as a one-node
            // range like any other.
            new StyledBox(owner).appendChild(node);
            addRange(new NodeRange(node, node));
        }

        /**
         * Used only when both ends share a math root and their parents pass the isSameOrContains
         * check. The math ancestors are then rebuilt around the copy, and the placeholder copy of
         * the start node is removed afterwards.
         */
        private boolean tryRemap(NodeRange range)
        {
            MathElement mathRoot = commonMath(range);
            if (mathRoot == null)
                return false;
            ContentNode4 child = range.getStartPos().getNode().getParentNode();
            if (!NodeUtils2.isSameOrContains(range.getEndPos().getNode().getParentNode(), child))
            {
                // Ranges are different with respect to the mathematical expressions.
                return false;
            }
            Node2 newNode = remapChain(range.getStartPos().getNode(), mathRoot);
            applyRemap(range, newNode);
            newNode.remove();
            return true;
        }

        /**
         * Copies each container from node's parent up to mathRoot, nesting the previous copy inside the
         * next. It ends only on reaching mathRoot, so mathRoot must be an ancestor of node, which commonMath
         * ensures.
         */
        private Node2 remapChain(Node2 node, MathElement mathRoot)
        {
            ContentNode4 cur = node.getParentNode();
            Node2 first = null;
            ContentNode4 prevCopy = null;
            while (true)
            {
                ContentNode4<Node2> copy = (ContentNode4<Node2>)cur.copyNode(false, this);
                if (first == null)
                    first = copy.appendChild(node.copy(false));
                if (prevCopy != null) 
                    copy.appendChild(prevCopy);
                if (cur == mathRoot)
                {
                    this.root.getParentNode().insertAfter(copy, this.root);
                    return first;
                }
                cur = cur.getParentNode();
                prevCopy = copy;
            }
        }

        private void applyRemap(NodeRange range, Node2 target)
        {
            FieldResultBuilder.execute(range, target, null, this, 6);
        }

        private void pruneDuplicates()
        {
            // Drops a math element when its next sibling is a math element that maps to the same
            // original, or when it is detached, and the children match.
            for (Node2 node : ParagraphCollector.collect(new NodeRange(tail, tail), 35))
            {
                MathElement math = (MathElement)node;
                MathElement nextMath = Casts.cast(math.getNextSibling(), MathElement.class);
                if ((nextMath != null) &&
                    ((backward.get(math) == backward.get(nextMath)) ||
                    (math.isDetached())) &&
                    sameChildren(math, nextMath))
                    math.remove();
            }
        }

        final NodeRange toRange()
        {
            // Duplicates are pruned before the range is taken, so the result holds each math
            // element once.
            pruneDuplicates();
            return new NodeRange(this.tail, this.tail);
        }

        final Node2 lookup(Node2 node)
        {
            // Returns null for a node that was never copied.
            return MapUtils.mapGetOrNull(forward, node);
        }

        @Override
        public final void visitPair(Node2 originalNode, Node2 newNode)
        {
            forward.put(originalNode, newNode);
            backward.put(newNode, originalNode);
        }

        //endregion
    }

    //endregion

    //region CharHolder

    private static final class CharHolder
    {
        /**
         * Out parameter for the parsers. It stays 0 until a code is emitted.
         */
        private char value = 0;

        CharHolder()
        {
        }

        final void setValue(char value)
        {
            this.value = value;
        }

        final char getValue()
        {
            return value;
        }
    }

    //endregion

    //endregion
}
