/*
 * Parses a field code into positional arguments (sections) and switches, and lets callers read and
 * edit them. Parsing runs a TokenScanner either over the field itself (reload) or over raw text
 * with a parent resolver. parseArguments fills three lists: sections, switches, and entries, which
 * holds both kinds in source order. Every edit first calls flushPending, whose Updater refreshes
 * names and remaps stored node ranges, then changes the field through FieldEditor and reparses it
 * with reload, so the lists are rebuilt rather than patched. Parse problems are kept as an error
 * message, not thrown.
 */
package app.layout2;

import app.core.Casts;
import app.core.Lists;
import app.core.NullableInt32;
import app.layout2.NumberFormatHelper;
import app.core.StringUtils3;
import java.util.ArrayList;

final class FormatSwitches implements NameResolver2, NameTable2
{
    FormatSwitches(FieldBase field)
    {
        document = field;
        // Without a parent, lookupIndex returns 0 for every switch that is not a format switch.
        parent = Casts.cast(document, NameResolver2.class);
        // requiredCount and inverted must be set before reload, because parseArguments passes them
        // to the scanner.
        requiredCount = Flags.requiredCountOf(field.getStartToken());
        inverted = Flags.isInvertedToken(field.getStartToken());
        reload();
    }

    FormatSwitches(String text, NameResolver2 parent)
    {
        // Parses free text with no field: document stays null, so no payload is assigned, and
        // limit is fixed at 1024 instead of being read from the scanner.
        this.parent = parent;
        requiredCount = Flags.parseRequiredCount(text);
        inverted = Flags.parseInverted(text);
        TokenScanner scanner = new TokenScanner(text, this);
        try
        {
            parseArguments(scanner);
        }
        finally
        {
            // finish runs even if parsing throws.
            scanner.finish();
        }
        limit = 1024;
    }

    final ArrayList<FieldValueHolder> getSections()
    {
        return sections;
    }

    final NodeRange getRange()
    {
        // Range of the first argument; with no arguments this is a collapsed range at a new run.
        return toRange(getSection(0));
    }

    final SwitchEntry getFirstSwitch()
    {
        return switches.size() > 0 ? switches.get(0) : null;
    }

    final void reload()
    {
        // All three lists are cleared together because entries holds the same objects as sections
        // and switches, and replaceSwitch and replaceSection find items across them with indexOf.
        sections.clear();
        switches.clear();
        entries.clear();
        TokenScanner scanner = new TokenScanner(document, this);
        try
        {
            parseArguments(scanner);
            // These values come from the scanner only after the whole code has been parsed.
            limit = scanner.getWidth();
            minCount = scanner.getHeight();
            maxCount = scanner.getDepth();
            flagged = scanner.isBarcode();
            scanner.getStyle();
        }
        finally
        {
            scanner.finish();
        }
    }

    private boolean isComplete()
    {
        // Tells parseArguments whether the argument count required by the start token has been
        // reached.
        return sections.size() == requiredCount;
    }

    /**
     * Walks tokens in order. A switch token becomes pending. The next plain token is taken as that
     * switch's argument when lookupIndex of the switch is 2; otherwise it is a new section, and
     * the pending switch is stored without an argument. Example: switch A of kind 2 followed by v
     * gives switch A holding v; switch B of kind 1 followed by v gives switch B with no field plus
     * section v.
     */
    private void parseArguments(TokenScanner scanner)
    {
        scanner.scanBackward(inverted);
        // The first token read is kept as prefix; getKind maps it to a field type.
        prefix = scanner.getText();
        String pending = null;
        NodeRange pendingRange = null;
        // The flag passed to scanForward is true once the required number of arguments is reached
        // and no switch awaits its argument.
        while (scanner.scanForward(isComplete() && pending == null))
        {
            if (scanner.isInverted())
            {
                // A new switch arrives while another still waits, so the older one is stored
                // without an argument; for a format switch that is an error.
                if (pending != null)
                {
                    if (Flags.isFormatSwitch(pending))
                    {
                        errorMessage = "Error! Switch argument not specified.";
                    }
                    addSwitch(pendingRange, pending, null);
                    pending = null;
                    pendingRange = null;
                }
                int kind = lookupIndex(scanner.getText());
                // Tokens for which lookupIndex gives 0 are not switches this field knows and are
                // dropped.
                if (kind != 0)
                {
                    pending = scanner.getText();
                    pendingRange = scanner.getRight();
                    if (Flags.isPictureSwitch(pending))
                    {
                        // Only one picture switch is allowed, and no format switch may come before
                        // it. Either error only sets the message; the switch still stays pending
                        // and is stored as usual.
                        if (hasPictureSwitch())
                        {
                            errorMessage = "Error! Too many picture switches defined.";
                        }
                        else if (hasFormatSwitchFirst())
                        {
                            errorMessage = "Error! Picture switch must be first formatting switch.";
                            continue;
                        }
                    }
                }
            }
            else
            {
                // A plain token is a section unless the pending switch takes an argument (kind 2).
                boolean section = pending == null || lookupIndex(pending) != 2;
                FieldValueHolder t = new FieldValueHolder(document, scanner.getText(), scanner.getResult(), scanner.getRight(), scanner.getLeft());
                if (section)
                {
                    if (pending != null)
                    {
                        addSwitch(pendingRange, pending, null);
                        pending = null;
                        pendingRange = null;
                    }
                    addSection(t);
                }
                else
                {
                    addSwitch(pendingRange, pending, t);
                    pending = null;
                    pendingRange = null;
                }
                // Only a field with an owner gets the new value registered; text parsed without a
                // field skips this.
                if (document != null && document.hasOwner())
                {
                    document.getOwner2().assignPayload(t);
                }
            }
        }
        // A switch at the very end of the code has no argument; a format switch there is reported
        // as missing it.
        if (pending != null)
        {
            if (Flags.isFormatSwitch(pending))
            {
                errorMessage = "Error! Switch argument not specified.";
            }
            addSwitch(pendingRange, pending, null);
        }
    }

    private boolean hasPictureSwitch()
    {
        for (SwitchEntry e : switches)
        {
            if (Flags.isPictureSwitch(e.getName()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * True if any format switch is already stored, which means a picture switch arriving now is
     * not first.
     */
    private boolean hasFormatSwitchFirst()
    {
        for (SwitchEntry e : switches)
        {
            if (Flags.isFormatSwitch(e.getName()))
            {
                return true;
            }
        }
        return false;
    }

    final boolean isValidIndex(int index)
    {
        return index >= 0 && index < sections.size();
    }

    final FieldValueHolder getSection(int index)
    {
        return isValidIndex(index) ? sections.get(index) : null;
    }

    final FieldValueHolder findSection(String name)
    {
        SwitchEntry sw = findSwitch(name);
        // Null when the switch is absent or has no argument.
        return sw != null ? sw.getField() : null;
    }

    /**
     * Matches by prefix (the switch name starts with name); when several switches match, the last
     * one in source order wins.
     */
    private SwitchEntry findSwitch(String name)
    {
        SwitchEntry found = null;
        for (SwitchEntry e : switches)
        {
            if (StringUtils3.startsWith(e.getName(), name))
            {
                found = e;
            }
        }
        return found;
    }

    /**
     * Unlike findSwitch, this collects the argument of every matching switch, skipping switches
     * without one.
     */
    private Iterable<FieldValueHolder> getSectionsFor(String name)
    {
        ArrayList<FieldValueHolder> list = new ArrayList<FieldValueHolder>();
        for (SwitchEntry e : switches)
        {
            if (StringUtils3.startsWith(e.getName(), name) && e.hasField())
            {
                Lists.addAndGetIndex(list, e.getField());
            }
        }
        return list;
    }

    private ElementSequence findStyle(String name)
    {
        FieldValueHolder field = findSection(name);
        ElementSequence style = field != null ? field.formatResult() : null;
        return style != null ? style : null;
    }

    /**
     * Edits matching switches in the field. Here the prefix test is reversed from findSwitch: name
     * must start with the switch name. With index -1 every match is set, or removed when newValue
     * is null; otherwise only the index-th match is. If nothing matched and a value is given, a
     * new switch is appended. Example: with two matches and index 1, the first match only raises
     * count to 1 and the second is edited.
     */
    private void applyValue(String name, String newValue, int index)
    {
        // flushPending runs first, so stored names and ranges are current when they are edited.
        flushPending();
        boolean numbered = index != -1;
        boolean applied = false;
        int count = 0;
        for (SwitchEntry e : switches)
        {
            if (StringUtils3.startsWith(name, e.getName()))
            {
                if (numbered)
                {
                    if (index != count) 
                    {
                        count++;
                        continue;
                    }
                }
                if (newValue != null)
                {
                    FieldEditor.setFieldValue(this, e.getField(), newValue, false);
                }
                else
                {
                    FieldEditor.removeSwitch(e);
                }
                if (numbered)
                {
                    applied = true;
                    break;
                }
                applied = true;
            }
        }
        if (applied)
        {
            // The field text has changed, so the lists are rebuilt by reparsing.
            reload();
        }
        else if (newValue != null)
        {
            FieldEditor.addSwitchValue(this, name, newValue);
            reload();
        }
    }

    /**
     * A missing section maps to a collapsed range: start and end are the same new `TextRun2` of the
     * document.
     */
    private NodeRange toRange(FieldValueHolder t)
    {
        if (t != null)
        {
            return t.getPrimaryRef();
        }
        else
        {
            TextRun2 f = new TextRun2(document.getStartNode().getDocument());
            return new NodeRange(f, true, f, false);
        }
    }

    private void addSection(FieldValueHolder t)
    {
        // Every section is also appended to entries, which keeps the combined source order.
        Lists.addAndGetIndex(sections, t);
        Lists.addAndGetIndex(entries, t);
    }

    private void replaceSwitch(int index, SwitchEntry v)
    {
        // The old object must still be in switches; if indexOf gives -1, set throws
        // IndexOutOfBoundsException. The new entry takes the same position in both lists.
        int c = switches.indexOf((SwitchEntry)entries.get(index));
        switches.set(c, v);
        entries.set(index, v);
    }

    private void replaceSection(int index, FieldValueHolder t)
    {
        // Same rule as replaceSwitch, for sections.
        int c = sections.indexOf((FieldValueHolder)entries.get(index));
        sections.set(c, t);
        entries.set(index, t);
    }

    private void addSwitch(NodeRange range, String name, FieldValueHolder field)
    {
        SwitchEntry sw = new SwitchEntry(range, name, field);
        Lists.addAndGetIndex(switches, sw);
        Lists.addAndGetIndex(entries, sw);
    }

    @Override
    public final int lookupIndex(String value)
    {
        // Gives 2 for format switches. Other switches are looked up lower-cased in the parent, or
        // give 0 without one; parseArguments treats 0 as unknown and 2 as taking an argument.
        return Flags.isFormatSwitch(value) ? 2 : parent != null ? parent.lookupIndex(value.toLowerCase()) : 0;
    }

    final void flushPending()
    {
        // Every editing method calls this before changing the field.
        new Updater(this).run();
    }

    final boolean hasError()
    {
        return errorMessage != null;
    }

    final String getError()
    {
        return errorMessage;
    }

    final ArrayList<SwitchEntry> getSwitches()
    {
        return switches;
    }

    final int getMinCount()
    {
        return minCount;
    }

    final int getMaxCount()
    {
        return maxCount;
    }

    final int getLimit()
    {
        return limit;
    }

    final String getPrefix()
    {
        return prefix;
    }

    /**
     * The field type named by the keyword of the code (see Flags.codeOf).
     */
    final int getKind()
    {
        return Flags.codeOf(prefix);
    }

    final boolean isFlagged()
    {
        return flagged;
    }

    final FieldBase getDocument()
    {
        return document;
    }

    /**
     * Sets, clears or appends the argument at index. A null value removes the argument only when
     * it is the last one; for an earlier one setFieldValue is called with null. Past the end, the
     * gap is padded with null arguments. Example: with 2 sections and index 4, args has 3
     * elements, the first two null and the last newValue.
     */
    final void setArgument(int index, String newValue)
    {
        flushPending();
        boolean explicit = Flags.requiredCountOf(document.getStartToken()) == index;
        FieldValueHolder t = getSection(index);
        if (t != null)
        {
            if (newValue == null && index == sections.size() - 1)
            {
                FieldEditor.removeSection(t);
            }
            else
            {
                FieldEditor.setFieldValue(this, t, newValue, explicit);
            }
            reload();
        }
        else if (newValue != null)
        {
            String[] args = new String[index - sections.size() + 1];
            args[args.length - 1] = newValue;
            FieldEditor.addArguments(this, args, explicit);
            reload();
        }
    }

    final ArrayList<Object> getEntries()
    {
        return entries;
    }

    /**
     * -1 stands both for an absent switch and for an argument that does not parse to a number.
     */
    final double getDouble(String name)
    {
        double result;
        if (!contains(name))
        {
            return -1;
        }
        result = NumberFormatHelper.parseDoubleStrict(getValue(name, false));
        if (!Double.isNaN(result))
        {
            return result;
        }
        return -1;
    }

    final NullableInt32 getDecimal(String name)
    {
        // Callers must check contains first; an absent switch throws IllegalStateException.
        if (!contains(name))
        {
            throw new IllegalStateException();
        }
        else
        {
            // A value that is not a whole number gives an empty result.
            try
            {
                return new NullableInt32(NumberFormatHelper.parseIntTrim(getValue(name, false)));
            }
            catch (NumberFormatException e)
            {
                return new NullableInt32();
            }
        }
    }

    /**
     * One formatted name for each matching switch argument, in source order; arguments that format
     * to null are left out.
     */
    final Iterable<String> getValues(String name)
    {
        ArrayList list = new ArrayList<String>();
        for (FieldValueHolder t : getSectionsFor(name))
        {
            String v = t.formatName(true);
            if (v != null)
            {
                Lists.addAndGetIndex(list, v);
            }
        }
        return list;
    }

    final String getValue(String name, boolean empty)
    {
        FieldValueHolder field = findSection(name);
        String v = field != null ? field.formatName(true) : null;
        // empty chooses "" over null when the switch or its text is missing.
        return v != null ? v : empty ? "" : null;
    }

    final ElementSequence getStyleFor(String name)
    {
        return findStyle(name);
    }

    final NodeRange getRangeByName(String name)
    {
        return toRange(findSection(name));
    }

    final String getText(int index, boolean trim, boolean empty)
    {
        FieldValueHolder t = getSection(index);
        // Null or "" (per empty) when index is out of range.
        return t != null ? t.formatName(trim) : empty ? "" : null;
    }

    /**
     * Whether the field code has the \! switch, which locks the result: fields the result brings
     * in (INCLUDETEXT, REF) are not updated.
     */
    final boolean isLocked()
    {
        return contains("\\!");
    }

    @Override
    public final boolean contains(String name)
    {
        // Prefix match through findSwitch, so any switch whose name starts with name counts.
        return findSwitch(name) != null;
    }

    @Override
    public final String nameAt(int index)
    {
        // Trimmed text of the argument at index, or null when out of range.
        return getText(index, true, false);
    }

    final void setSwitchValue(String name, String newValue, int index)
    {
        applyValue(name, newValue, index);
    }

    private String prefix;
    private int requiredCount;
    private boolean inverted;
    private int minCount;
    private int maxCount;
    private int limit;
    private boolean flagged;
    private ArrayList<FieldValueHolder> sections = new ArrayList<FieldValueHolder>();
    private ArrayList<SwitchEntry> switches = new ArrayList<SwitchEntry>();
    /**
     * Holds the same SwitchEntry and FieldValueHolder objects as the two typed lists, in code
     * order; Updater indexes through it.
     */
    private ArrayList<Object> entries = new ArrayList<Object>();
    private FieldBase document;
    private NameResolver2 parent;
    /**
     * Last parse error message; reload does not reset it.
     */
    private String errorMessage;

    /**
     * Brings stored positions back in line with the document. Names are refreshed only when the
     * field has an owner. Then, for each range of each entry, where trimStart yields a run, every
     * position of an earlier entry that sits on that range's start node is moved onto the run with
     * its offset kept.
     */
    private static final class Updater {
        Updater(FormatSwitches f)
        {
            owner = f;
        }

        void run()
        {
            if (owner.document.hasOwner())
            {
                for (FieldValueHolder t : owner.getSections())
                {
                    t.ensureName();
                }
                for (SwitchEntry e : owner.getSwitches())
                {
                    if (e.hasField())
                    {
                        e.getField().ensureName();
                    }
                }
            }
            // Entries are visited from last to first; for each one the switch argument, the switch
            // token and the section range are handled in that order, and each step only acts on
            // its own entry type.
            for (int i = owner.entries.size() - 1; i >= 0; i--)
            {
                updatePicture(i);
                updateSwitch(i);
                updateSection(i);
            }
        }
        private void updateSection(int index)
        {
            FieldValueHolder t = Casts.cast(owner.entries.get(index), FieldValueHolder.class);
            if (t == null)
            {
                return;
            }
            applyState(t.getPrimaryRef(), index, false);
        }

        private void updateSwitch(int index)
        {
            SwitchEntry e = Casts.cast(owner.entries.get(index), SwitchEntry.class);
            if (e == null)
            {
                return;
            }
            applyState(e.getRange(), index, false);
        }

        private void updatePicture(int index)
        {
            SwitchEntry e = Casts.cast(owner.entries.get(index), SwitchEntry.class);
            if (e != null && e.hasField())
            {
                applyState(e.getField().getPrimaryRef(), index, true);
            }
        }

        /**
         * For each entry before index, records whether its positions lie on the start node of
         * range: startFlags for a section, rangeFlags and endFlags for a switch token and its
         * argument. With picture set, headFlags compares the switch at index itself with its own
         * argument.
         */
        private StateArray buildState(int index, NodeRange range, boolean picture)
        {
            StateArray states;
            states = new StateArray(index);
            if (picture)
            {
                SwitchEntry prev = (SwitchEntry)owner.entries.get(index);
                states.setHeadFlags(combineFlags(prev.getRange(), range));
            }
            for (int i = 0; i < index; i++)
            {
                states.getStates()[i] = new ArgState();
                SwitchEntry e = Casts.cast(owner.entries.get(i), SwitchEntry.class);
                if (e != null)
                {
                    states.getStates()[i].setRangeFlags(combineFlags(e.getRange(), range));
                    if (e.hasField())
                    {
                        states.getStates()[i].setEndFlags(combineFlags(e.getField().getPrimaryRef(), range));
                    }
                }
                FieldValueHolder t = Casts.cast(owner.entries.get(i), FieldValueHolder.class);
                if (t != null)
                {
                    states.getStates()[i].setStartFlags(combineFlags(t.getPrimaryRef(), range));
                }
            }
            return states;
        }

        private void applyState(NodeRange range, int index, boolean picture)
        {
            StateArray states = buildState(index, range, picture);
            // A null result from trimStart means nothing is moved.
            TextRun2 start = range.trimStart();
            if (start != null)
            {
                propagate(states, index, start);
            }
        }

        /**
         * Rebuilds each flagged range and stores the new objects through replaceSwitch and
         * replaceSection, keeping entries and the typed lists in step.
         */
        private void propagate(StateArray states, int index, Node2 start)
        {
            if (states.getHeadFlags().hasChange())
            {
                SwitchEntry prev = (SwitchEntry)owner.entries.get(index);
                NodeRange range = remapRange(prev.getRange(), states.getHeadFlags(), start);
                owner.replaceSwitch(index, prev.withRange(range));
            }
            for (int i = 0; i < index; i++)
            {
                ArgState state = states.getStates()[i];
                if (state.getEndFlags().hasChange())
                {
                    // prev is re-read from entries before each change, so a switch whose argument
                    // and token both move keeps both updates.
                    SwitchEntry prev = (SwitchEntry)owner.entries.get(i);
                    NodeRange range = remapRange(prev.getField().getPrimaryRef(), state.getEndFlags(), start);
                    FieldValueHolder t = prev.getField().withNode(range);
                    owner.replaceSwitch(i, prev.withField(t));
                }
                if (state.getRangeFlags().hasChange())
                {
                    SwitchEntry prev = (SwitchEntry)owner.entries.get(i);
                    NodeRange range = remapRange(prev.getRange(), state.getRangeFlags(), start);
                    owner.replaceSwitch(i, prev.withRange(range));
                }
                if (state.getStartFlags().hasChange())
                {
                    FieldValueHolder t = (FieldValueHolder)owner.entries.get(i);
                    NodeRange range = remapRange(t.getPrimaryRef(), state.getStartFlags(), start);
                    owner.replaceSection(i, t.withNode(range));
                }
            }
        }

        private static final class StateArray {
            StateArray(int size)
            {
                states = new ArgState[size];
                headFlags = ChangeFlags.NONE;
            }

            final void setHeadFlags(ChangeFlags headFlags)
            {
                this.headFlags = headFlags;
            }

            final ArgState[] getStates()
            {
                return states;
            }

            final ChangeFlags getHeadFlags()
            {
                return headFlags;
            }
            private ArgState[] states;
            private ChangeFlags headFlags;
        }

        private static final class ArgState {
            ArgState()
            {
                rangeFlags = endFlags = startFlags = ChangeFlags.NONE;
            }

            final void setStartFlags(ChangeFlags startFlags)
            {
                this.startFlags = startFlags;
            }

            final void setEndFlags(ChangeFlags flags)
            {
                endFlags = flags;
            }

            final void setRangeFlags(ChangeFlags flags)
            {
                rangeFlags = flags;
            }

            final ChangeFlags getStartFlags()
            {
                return startFlags;
            }

            final ChangeFlags getEndFlags()
            {
                return endFlags;
            }

            final ChangeFlags getRangeFlags()
            {
                return rangeFlags;
            }
            private ChangeFlags startFlags;
            private ChangeFlags endFlags;
            private ChangeFlags rangeFlags;
        }

        /**
         * One pair of booleans: whether a range's start and end lie on the compared node. NONE is
         * the shared all-false value.
         */
        private static final class ChangeFlags {
            ChangeFlags(boolean start, boolean end)
            {
                changedStart = start;
                changedEnd = end;
            }

            final boolean hasChange() {
                return changedStart || changedEnd;
            }

            final boolean isEndChanged()
            {
                return changedEnd;
            }

            final boolean isStartChanged()
            {
                return changedStart;
            }
            private boolean changedStart;
            private boolean changedEnd;
            static ChangeFlags NONE = new ChangeFlags(false, false);
        }
        /**
         * Both tests compare with b's start node by identity. Example: a from node X to node Y and
         * b starting at Y give start false, end true.
         */
        private static ChangeFlags combineFlags(NodeRange a, NodeRange b)
        {
            boolean startChanged = a.getStartPos().getNode() == b.getStartPos().getNode();
            boolean endChanged = a.getEndPos().getNode() == b.getStartPos().getNode();
            return new ChangeFlags(startChanged, endChanged);
        }

        /**
         * Only flagged positions move onto start, keeping their offsets; the others are reused.
         * Example: flags (false, true) on X:2 to Y:5 give X:2 to start:5.
         */
        private static NodeRange remapRange(NodeRange range, ChangeFlags flags, Node2 start)
        {
            NodeCursor2 startPos = flags.isStartChanged() ? new NodeCursor2(start, range.getStartPos().getOffset()) : range.getStartPos();
            NodeCursor2 endPos = flags.isEndChanged() ? new NodeCursor2(start, range.getEndPos().getOffset()) : range.getEndPos();
            return new NodeRange(startPos, endPos);
        }
        private FormatSwitches owner;
    }
}
