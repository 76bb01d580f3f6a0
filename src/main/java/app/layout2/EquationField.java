package app.layout2;

import app.core.Casts;
import app.core.Lists;

import java.util.ArrayList;

final class EquationField {

    private static app.core.Pattern2 fieldPattern = new app.core.Pattern2(
        "EQ\\s*(?:\\\\\\*\\s*jc([0-5]{1}))?\\s*(?:\\\\\\*\\s*\\x22Font\\:(.*)\\x22)?\\s*(?:\\\\\\*\\s*hps([0-9]+))?\\s*\\\\o\\s*(\\\\a[ldr]{1}\\s*)?\\(\\\\s\\s*\\\\up\\s*([0-9]+)\\s*\\((.*)\\)\\s*,\\s*(.*)\\)",
        0);

    /**
     * Visitor that addRun applies to every node it inserts.
     */
    private DocumentSaveVisitor parent;
    /**
     * Supplies owner.getSaveFormat(), which picks the output form in layout.
     */
    private SheetCalcState settings;
    /**
     * Nodes inserted by addRun, kept so finishRuns can remove them again.
     */
    private ArrayList<Node2> runs;

    EquationField(
            final DocumentSaveVisitor parent, final SheetCalcState fs) {

        super();

        this.runs = new ArrayList<>();
        this.settings = fs;
        this.parent = parent;
    }

    private static TextRunPair parseFieldCode(
            final FieldBase field) {

        final String fieldCode;
        ArrayList<app.core.RegexMatcher> lst;
        app.core.RegexGroups groups;
        TextRunPair data;
        NodeRange iter;

        fieldCode = field.getText();

        lst = fieldPattern.matchAll(fieldCode);
        if (lst.size() != 1) {
            return null;
        }

        groups = lst.get(0).groups();
        data = new TextRunPair();

        if (groups.group(1).isMatched()) {
            data.startMark = NumberFormatHelper.parseIntTrim(
                    groups.group(1).getGroup());
        }

        if (groups.group(3).isMatched()) {
            data.endMark = NumberFormatHelper.parseIntTrim(
                    groups.group(3).getGroup());
        }

        data.maxMark = NumberFormatHelper.parseIntTrim(
                groups.group(5).getGroup()) * 2;

        data.minMark = (Integer)MergeUtil.getValueOrDefault(
                field.getProperties(), 190, Integer.valueOf(0));

        data.flags = (Integer)MergeUtil.getValueOrDefault(
                field.getProperties(), 390, Integer.valueOf(0));

        // Both texts are cut from the same node range; the group indices are offsets into the
        // field code, which splitIntoRuns maps onto the runs of this range.
        iter = field.getRangeFor(0);

        splitIntoRuns(
                groups.group(6).getGroup(),
                groups.group(6).getIndex(),
                iter,
                data.getLeftText());

        splitIntoRuns(
                groups.group(7).getGroup(),
                groups.group(7).getIndex(),
                iter,
                data.getRightText());

        return data;
    }

    /**
     * Nests root (LevelSetting), then frac (NullStage), then cont, then numer and denom. cont has
     * paragraph properties with row spacing rule 1, alignment 3 and zero spacing. finishBuild runs
     * before the two sides are filled, so the text elements are appended to an already finished
     * skeleton.
     */
    private static MathElement buildFieldTree(
            final TextRun2 refNode) {

        final TextRunPair data;
        ParagraphProperties paraProps;

        final DocumentNode2 parent;
        parent = refNode.getDocument();

        data = (TextRunPair)refNode.getRunPr().getProperty(885);

        final MathElement root = new MathElement(parent, new LevelSetting());
        final ContentNode4<Node2> frac = new MathElement(parent, new NullStage());
        paraProps = new ParagraphProperties();

        paraProps.setRowSpacingRule(1);
        paraProps.setAlignment(3);
        paraProps.setRowSpacing(0);

        // Seeds the single column entry on cont that appendSplit extends for each extra left
        // character.
        addLineSpacing(paraProps, data.startMark);

        final ContentNode4<Node2> cont;
        cont = new MathElement(parent, paraProps, refNode.getRunPr());
        final MathElement numer = new MathElement(parent, new BooleanFlagNode());
        final MathElement denom = new MathElement(parent, new BooleanFlagNode());

        cont.appendChild(numer);
        cont.appendChild(denom);
        frac.appendChild(cont);
        root.appendChild(frac);
        root.finishBuild();

        // Left text fills the upper element and right text the lower; an empty left side leaves
        // numer without children.
        appendSide(parent, data, numer, true);
        appendSide(parent, data, denom, false);

        return root;
    }

    /**
     * Rebuilds the field as flat runs: a start marker, one run holding the reconstructed field
     * code, each left fragment with its own formatting, the separator "),", each right fragment,
     * ")", and two closing marker nodes. The array holds the fragment counts plus these 6 fixed
     * nodes. With 2 left fragments and 1 right fragment it has 9 slots, and the right fragment
     * lands at index 5.
     */
    static Node2[] buildFieldRuns(
            final TextRun2 refNode) {

        final TextRunPair data;
        final Node2[] runs;

        final DocumentNode2 parent;
        parent = refNode.getDocument();

        data = (TextRunPair)refNode.getRunPr().getProperty(885);

        runs = new Node2[data.getLeftText().getCount() +
                6 +
                data.getRightText().getCount()];

        final PropertySet4 pp = new RunSource();
        pp.setValue(190, data.minMark);

        runs[0] = new GroupNode2(
                parent, (RunSource)pp.copyResolved(), 49);

        final Object[] a = new Object[4];
        a[0] = data.startMark;
        a[1] = refNode.getHelper().getAsciiFont();
        a[2] = data.endMark;
        a[3] = data.maxMark / 2;

        // The code opens two parentheses; the fragment runs and the "),", ")" runs that follow
        // close them in the order the pattern expects.
        final String temp = app.core.StringUtils2.format(
                "EQ \\* jc{0} \\* \"Font:{1}\" \\* hps{2} \\o\\ad(\\s\\up {3}(", a);

        runs[1] = new TextRun2(
                parent, temp, (RunSource)pp.copyResolved());

        int idx = 2;

        for (final CacheKey tp : data.getLeftText()) {
            runs[idx] = new TextRun2(
                    parent, tp.key, (RunSource)tp.data.copyResolved());
            ++idx;
        }

        runs[idx] = new TextRun2(
                parent, "),", (RunSource)pp.copyResolved());

        ++idx;
        for (final CacheKey tp : data.getRightText()) {
            runs[idx] = new TextRun2(
                    parent, tp.key, (RunSource)tp.data.copyResolved());
            ++idx;
        }

        runs[idx] = new TextRun2(
                parent, ")", (RunSource)pp.copyResolved());

        ++idx;
        runs[idx] = new ElementNode2(
                parent, (RunSource)pp.copyResolved(), 49);

        ++idx;
        runs[idx] = new FlaggedShape(
                parent, (RunSource)pp.copyResolved(), 49, true);

        return runs;
    }

    /**
     * Builds a FieldBase from the range's start, middle and end elements and parses its code text.
     */
    private static TextRunPair parseFieldAt(
            final ElementRange range) {

        final FieldBase d;
        d = CodecFactory.createWithContext(
                range.getStartElement(), range.getMiddleElement(), range.getEndElement());

        return parseFieldCode(d);
    }

    /**
     * Leaves the document unchanged when the code doesn't parse. Otherwise the new empty run gets
     * a resolved copy of the start element's run properties and carries the parsed data under key
     * 885, where buildFieldTree and buildFieldRuns look it up. It is inserted before the start
     * element, so it lies outside the start-to-end span passed to joinWithMode.
     */
    static void insertField(
            final ElementRange range) {

        final TextRun2 run;
        final TextRunPair data;

        data = parseFieldAt(range);
        if (data == null) {
            return;
        }

        run = new TextRun2(range.getStartElement().getDocument(), "",
                (RunSource)range.getStartElement().getRunProps().copyResolved());

        run.getRunPr().setProperty(885, data);

        range.getStartElement().getParentNode().insertBefore(
                run, range.getStartElement());

        TableRangeRemover.joinWithMode(range.getStartElement(), true,
                range.getEndElement(), true, 0);
    }

    /**
     * Inserts run directly after refNode and records it for finishRuns, then visits it, so the
     * visitor sees the node already in place.
     */
    private void addRun(
            final Node2 run,
            final Node2 refNode) {

        refNode.getParentNode().insertAfter(run, refNode);
        Lists.addAndGetIndex(runs, run);
        run.accept(parent);
    }

    /**
     * Returns the first node of type 21 whose text span, counted from the range start, covers pos.
     * With node lengths 3 and 4, pos 5 skips the first node (0+3 is not above 5) and returns the
     * second (3+4 > 5). If no node qualifies, falls back to the node at the range end position,
     * cast through Casts.safeCast.
     */
    private static TextRun2 findRunAt(
            final NodeRange range,
            final int pos) {

        int next = 0;

        for (final Node2 run : range) {
            if (next + run.getTextLength() > pos &&
                    run.getNodeType() == 21) {

                return (TextRun2)run;
            }

            next += run.getTextLength();
        }

        return Casts.safeCast(range.getEndPos().getNode(), TextRun2.class);
    }

    /**
     * Shifts a side by the weighted length mismatch, where difference is the right length times
     * minMark minus the left length times endMark. The truncated absolute value is divided by the
     * chosen side's length and multiplied by 5 when startMark is 1, otherwise by 4. Right 4 chars
     * with minMark 20 and left 2 chars with endMark 24 give 80 − 48 = 32, so the left side gets 32
     * / 2 × 4 = 64 and the right side 0.
     */
    private static int computeOffset(
            final TextRunPair data,
            final boolean left) {

        final double difference;
        final int numerator;
        final int denom;

        difference = (double)(data.getRightText().getText().length() * data.minMark) -
                data.getLeftText().getText().length() * data.endMark;

        if (data.startMark == 1) {
            numerator = 5;
        } else {
            numerator = 4;
        }

        final RunList pair = (left ? data.getLeftText() : data.getRightText());
        denom = pair.getText().length();

        // Integer division happens before the multiply, so a difference of 33 over 2 chars gives
        // 16 × 4 = 64, not 66.
        final int offset = (int)Math.abs(difference) / denom * numerator;

        // only the shorter side is shifted
        if (difference > 0.0 && left || difference < 0.0 && !left) {
            return offset;
        }

        return 0;
    }

    /**
     * Text offset at which run starts inside range, the counterpart of findRunAt. Returns 0 when
     * run isn't in the range, which is also the offset of the first node.
     */
    private static int indexOfRun(
            final NodeRange range,
            final TextRun2 run) {

        int pos = 0;

        for (final Node2 r : range) {
            if (r == run) {
                return pos;
            }

            pos += r.getTextLength();
        }

        return 0;
    }

    /**
     * Only an empty left side is skipped; getFirstRun on the right side is read unconditionally.
     * Each side uses its first fragment's formatting for the whole text, with indentLeft set to
     * endMark on the left and minMark on the right. jc values 1 and 2 go through appendSplit, and
     * every other value adds the whole text as one element.
     */
    private static void appendSide(
            final DocumentNode2 parent,
            final TextRunPair data,
            final MathElement parentNode,
            final boolean left) {

        RunSource opts;
        RunList pair;
        final String text;

        if (left && data.getLeftText().getCount() == 0) {
            return;
        }

        if (left) {
            opts = (RunSource)data.getLeftText().getFirstRun().data.copyResolved();
            opts.setIndentLeft(data.endMark);
            pair = data.getLeftText();
        } else {
            opts = (RunSource)data.getRightText().getFirstRun().data.copyResolved();
            opts.setIndentLeft(data.minMark);
            pair = data.getRightText();
        }

        text = pair.getText();

        if (data.startMark != 1 && data.startMark != 2) {
            appendText(text, parent, opts, parentNode);
        } else {
            appendSplit(parent, data, parentNode, left, text, opts);
        }
    }

    /**
     * When both sides have the same character count, each character becomes its own element. On
     * the left side, each character after the first also adds a column entry to cont's paragraph
     * properties (numer's parent), so "ab" over "cd" ends with two entries. Unequal lengths keep
     * the text whole and set its spacing from computeOffset instead.
     */
    private static void appendSplit(
            final DocumentNode2 parent,
            final TextRunPair data,
            final MathElement parentNode,
            final boolean left,
            final String text,
            final RunSource opts) {

        int idx;
        int endIdx;

        if (data.getLeftText().getText().length() ==
                data.getRightText().getText().length()) {
            idx = 0;

            while (idx < text.length()) {
                if (idx > 0 && left) {
                    final MathElement mathElement = (MathElement)parentNode.getParentNode();
                    addLineSpacing(
                            (ParagraphProperties)mathElement.getMathProperties(),
                            data.startMark);
                }

                endIdx = idx + 1;
                appendText(
                        text.substring(idx, endIdx),
                        parent, opts, parentNode);

                idx = endIdx;
            }
        } else {
            opts.setSpacing(computeOffset(data, left));

            appendText(
                    text, parent, opts, parentNode);
        }
    }

    /**
     * Appends one ModeHolder to the column list of pp, with its mode mapped from a jc value by
     * toJustification.
     */
    private static void addLineSpacing(
            final ParagraphProperties pp,
            final int align) {

        final ModeHolder lineSpace;
        lineSpace = new ModeHolder();
        lineSpace.setMode(toJustification(align));
        pp.getColumns().add(lineSpace);
    }

    /**
     * Cuts text, which starts at offsetParam in the field code, into pieces that each lie inside
     * one run of range, keeping that run's resolved formatting. With runs of length 10 and 4, text
     * of length 4 at offset 8 gives chars 8–9 of the first run and chars 0–1 of the second. The
     * run texts in range must line up with the field code offsets for the pieces to match.
     */
    private static void splitIntoRuns(
            final String text,
            final int offsetParam,
            final NodeRange range,
            final RunList list) {

        TextRun2 run;
        CacheKey tp;
        String subStr;

        int idx = 0;
        int len = text.length();

        while (len > 0) {
            final int pos = offsetParam + idx;
            run = findRunAt(range, pos);

            final int start = pos - indexOfRun(range, run);
            tp = new CacheKey();

            int L2 = Math.min(run.getText().length() - start, len);
            subStr = run.getText().substring(start, start + L2);
            tp.key = subStr;

            tp.data = (RunSource)run.getRunPr().copyResolved();
            list.add(tp);

            idx += L2;
            len -= L2;
        }
    }

    /**
     * Each text piece gets its own wrapper element of kind 8 under parentNode.
     */
    private static void appendText(
            final String text,
            final DocumentNode2 parent,
            final RunSource opts,
            final MathElement parentNode) {

        final TextRun2 run;
        run = new TextRun2(parent, text, opts);

        final ContentNode4<Node2> element;
        element = new MathElement(parent, new FixedKindNode(8));
        parentNode.appendChild(element);

        element.appendChild(run);
    }

    /**
     * Each run is inserted after the previous one, so the document order matches the array order.
     */
    private  void chainRuns(
            final Node2[] runs,
            final Node2 refNode) {

        Node2 ref;
        ref = refNode;

        for (final Node2 run : runs) {
            addRun(run, ref);
            ref = run;
        }
    }

    /**
     * Maps a jc value to a mode: 3 gives 1, 4 and 5 give 3, and anything else, including 0 to 2,
     * gives 2.
     */
    private static int toJustification(
            final int align) {

        switch (align) {
            case 3:
                return 1;
            case 4:
                return 3;
            case 5:
                return 3;
            default:
                return 2;
        }
    }

    /**
     * Save formats 10, 11 and 30 get the flat field-code runs, the formats listed next get
     * nothing, and any other format gets the math tree. All inserted nodes stay in place until
     * finishRuns.
     */
    final void layout(
            final TextRun2 refNode) {

        switch (settings.owner.getSaveFormat()) {
            case 10:
            case 11:
            case 30:
                     chainRuns(buildFieldRuns(refNode), refNode);
                     break;
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 31:
            case 50:
            case 51:
            case 70:
                     break;
            default:
                     addRun(buildFieldTree(refNode), refNode);
                     break;
        }
    }

    /**
     * Removes each node that layout inserted through addRun.
     */
    final void finishRuns() {
        for (final Node2 node : this.runs) {
            node.remove();
        }
    }
}
