/*
 * Converts a node's resolved property set into a TextStyle2. build creates fresh accumulators,
 * then offers each non-null entry to the int, dimension, boolean and size handlers in turn and
 * finally to its own switch; their id sets are disjoint, and unknown ids are ignored. After the
 * loop it resolves tab width and indentation, list-level metrics and frame formatting, which read
 * state the loop left in fields. It then stores the interned parts, an empty-run flag and a wrap
 * mode on the result; the fields serve one build call and are overwritten by the next.
 */
package app.layout2;

final class PropertyApplier2 {
    private SourceData source;
    private DocumentContext context;
    /**
     * True from the start of each build until a 1290 or 1292 entry clears it; applyFrame sets line
     * rule 1 only while it is still true.
     */
    private boolean resetPending;
    /**
     * topMargin and leftMargin start from the default of property 1430 and feed setSpaceBefore in
     * applyFrame.
     */
    private int topMargin;
    private int leftMargin;
    private StyleSlots columnSettings;
    private TextStyle2 targetProps;
    private IndexedSpans tabStops;
    /**
     * isFramed checks these ids on a type-5 next block's first-row data; if any is present, the
     * paragraph does not count as framed.
     */
    private static int[] frameIds = new int[] {
        4170, 4190, 4180, 4150, 4200, 4160,
    };
    /**
     * These are the same ids applyIntProperty handles; isFramed checks them on the next block's
     * style or on the next table row's style.
     */
    private static int[] ribbonIds = new int[] {
        1292, 1302, 1290, 1320, 1300, 1330,
    };

    PropertyApplier2(DocumentContext context, SourceData source) {
        this.context = context;
        this.source = source;
    }

    /**
     * Maps ids 1350 to 1400 onto columnSettings slots 3, 1, 0, 2, 4 and 5, building each slot from
     * the LineFormat's fields. For any other id it returns false without touching anything, so
     * build tries the next handler.
     */
    private boolean applyDimensions(int id, Object value) {
        int slot;
        switch(id) {
            case 1350:
                slot = 3;
                break;
            case 1360:
                slot = 1;
                break;
            case 1370:
                slot = 0;
                break;
            case 1380:
                slot = 2;
                break;
            case 1390:
                slot = 4;
                break;
            case 1400:
                slot = 5;
                break;
            default:
                return false;
        }
        LineFormat line = (LineFormat)value;
        columnSettings.setSlot(
            slot,
            DimensionHelper.create(context,
                line.getWeightOrDefault(),
                line.getStyle(),
                line.getTheme(),
                line.getDistance(),
                line.isVisible(),
                line.isShadow(),
                line.isSelected(),
                false));
        return true;
    }

    /**
     * Writes to targetProps.getFontOrCreate() and scales most values by 50. Only 1290 and 1292
     * clear resetPending, which later decides a line-rule default in applyFrame.
     */
    private boolean applyIntProperty(int id, Object value) {
        switch (id) {
            case 1290: {
                resetPending = false;
                targetProps.getFontOrCreate().setLineRule(((Integer)value).intValue());
                return true;
            }
            case 1292: {
                resetPending = false;
                targetProps.getFontOrCreate().setLeftIndent(((Integer)value).intValue() * 50);
                return true;
            }
            case 1300: {
                targetProps.getFontOrCreate().setOutline(((Integer)value).intValue());
                return true;
            }
            case 1302: {
                targetProps.getFontOrCreate().setRightIndent(((Integer)value).intValue() * 50);
                return true;
            }
            case 1310: {
                int v = ((Integer)value).intValue();
                if (v <= 0)
                    value = Integer.valueOf(0x80000000);
                targetProps.getFontOrCreate().setFirstLine(((Integer)value).intValue() * 50);
                return true;
            }
            case 1320: {
                targetProps.getFontOrCreate().setWidowControl(((Integer)value).intValue());
                return true;
            }
            case 1330: {
                targetProps.getFontOrCreate().setAlignment(((Integer)value).intValue());
                return true;
            }
            case 1340: {
                targetProps.getFontOrCreate().setDropCap(((Integer)value).intValue());
                return true;
            }
            // Replaces the default frame height set in build, scaled by 50 the same way.
            case 1430: {
                IntPair5 pair = (IntPair5)value;
                leftMargin = pair.getValue() * 50;
                topMargin = pair.getMode();
                return true;
            }
            case 1480: {
                targetProps.getFontOrCreate().setWrapMode(((Integer)value).intValue());
                return true;
            }
            case 1490: {
                // One scaled value feeds two setters here, and 1500 repeats the pattern with
                // another pair.
                int v = ((Integer)value).intValue() * 50;
                targetProps.getFontOrCreate().setLineSpacing(v);
                targetProps.getFontOrCreate().setKeepNext(v);
                return true;
            }
            case 1500: {
                int v = ((Integer)value).intValue() * 50;
                targetProps.getFontOrCreate().setSpaceAfter(v);
                targetProps.getFontOrCreate().setTabStop(v);
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * Nested checks act as a switch: 1070 superscript, 1090 underline, 1240 italic, 1250 strike,
     * 1260 visible, 1560 shadowed, and false for anything else.
     */
    private boolean applyBoolProperty(int id, Object value) {
        if (id != 1070) {
            if (id != 1090) {
                if (id != 1240) {
                    if (id != 1250) {
                        if (id != 1260) {
                            if (id != 1560) {
                                return false;
                            }
                            targetProps.setShadowed(((Boolean)value).booleanValue());
                            return true;
                        }
                        targetProps.setVisible(((Boolean)value).booleanValue());
                        return true;
                    }
                    targetProps.setStruck(((Boolean)value).booleanValue());
                    return true;
                }
                targetProps.setItalic(((Boolean)value).booleanValue());
                return true;
            }
            targetProps.setUnderlined(((Boolean)value).booleanValue());
            return true;
        }
        targetProps.setSuperscript(((Boolean)value).booleanValue());
        return true;
    }

    /**
     * Pairs of ids let a non-zero raw value beat a scaled one whatever their order in spec: 1155
     * over 1150 for endX, 1165 over 1160 for startX, and 1175 over 1170 for level. 1592 and 1593
     * are plain scaled startY and endY.
     */
    private boolean applySizeProperty(int id, Object value) {
        if (id != 1150) {
            if (id != 1155) {
                if (id != 1160) {
                    if (id != 1165) {
                        if (id != 1170) {
                            if (id != 1175) {
                                if (id != 1592) {
                                    if (id != 1593) {
                                        return false;
                                    }
                                    targetProps.setEndY(((Integer)value).intValue() * 50);
                                    return true;
                                }
                                targetProps.setStartY(((Integer)value).intValue() * 50);
                                return true;
                            }
                            // A negative non-zero level also forces startX to 0 unless 1165 set a
                            // raw startX. With 1160 = 10 and 1175 = -3, startX ends as 0 in either
                            // order, because the 1160 branch refuses to write while mirrored with
                            // a negative level.
                            Integer level = (Integer)value;
                            if (level.intValue() != 0) {
                                targetProps.setLevel(level);
                                targetProps.setMirrored(true);
                                if (targetProps.getLevel() < 0) {
                                    if (!targetProps.isRotated())
                                        targetProps.setStartX(Integer.valueOf(0));
                                    return true;
                                }
                            }
                            return true;
                        }
                        if (!targetProps.isMirrored()) {
                            targetProps.setLevel(((Integer)value).intValue() * 50);
                            return true;
                        }
                        return true;
                    }
                    Integer startX = (Integer)value;
                    if (startX.intValue() != 0) {
                        targetProps.setStartX(startX);
                        targetProps.setRotated(true);
                        return true;
                    }
                    return true;
                }
                if (!targetProps.isRotated()) {
                    if (!targetProps.isMirrored() || targetProps.getLevel() >= 0) {
                        targetProps.setStartX(((Integer)value).intValue() * 50);
                        return true;
                    }
                }
                return true;
            }
            Integer endX = (Integer)value;
            if (endX.intValue() != 0) {
                targetProps.setEndX(endX);
                targetProps.setClipped(true);
                return true;
            }
            return true;
        }
        if (!targetProps.isClipped()) {
            targetProps.setEndX(((Integer)value).intValue() * 50);
            return true;
        }
        return true;
    }

    /**
     * True for a type-8 node with nothing but markers before it and a type-7 ancestor, when it
     * either sits directly in a type-28 parent or has a type-7 parent and only type-9 or type-10
     * nodes before it within its type-28 ancestor.
     */
    private static boolean isEmptyRun(Node2 n) {
        if (n.getNodeType() != 8)
            return false;
        if (n.getPreviousSkippingMarkers() == null)
            if (n.getAncestorOfType(7) != null) {
                if (n.getParentNode().getNodeType() == 28)
                    return true;
                if (n.getParentNode().getNodeType() != 7)
                    return false;
                ContentNode4 p = n.getAncestorOfType(28);
                n = n.getPreviousNode(p);
                while (n != null) {
                    if (n.getNodeType() != 9 && n.getNodeType() != 10)
                        break;
                    n = n.getPreviousNode(p);
                }
                return (n == null);
            }
        return false;
    }

    /**
     * A type-8 single-line box holding only leaf types counts as framed. The exceptions apply
     * under a type-3 parent: when its preceding siblings are simple, when a type-8 next block's
     * style has any ribbonIds, or when a type-5 next block's first row has frameIds or its row
     * style has ribbonIds.
     */
    private static boolean isFramed(Node2 n) {
        if (n.getNodeType() != 8)
            return false;
        StyledBox p = (StyledBox)n;
        if (p.isSingleLine() && p.hasOnlyLeafTypes()) {
            boolean isInnerTable = p.getParentSkippingMarkers().getNodeType() == 3;
            if (isInnerTable) {
                if (p.precedingSiblingsAreSimple())
                    return false;
                Node2 nextBlock = p.getNextBlock();
                if (nextBlock.getNodeType() == 8) {
                    if (hasAnyProperty(((StyledBox)nextBlock).createStyleWithFlags(265), ribbonIds))
                        return false;
                } else if (nextBlock.getNodeType() == 5) {
                    DocumentContext3 table = (DocumentContext3)nextBlock;
                    if (hasAnyProperty(table.getFirstRow().getData(), frameIds))
                        return false;
                    if (hasAnyProperty(LayoutConverter.buildRowStyle(table.getFirstRow(), 1), ribbonIds))
                        return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Only a TableNode lacking flag 130 counts as anchored.
     */
    private static boolean isAnchoredGraphic(Node2 n) {
        if (n instanceof TableNode) {
            TableNode tn = (TableNode)n;
            if (!MergeUtil.hasFlag(tn, 130))
                return true;
        }
        return false;
    }

    private static boolean isGraphicType(Node2 n) {
        return (n.getNodeType() == 22 || n.getNodeType() == 23 || n.getNodeType() == 24);
    }

    /**
     * Returns 0 when the scan meets a blocking item: a text-bearing shape with wrap mode 0, an
     * anchored TableNode, or, in legacy mode (compat mode below 12), a graphic-type node that
     * isAnchoredGraphic accepts. Otherwise it returns 1 if some shape with a non-zero wrap mode
     * has text, else 2.
     */
    static int computeWrapMode(Node2 n) {
        if (n.getNodeType() != 8)
            return 0;
        boolean isLegacyMode = n.requireMainDocument().getCompatibilityOptions().getCompatMode() < 12;
        StyledBox node = (StyledBox)n;
        Node2 child = node.getFirstChild();
        boolean hasTextShape = false;
        boolean hasPreviousGraphics = false;
        while (child != null) {
            if (child.getNodeType() == 18) {
                ShapeBase shape = (ShapeBase)child;
                boolean hasText = shape.hasTextStorage();
                if (shape.getTextWrapMode() != 0) {
                    hasTextShape |= hasText;
                } else if (hasText) {
                    hasPreviousGraphics = true;
                    break;
                }
                child = child.getPreviousNodeInFlow();
                continue;
            }
            if (isGraphicType(child)) {
                ElementRange range = ElementRange.buildValidRange((FieldNode2)child);
                // For a boundary-kind range, the scan jumps to its end element when that is a
                // direct child, and otherwise to the last child, before stepping on.
                if (Flags.isBoundaryKind(range.getKind())) {
                    child = ((range.getEndElement().getParentNode() == node)) ? (Node2)range.getEndElement() : node.getLastChild();
                } else if (isLegacyMode) {
                    if (isAnchoredGraphic(child)) {
                        hasPreviousGraphics = true;
                        break;
                    }
                } else {
                    // Outside legacy mode, type-24 nodes, unanchored type-22 nodes and ranges
                    // without a middle element are passed over; any other range makes the scan
                    // jump to its middle element.
                    if (child.getNodeType() == 24 || (child.getNodeType() == 22 && !isAnchoredGraphic(child)) || range.getMiddleElement() == null) {
                        child = child.getPreviousNodeInFlow();
                        continue;
                    }
                    // a field whose separator lies outside this paragraph ends the scan
                    if (range.getMiddleElement().getParentNode() != node)
                        break;
                    child = range.getMiddleElement();
                }
            } else if (child instanceof TableNode && isAnchoredGraphic(child)) {
                hasPreviousGraphics = true;
                break;
            }
            child = child.getPreviousNodeInFlow();
        }
        // Breaking on a field outside the paragraph leaves hasPreviousGraphics false, so the
        // result then depends only on the shapes already seen.
        if (hasPreviousGraphics)
            return 0;
        if (hasTextShape)
            return 1;
        return 2;
    }

    /**
     * In compatibility mode, the tab width and indentation flagged by 1210 and 1230 are set to
     * Integer.MIN_VALUE before resolution; the resolve calls run in every mode.
     */
    private void applyGutters(Node2 n, boolean resetTabWidth, boolean resetIndent) {
        if (n.requireMainDocument().getLayoutOptions().isCompatibilityMode()) {
            if (resetTabWidth)
                targetProps.setTabWidth(-2147483648);
            if (resetIndent)
                targetProps.setIndentation(-2147483648);
        }
        targetProps.resolveTabWidth();
        targetProps.resolveIndentation();
    }

    /**
     * Does nothing for a zero blockHeight. Example with blockHeight 240, right indent 0, no border
     * outline, line rule 0 and widow control 1: outline becomes 0, alignment 2, line rule -240,
     * widow control 2 and drop cap 2.
     */
    private static void adjustSpacing(int blockHeight, ParagraphFormat3 w) {
        if (blockHeight == 0)
            return;
        boolean b1 = (w.hasBorderOutline() && w.getAlignment() != 2);
        boolean b2 = (w.getRightIndent() == 0 && !b1);
        if (b2) {
            w.setOutline(0);
            w.setAlignment(2);
        }
        // When widow control is already 2, the condition is recomputed from left indent 0 and
        // alignment 2 instead.
        b2 = (w.getWidowControl() == 2) ? ((w.getLeftIndent() == 0 && w.getAlignment() == 2)) : b2;
        boolean b3 = (w.getLineRule() != 0);
        if (b2 && !b3) {
            w.setLineRule(-blockHeight);
            w.setWidowControl(2);
        }
        // Drop cap is set to 2 on every call with a non-zero height, even when nothing else
        // changed.
        w.setDropCap(2);
    }

    /**
     * Must run after the entry loop, because it uses the margins and resetPending set there. Nodes
     * without a font, without special formatting, or that count as framed get
     * TextStyle2.defaultFont instead.
     */
    private void applyFrame(Node2 n, DocumentProperties spec) {
        if (targetProps.getFont(false) != null && PropertyChecks.hasSpecialFormatting(spec) && !isFramed(n)) {
            adjustSpacing(spec.getSectionColumns(), targetProps.getFontOrCreate());
            LayoutConverter.adjustWrap(targetProps.getFontOrCreate(), 8);
            // The space-before value combines leftMargin and topMargin, taken either from the 1430
            // default or from a 1430 entry.
            targetProps.getFontOrCreate().setSpaceBefore(ParagraphFormat3.fromMargins(leftMargin, topMargin));
            // Overlap is allowed unless the frame suppresses it (1660, w:suppressOverlap).
            targetProps.getFontOrCreate().setPageBreak(!spec.isItalicFlag());
            if (resetPending && targetProps.getFontOrCreate().getWidowControl() == 1)
                targetProps.getFontOrCreate().setLineRule(1);
            LayoutConverter.fixBorderStyle(targetProps.getFontOrCreate());
            targetProps.setFont(
                    ParagraphFormat3.resolveFormat(targetProps
                    .getFontOrCreate()));
        } else {
            targetProps.setFont(TextStyle2.defaultFont);
        }
    }

    /**
     * With list id 0 the metrics reach the box exactly as collected. Otherwise kind, outline
     * level, left indent and first line (scaled by 50) are first copied from the chosen list
     * level.
     */
    private void applyColumns(Node2 n, MetricsState metrics) {
        if (metrics.getTop() != 0) {
            // 1120 is the list (w:numId), 1110 the level (w:ilvl) whose format is read.
            Element list = n.getDocument().getLists().findListById(metrics.getTop());
            ParagraphFormat levelFormat = list.getItemValue(metrics.getRight());
            metrics.setExtent(levelFormat.getKind());
            metrics.setBottom(levelFormat.getOutlineLevel());
            metrics.setLeft(levelFormat.getLeftIndent());
            metrics.setMargin(levelFormat.getFirstLine() * 50);
        }
        targetProps.setBox(MetricsState.intern(metrics));
    }

    /**
     * Returns true at the first id with a non-null value; an empty id array gives false.
     */
    private static boolean hasAnyProperty(CellProperties properties, int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            if (properties.get(ids[i]) != null)
                return true;
        }
        return false;
    }

    /**
     * Makes two passes over the tab list. The first counts non-clear tabs and records the bar
     * tab's index among them, the last one winning if there are several; the second fills parallel
     * position, alignment and leader arrays. Example: a clear tab, a tab at 10 and a bar tab at 20
     * give count 2, bar index 1 and positions 500 and 1000.
     */
    private void applyTabs(Object value) {
        TabList tabs = (TabList)value;
        int tabCount = 0;
        int i;
        for (i = 0; i < tabs.size(); i++) {
            TabStop tab = tabs.get(i);
            if (!tab.isClear()) {
                if (tab.isBarTab())
                    tabStops.setIndex(tabCount);
                tabCount++;
            }
        }
        int[] positions = new int[tabCount];
        int[] styles = new int[tabCount];
        int[] leaders = new int[tabCount];
        int idx = 0;
        for (i = 0; i < tabs.size(); i++) {
            TabStop tab = tabs.get(i);
            if (!tab.isClear()) {
                positions[idx] = (int) (tab.getPosition() * 50);
                styles[idx] = tab.getAlignment();
                leaders[idx] = tab.getLeader();
                idx++;
            }
        }
        tabStops.setIds(positions);
        tabStops.setOffsets(styles);
        tabStops.setRuns(leaders);
    }

    final TextStyle2 build(Node2 n) {
        DocumentProperties spec = LayoutConverter.buildCellStyle(n, source);
        this.targetProps = new TextStyle2(context);
        this.columnSettings = new StyleSlots(context, false);
        this.tabStops = new IndexedSpans(context, false);
        Spacing borderWrapper = new Spacing(context, false);
        MetricsState metricsData = new MetricsState(context, false);
        // Font starts null and resetPending true on every build, so values from an earlier call
        // never reach applyFrame's checks.
        this.targetProps.setFont(null);
        this.resetPending = true;
        IntPair5 defaultMargin = (IntPair5)DocumentProperties.getDefaultProperty(1430);
        this.leftMargin = defaultMargin.getValue() * 50;
        this.topMargin = defaultMargin.getMode();
        boolean hasTabWidth = false;
        boolean hasIndent = false;
        for (int i = 0; i < spec.getCount(); i++) {
            int id = spec.keyAt(i);
            Object value = spec.valueAt(i);
            // Null values are skipped entirely. Each id belongs to exactly one handler or switch
            // case, so handler order only decides how many checks run.
            if (value != null && !applyIntProperty(id, value) && !applyDimensions(id, value)
                    && !applyBoolProperty(id, value) && !applySizeProperty(id, value))
                switch (id)
            {
                case 12:
                case 14:
                case 1125:
                case 10010:
                    // These four ids only mark the style ready; their values are never read.
                    targetProps.markReady();
                    break;
                case 1000:
                    targetProps.setPageCount(((Integer)value).intValue());
                    break;
                case 1020:
                    targetProps.setAlignmentMode(((Integer)value).intValue());
                    break;
                case 1022:
                    targetProps.setBold(((Boolean)value).booleanValue());
                    break;
                case 1040:
                    targetProps.setHatched(((Boolean)value).booleanValue());
                    break;
                case 1050:
                    targetProps.setDashed(((Boolean)value).booleanValue());
                    break;
                case 1060:
                    targetProps.setOutlined(((Boolean)value).booleanValue());
                    break;
                case 1080:
                    targetProps.setBordered(((Boolean)value).booleanValue());
                    break;
                case 1110:
                    metricsData.setRight(((Integer)value).intValue());
                    break;
                case 1120:
                    metricsData.setTop(((Integer)value).intValue());
                    break;
                // 1130 and 1470 both set sloped, and 1280 and 1510 both set line mode, so the
                // later entry in spec wins.
                case 1130:
                    targetProps.setSloped(((Boolean)value).booleanValue());
                    break;
                case 1140:
                    applyTabs(value);
                    break;
                case 1200:
                    targetProps.setTabWidth(((Integer)value).intValue() * 50);
                    break;
                case 1205:
                    targetProps.setTabPosition(((Integer)value).intValue());
                    break;
                case 1210:
                    // 1210 and 1230 are only recorded here; applyGutters acts on them after the
                    // loop.
                    hasTabWidth = ((Boolean)value).booleanValue();
                    break;
                case 1220:
                    targetProps.setIndentation(((Integer)value).intValue() * 50);
                    break;
                case 1225:
                    targetProps.setRowSpan(((Integer)value).intValue());
                    break;
                case 1230:
                    hasIndent = ((Boolean)value).booleanValue();
                    break;
                case 1280:
                    targetProps.setLineMode(((Integer)value).intValue());
                    break;
                case 1410:
                    targetProps.setEnabled(((Boolean)value).booleanValue());
                    break;
                case 1460:
                    borderWrapper.setStart(
                            LayoutConverter.normalizeColor((
                            (BorderDescriptor)value).getForegroundColor()));
                    borderWrapper.setEnd(
                            LayoutConverter.normalizeColor((
                            (BorderDescriptor)value).getBackgroundColor()));
                    borderWrapper.setWeight(((BorderDescriptor)value).getTexture());
                    break;
                case 1470:
                    targetProps.setSloped(((Boolean)value).booleanValue());
                    break;
                case 1510:
                    targetProps.setLineMode(((Integer)value).intValue());
                    break;
                case 1650: {
                    // Line spacing (w:spacing line/lineRule): the row is the amount, the column the rule.
                    LineSpacing2 spacing = (LineSpacing2)value;
                    targetProps.setHeight(spacing.getRow() * 50);
                    targetProps.setSequence(spacing.getColumn());
                    break;
                }
                default:
                    break;
            }
        }
        // These steps read fields and flags the loop filled; the interned shading, border and tab
        // data are stored only after every entry has been applied.
        applyGutters(n, hasTabWidth, hasIndent);
        applyColumns(n, metricsData);
        applyFrame(n, spec);
        this.targetProps.setShading(StyleSlots.canonicalize(columnSettings));
        this.targetProps.setBorder(
                Spacing.normalize(borderWrapper));
        this.targetProps.setFrame(
                IndexedSpans.intern(tabStops));
        // The locked flag and the offset come from isEmptyRun and computeWrapMode, both computed
        // from n alone.
        this.targetProps.setLocked(isEmptyRun(n));
        this.targetProps.setOffset(computeWrapMode(n));
        return this.targetProps;
    }
}
