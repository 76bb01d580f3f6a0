/*
 * Turns DrawingML chart XML into chart model objects by walking the element reader held by an
 * AbstractBodyBuilder. Each static method is entered while the reader sits on one element. It
 * reads that element's attributes with nextAttribute and then returns to the element with
 * moveToElement, or it loops over the children with nextChild. Each child's local name is looked
 * up in ELEMENT_NAMES, and the resulting index picks a switch case; unknown children go to
 * skipUnexpected and unknown attributes to unexpectedTag. Methods call one another as the XML
 * nests, for example parseErrorBars, then parseChartContent, parseSeriesNode, parseSeries,
 * parseStringCache and parseCacheEntry. The only shared state is the reader's position, which each
 * method moves past the element it was given.
 */
package app.layout2;

import app.core.ByteReader;
import app.core.IntList;
import app.core.Lists;
import app.layout2.NumberFormatHelper;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TokenReader;
import java.util.ArrayList;

/**
 * Parser for DrawingML chart XML — reads chart structure (axes, series,
 * trendlines, data labels, etc.) through the element reader of an
 * {@link AbstractBodyBuilder}.
 */
final class ChartReader2 extends ShapeTagHandler
{
    /**
     * Maps element and attribute local names to the indices that every switch in this class uses
     * as case labels; position in the list is the index, as the trailing comments number it.
     * Inserting, removing or reordering a name shifts every later index and silently reroutes
     * those cases. A new name therefore belongs at the end. Both element names and attribute names
     * (pos, idx, formatCode, intervalClosed, and so on) share the one table, so a name used in
     * either role must appear only once.
     */
    private static final StringIndexMap2 ELEMENT_NAMES = new StringIndexMap2(
            // indices 0-17 — DrawingML + common shapes
            "bodyPr",
            "lstStyle",                 // 1
            "p",                        // 2
            "blipFill",                 // 3
            "gradFill",                 // 4
            "grpFill",                  // 5
            "noFill",                   // 6
            "pattFill",                 // 7
            "solidFill",                // 8
            "ln",                     // 9
            "effectLst",                // 10
            "effectDag",                // 11
            "scene3d",                  // 12
            "sp3d",                     // 13
            "extLst",                   // 14
            "custGeom",                 // 15
            "xfrm",                     // 16
            "prstGeom",                 // 17
            // indices 18-29 — layout & properties
            "spPr",                     // 18
            "pos",                      // 19
            "align",                    // 20
            "overlay",                  // 21
            "layout",                   // 22
            "legendEntry",              // 23
            "legendPos",                // 24
            "txPr",                     // 25
            "delete",                   // 26
            "idx",                      // 27
            "pivotFmt",                 // 28
            "dLbl",                     // 29
            // indices 30-41 — markers, view, protection
            "marker",                   // 30
            "depthPercent",             // 31
            "hPercent",                 // 32
            "perspective",              // 33
            "rAngAx",                   // 34
            "rotX",                     // 35
            "rotY",                     // 36
            "chartObject",              // 37
            "data",                     // 38
            "formatting",               // 39
            "selection",                // 40
            "userInterface",            // 41
            // indices 42-55 — series config
            "fmtId",                    // 42
            "name",                     // 43
            "downBars",                 // 44
            "gapWidth",                 // 45
            "upBars",                   // 46
            "secondPiePt",              // 47
            "bandFmt",                  // 48
            "showHorzBorder",           // 49
            "showKeys",                 // 50
            "showOutline",              // 51
            "showVertBorder",           // 52
            "thickness",                // 53
            "pictureOptions",           // 54
            "tx",                       // 55
            // indices 56-67 — axis & number format
            "formatCode",               // 56
            "sourceLinked",             // 57
            "logBase",                  // 58
            "max",                      // 59
            "min",                      // 60
            "orientation",              // 61
            "majorUnit",                // 62
            "minorUnit",                // 63
            "builtInUnit",              // 64
            "custUnit",                 // 65
            "dispUnitsLbl",             // 66
            "unitsLabel",               // 67
            // indices 68-78 — layout positioning
            "manualLayout",             // 68
            "h",                        // 69
            "w",                        // 70
            "x",                        // 71
            "y",                        // 72
            "hMode",                    // 73
            "wMode",                    // 74
            "xMode",                    // 75
            "yMode",                    // 76
            "layoutTarget",             // 77
            "rich",                     // 78
            // indices 79-96 — data & cache
            "v",                        // 79
            "strRef",                   // 80
            "txData",                   // 81
            "f",                        // 82
            "datalabelsRange",          // 83
            "uniqueId",                 // 84
            "nf",                       // 85
            "strCache",                 // 86
            "dlblRangeCache",           // 87
            "numCache",                 // 88
            "multiLvlStrCache",         // 89
            "lvl",                      // 90
            "multiLvlStrRef",           // 91
            "strDim",                   // 92
            "numDim",                   // 93
            "numRef",                   // 94
            "ptCount",                  // 95
            "pt",                       // 96
            // indices 97-118 — series options & extensions
            "bubble3D",                 // 97
            "explosion",                // 98
            "invertIfNegative",         // 99
            "applyToEnd",               // 100
            "applyToFront",             // 101
            "applyToSides",             // 102
            "pictureFormat",            // 103
            "pictureStackUnit",         // 104
            "size",                     // 105
            "symbol",                   // 106
            "dLblPos",                  // 107
            "numFmt",                   // 108
            "separator",                // 109
            "showBubbleSize",           // 110
            "showCatName",              // 111
            "showLeaderLines",          // 112
            "showLegendKey",            // 113
            "showPercent",              // 114
            "showSerName",              // 115
            "showVal",                  // 116
            "leaderLines",              // 117
            "visibility",               // 118
            // indices 119-149 — data labels, error bars, numeric literals, trendline
            "dataLabel",                // 119
            "dataLabelHidden",          // 120
            "showDataLabelsRange",      // 121
            "xForSave",                 // 122
            "errBarType",               // 123
            "errDir",                   // 124
            "errValType",               // 125
            "minus",                    // 126
            "plus",                     // 127
            "noEndCap",                 // 128
            "val",                      // 129
            "Choice",                   // 130
            "Fallback",                 // 131
            "strLit",                   // 132
            "multiLvlStrLit",           // 133
            "numLit",                   // 134
            "backward",                 // 135
            "dispEq",                   // 136
            "dispRSqr",                 // 137
            "forward",                  // 138
            "intercept",                // 139
            "order",                    // 140
            "period",                   // 141
            "trendlineLbl",             // 142
            "trendlineType",            // 143
            "minColor",                 // 144
            "midColor",                 // 145
            "maxColor",                 // 146
            "parentLabelLayout",        // 147
            "regionLabelLayout",        // 148
            "aggregation",              // 149
            // indices 150-163 — binning, statistics, bin options
            "binning",                  // 150
            "statistics",               // 151
            "subtotals",                // 152
            "geography",                // 153
            "connectorLines",           // 154
            "meanLine",                 // 155
            "meanMarker",               // 156
            "nonoutliers",              // 157
            "outliers",                 // 158
            "intervalClosed",           // 159
            "underflow",                // 160
            "overflow",                 // 161
            "binSize",                  // 162
            "binCount"                  // 163
    );

    /**
     * Picks the category number handed to the StyleProperties3 constructor from a reference
     * element's tag name. strRef and datalabelsRange give 1, numRef gives 2, multiLvlStrRef and
     * strDim give 3, and numDim gives 4. Any name whose index is none of these gives 0. For
     * example, parseSeries entered on numRef looks up index 94 and builds its result with category
     * 2.
     */
    private static int categoryOf(String ns) {
        switch (ELEMENT_NAMES.indexOf(ns)) {
            case 80:
            case 83:
                return 1;
            case 94:
                return 2;
            case 91:
            case 92:
                return 3;
            case 93:
                return 4;
            default:
                return 0;
        }
    }


    /**
     * Reads the children of whatever element the reader is on into a new PropertyContainer2. spPr
     * is merged into the container's existing border properties object. extLst replaces the items,
     * and pictureOptions replaces the frame properties. thickness stores its val as the style
     * level, and a missing val gives 0.
     */
    static PropertyContainer2 parseSeriesData(AbstractBodyBuilder builder) {
        ElementReader xmlReader = builder.getReader();
        // The parent's name is kept before the loop, because inside it getName returns the current
        // child's name, and nextChild needs the parent's name.
        String tagName = xmlReader.getName();
        PropertyContainer2 extRef = new PropertyContainer2();
        while (xmlReader.nextChild(tagName)) {
            int index = ELEMENT_NAMES.indexOf(xmlReader.getName());

            switch (index) {
            case 18:
                FormatState2 shapeDef = extRef.getBorderProperties();
                parseShapeProperties(builder,  shapeDef);

                break;
            case 14:
                extRef.setItems(GraphicFrameReader.read(builder));

                break;
            case 53:
                int styleId = xmlReader.getIntAttr("val", 0);
                extRef.setStyleLevel(styleId);

                break;
            case 54:
                FlagSettings variant = parsePictureOptions(xmlReader);
                extRef.setFrameProperties(variant);

                break;
            default:
                skipUnexpected(xmlReader);
                break;
            }
        }

        return extRef;
    }

    /**
     * Reads a dTable element. spPr fills the existing text-props object and txPr fills the
     * existing layout-props object, both in place. The four border and key flags go to setLabels
     * (showHorzBorder), setGridlines (showKeys), setSmooth (showOutline) and setVisible
     * (showVertBorder). A flag element without val counts as true.
     */
    static ChartState parseDataTable(AbstractBodyBuilder builder) {
        ElementReader reader = builder.getReader();
        ChartState visited = new ChartState();
        while (reader.nextChild("dTable")) {
            int idx = ELEMENT_NAMES.indexOf(reader.getName());
            switch (idx) {
            case 18:
                FormatState2 font = visited.getTextProps();
                parseShapeProperties(builder, font);

                break;
            case 25:
                SectionState2 shapeDef = visited.getLayoutProps();
                parseTextProperties(builder, shapeDef);

                break;
            case 49:
                visited.setLabels(reader.getBoolAttr("val", true));

                break;
            case 50:
                visited.setGridlines(reader.getBoolAttr("val", true));

                break;
            case 51:
                visited.setSmooth(reader.getBoolAttr("val", true));

                break;
            case 52:
                visited.setVisible(reader.getBoolAttr("val", true));

                break;
            default:
                skipUnexpected(reader);
                break;
            }
        }

        return visited;
    }

    /**
     * Collects the val of each idx child of subtotals in document order, keeping duplicates. A
     * missing val adds 0. The index returned by addAndGetIndex is not used.
     */
    private static ArrayList<Integer> parseSubtotals(ElementReader reader) {
        ArrayList<Integer> items = new ArrayList<>();
        while (reader.nextChild("subtotals")) {
            int tag = ELEMENT_NAMES.indexOf(reader.getName());
            if (tag == 27) {
                int num = reader.getIntAttr("val", 0);
                Lists.addAndGetIndex(items, num);
            } else {
                skipUnexpected(reader);
            }
        }

        return items;
    }

    /**
     * Reads a pivotSource element. fmtId stores its val as the format id (0 when absent), and name
     * stores its element text. The last occurrence of each wins.
     */
    static StyledRecord parsePivotSource(AbstractBodyBuilder builder) {
        ElementReader reader = builder.getReader();
        StyledRecord source = new StyledRecord();
        while (reader.nextChild("pivotSource")) {
            int index = ELEMENT_NAMES.indexOf(reader.getName());
            switch (index) {
            case 14:
                source.setExtensions(GraphicFrameReader.read(builder));

                break;
            case 42:
                int version = reader.getIntAttr("val", 0);
                source.setFormatId(version);

                break;
            case 43:
                String label = reader.readText();
                source.setName(label);

                break;
            default:
                skipUnexpected(reader);
                break;
            }
        }

        return source;
    }

    /**
     * Reads binning in two passes. The attributes go first: intervalClosed goes through parseSide
     * to key 2, while underflow and overflow update the ValueState2 objects already stored at keys
     * 3 and 4 in place. Then come the children: binSize stores a double at key 0 (default 1.0) and
     * binCount an int at key 1 (default 6). For example, a bare binCount child with no val stores
     * 6 under key 1, and keys 0, 2, 3 and 4 are left as the map had them.
     */
    private static PropertyMap5 parseBinning(ElementReader reader) {
        PropertyMap5 feat = new PropertyMap5();
        while (reader.nextAttribute()) {
            int idx = ELEMENT_NAMES.indexOf(reader.getName());
            switch (idx) {
            case 159:
                String side = reader.getAttrValue();
                Integer parsed = ChartEnumTags.parseSide(side);
                feat.put(2, parsed);

                break;
            case 160:
                ValueState2 scale = (ValueState2) feat.get(3);
                parseAutoOrDouble(reader, scale);

                break;
            case 161:
                ValueState2 feature = (ValueState2) feat.get(4);
                parseAutoOrDouble(reader, feature);

                break;
            default:
                unexpectedTag(reader);
                break;
            }
        }

        // Returns the reader from the last attribute to the element itself so that nextChild can
        // walk the children.
        reader.moveToElement();
        while (reader.nextChild("binning")) {
            int index = ELEMENT_NAMES.indexOf(reader.getName());
            // Reset for every child, so an unknown child leaves section null and stores nothing;
            // otherwise the previous child's value would be written again.
            Object section = null;
            int fieldIndex = 0;
            switch (index) {
            case 162:
                section = reader.getDoubleAttr("val", 1.0);
                fieldIndex = 0;

                break;
            case 163:
                section = reader.getIntAttr("val", 6);
                fieldIndex = 1;

                break;
            default:
                skipUnexpected(reader);
                break;
            }

            if (section != null) {
                feat.put(fieldIndex, section);
            }
        }

        return feat;
    }

    /**
     * Reads view3D. depthPercent and hPercent default to 100 and go to setMaxWidth and
     * setMaxLength. perspective defaults to 30 and goes to setGap. rAngAx defaults to true and
     * goes to setEnabled. rotX and rotY default to 0 and go to setOffset and setAngle. A value is
     * written only when its child is present, so absent children leave the ShapeOptions at its own
     * defaults.
     */
    static ShapeOptions parseView3D(AbstractBodyBuilder builder) {
        ElementReader reader = builder.getReader();
        ShapeOptions dsp = new ShapeOptions();
        while (reader.nextChild("view3D")) {
            int index = ELEMENT_NAMES.indexOf(reader.getName());
            switch (index) {
            case 14:
                dsp.setItems(GraphicFrameReader.read(builder));

                break;
            case 31:
                int depth = reader.getIntAttr("val", 100);
                dsp.setMaxWidth(depth);

                break;
            case 32:
                int geometry = reader.getIntAttr("val", 100);
                dsp.setMaxLength(geometry);

                break;
            case 33:
                int pivotTable = reader.getIntAttr("val", 30);
                dsp.setGap(pivotTable);

                break;
            case 34:
                boolean enabled = reader.getBoolAttr("val", true);
                dsp.setEnabled(enabled);

                break;
            case 35:
                int version = reader.getIntAttr("val", 0);
                dsp.setOffset(version);

                break;
            case 36:
                int capacity = reader.getIntAttr("val", 0);
                dsp.setAngle(capacity);

                break;
            default:
                skipUnexpected(reader);
                break;
            }
        }

        return dsp;
    }

    /**
     * Reads pictureOptions. applyToEnd, applyToFront and applyToSides set the third, first and
     * second flags, each true when val is missing. pictureFormat goes through parseBlipStretch
     * with "stack" as the default, and pictureStackUnit is read as a double that defaults to 0.
     * Also used by parseSeriesData and parseSeriesPoints.
     */
    static FlagSettings parsePictureOptions(ElementReader reader) {
        FlagSettings flags = new FlagSettings();
        while (reader.nextChild("pictureOptions")) {
            int index = ELEMENT_NAMES.indexOf(reader.getName());
            switch (index) {
            case 100:
                flags.setThirdFlag(reader.getBoolAttr("val", true));

                break;
            case 101:
                flags.setFirstFlag(reader.getBoolAttr("val", true));

                break;
            case 102:
                boolean newVal = reader.getBoolAttr("val", true);
                flags.setSecondFlag(newVal);

                break;
            case 103:
                String value = reader.getAttr("val", "stack");
                int indent = ChartEnumTags.parseBlipStretch(value);
                flags.setIndent(indent);

                break;
            case 104:
                double width = reader.getDoubleAttr("val", 0.0D);
                flags.setWidth(width);

                break;
            default:
                skipUnexpected(reader);
                break;
            }
        }

        return flags;
    }

    /**
     * Works on the attribute the reader is currently on, not on a child. The exact, case-sensitive
     * text "auto" yields the shared AxisBound.AUTO constant. Any other text goes through
     * parseDoubleValue into a new bound; for example, max="12.5" becomes new AxisBound(12.5).
     */
    private static AxisBound parseScaleValue(ElementReader reader) {
        AxisBound range;
        String value = reader.getAttrValue();
        if ("auto".equals(value)) {
            range = AxisBound.AUTO;
        } else {
            double v = NumberFormatHelper.parseDoubleValue(value);
            range = new AxisBound(v);
        }

        return range;
    }

    /**
     * Builds one PivotFormat bound to the layout engine of the builder's styles. spPr and txPr
     * fill the format's existing shading and tabs objects in place, and idx sets the level (0 when
     * absent). A dLbl child is parsed with no label group or chart context, and its result
     * replaces the page setup. marker fills the existing frame.
     */
    private static PivotFormat parsePivotFormat(AbstractBodyBuilder builder) {
        PivotFormat target = new PivotFormat(builder.getStyles().getLayoutEngine());
        ElementReader reader = builder.getReader();

        while (reader.nextChild("pivotFmt")) {
            int index = ELEMENT_NAMES.indexOf(reader.getName());

            switch (index) {
            case 14:
                target.setItems(GraphicFrameReader.read(builder));

                break;
            case 18:
                FormatState2 version = target.getShading();
                parseShapeProperties(builder, version);

                break;
            case 25:
                SectionState2 font = target.getTabs();
                parseTextProperties(builder, font);

                break;
            case 27:
                int stack = reader.getIntAttr("val", 0);
                target.setLevel(stack);

                break;
            case 29:
                ChartDataLabel registry = parseDataLabelsSetup(builder, null, null);
                target.setPageSetup(registry);

                break;
            case 30:
                ChartMarker holder = target.getFrame();
                parseMarker(builder, holder);

                break;
            default:
                skipUnexpected(reader);
                break;
            }
        }

        return target;
    }

    /**
     * Parses each child of Fallback as a series or literal node and stores every non-null result
     * as the cached value, so the last usable child wins. The raw value is left to
     * parseChoiceContent, which keeps the two branches of AlternateContent apart.
     */
    private static void parseFallbackContent(AbstractBodyBuilder builder, VersionedValue chartAxis) {
        TokenReader reader = builder.getReader();
        while (reader.nextChild("Fallback")) {
            StyleProperties3 style = parseSeriesNode(builder);
            if (style != null) {
                chartAxis.setCachedValue(style);
            }
        }
    }

    /**
     * Only pivotFmt children count, and each becomes one PivotFormat in document order.
     */
    static ArrayList<PivotFormat> parsePivotFormats(AbstractBodyBuilder builder) {
        // Returns an empty list, never null, when pivotFmts has no children.
        ArrayList<PivotFormat> formats = new ArrayList<>();
        while (builder.getReader().nextChild("pivotFmts")) {
            int index = ELEMENT_NAMES.indexOf(builder.getReader().getName());
            if (index == 28) {
                PivotFormat element = parsePivotFormat(builder);
                formats.add(element);
            } else {
                skipUnexpected(builder.getReader());
            }
        }

        return formats;
    }

    /**
     * Reads only the attributes of the current element: formatCode becomes the value and
     * sourceLinked the enabled flag. It reads no children, and it is the number-format reader used
     * by parseTrendlineLabel and for numFmt in parseExtensionValue.
     */
    static NamedValue parseSelection(ElementReader reader) {
        NamedValue container = new NamedValue();
        while (reader.nextAttribute()) {
            int index = ELEMENT_NAMES.indexOf(reader.getName());
            switch (index) {
            case 56:
                String l = reader.getAttrValue();
                container.setValue(l);

                break;
            case 57:
                boolean m = reader.getAttrBoolValue();
                container.setEnabled(m);

                break;
            default:
                unexpectedTag(reader);
                break;
            }
        }

        return container;
    }

    /**
     * Reads a label element whose tag name is taken from the reader, which parseDisplayUnits
     * enters for dispUnitsLbl or unitsLabel. It takes the same children as parseTitle but reads no
     * attributes. spPr installs a fresh FormatState2 before filling it, so a repeated spPr
     * discards the earlier one. txPr instead fills the existing text-properties object.
     */
    private static TextPositions parseFormatData(Titled builder, AbstractBodyBuilder definition) {
        ElementReader reader = definition.getReader();
        TextPositions ref = new TextPositions(builder);
        String tagName = reader.getName();
        while (reader.nextChild(tagName)) {
            int index = ELEMENT_NAMES.indexOf(reader.getName());
            switch (index) {
            case 14:
                ref.setExtensions(GraphicFrameReader.read(definition));

                break;
            case 18:
                ref.setShapeProperties(new FormatState2());
                FormatState2 font = ref.getShapeProperties();
                parseShapeProperties(definition, font);

                break;
            case 22:
                Predicate box = parseLayout(definition);
                ref.setLayout(box);

                break;
            case 25:
                SectionState2 shapeDef = ref.getTextProperties();
                parseTextProperties(definition, shapeDef);

                break;
            case 55:
                TextRun8 module = parseRichText(definition);
                ref.setText(module);

                break;
            default:
                skipUnexpected(reader);
                break;
            }
        }

        return ref;
    }

    /**
     * The counterpart of parseFallbackContent: each non-null node parsed from a Choice child
     * becomes the raw value, and the last one wins.
     */
    private static void parseChoiceContent(AbstractBodyBuilder builder, VersionedValue chartAxis) {
        TokenReader reader = builder.getReader();
        while (reader.nextChild("Choice")) {
            StyleProperties3 style = parseSeriesNode(builder);
            if (style != null) {
                chartAxis.setRawValue(style);
            }
        }

    }

    /**
     * Reads a display-units element and returns null when nothing was found. For example, an
     * element with no children outside the namespace from namespaceUri(28, false) returns null. In
     * that namespace, the same element with a non-empty unit attribute returns a record whose
     * built-in unit is already set. builtInUnit defaults to "thousands" and custUnit to 0.0.
     * dispUnitsLbl and unitsLabel are both parsed by parseFormatData into the units label.
     */
    static SimpleRecord parseDisplayUnits(Titled builder, AbstractBodyBuilder reader) {
        ElementReader xmlReader = reader.getReader();
        SimpleRecord grid = new SimpleRecord();
        String tagName = xmlReader.getName();

        String unit;
        // Overwritten by both branches below; only the attribute test decides the starting value.
        boolean empty = false;
        // The unit attribute is honoured only in the namespace from ChartUtil.namespaceUri(28,
        // false), and only when non-empty. A value found there is enough on its own to make the
        // result non-null.
        if (StringUtils2.equalsNullSafe(xmlReader.getNamespace(), ChartUtil.namespaceUri(28, false)) && StringUtils3.isNotEmpty(unit = xmlReader.getAttr("unit", ""))) {
            int displaySetting = ChartEnumTags.parseDisplayUnit(unit);
            grid.setBuiltInUnit(displaySetting);
            empty = false;
        } else {
            empty = true;
        }

        while (xmlReader.nextChild(tagName)) {
            int index = ELEMENT_NAMES.indexOf(xmlReader.getName());

            switch (index) {
            case 14:
                grid.setExtensions(GraphicFrameReader.read(reader));

                break;
            case 64:
                int setting = ChartEnumTags.parseDisplayUnit(xmlReader.getAttr("val", "thousands"));
                grid.setBuiltInUnit(setting);

                break;
            case 65:
                double minorUnit = xmlReader.getDoubleAttr("val", 0.0D);
                grid.setCustomUnit(minorUnit);

                break;
            case 66:
            case 67:
                TextPositions overlay = parseFormatData(builder, reader);
                grid.setUnitsLabel(overlay);

                break;
            default:
                skipUnexpected(xmlReader);
                break;
            }

            // any child element, known or not, makes the result non-empty
            empty = false;
        }

        if (empty) {
            return null;
        } else {
            return grid;
        }
    }

    /**
     * Reads a data point into a LayerOptions owned by container, writing numbered slots: 0 idx, 1
     * explosion, 2 invertIfNegative, 3 bubble3D, 4 marker, 5 spPr, 6 pictureOptions and 7 extLst.
     * spPr and marker are built as fresh objects and then stored, so a repeated child replaces the
     * earlier one. The marker is given the same container as the point.
     */
    static LayerOptions parseSeriesPoints(AbstractBodyBuilder builder, Parent container) {
        ElementReader reader = builder.getReader();
        LayerOptions edgeInsets = new LayerOptions(container);
        String tagName = reader.getName();
        if (StringUtils2.equalsNullSafe(reader.getNamespace(), ChartUtil.namespaceUri(28, false))) {
            // In the namespace from ChartUtil.namespaceUri(28, false), idx arrives as an
            // attribute; elsewhere it comes from the idx child. Both write property 0, and a later
            // child overrides the attribute.
            int index = reader.getIntAttr("idx", 0);
            edgeInsets.getProperties().setValue(0, index);
        }

        while (reader.nextChild(tagName)) {
            int idx = ELEMENT_NAMES.indexOf(reader.getName());
            switch (idx) {
            case 14:
                edgeInsets.getProperties().setValue(7, GraphicFrameReader.read(builder));

                break;
            case 18:
                FormatState2 shapeDef = new FormatState2();
                parseShapeProperties(builder, shapeDef);
                edgeInsets.getProperties().setValue(5, shapeDef);

                break;
            case 27:
                int version = reader.getIntAttr("val", 0);
                edgeInsets.getProperties().setValue(0, version);

                break;
            case 30:
                ChartMarker marker = new ChartMarker(container);
                parseMarker(builder, marker);
                edgeInsets.getProperties().setValue(4, marker);

                break;
            case 54:
                FlagSettings variant = parsePictureOptions(reader);
                edgeInsets.getProperties().setValue(6, variant);

                break;
            case 97:
                boolean newVal = reader.getBoolAttr("val", true);
                edgeInsets.getProperties().setValue(3, newVal);

                break;
            case 98:
                int widthOffset = reader.getIntAttr("val", 0);
                edgeInsets.getProperties().setValue(1, widthOffset);

                break;
            case 99:
                boolean newVal2 = reader.getBoolAttr("val", true);
                edgeInsets.getProperties().setValue(2, newVal2);

                break;
            default:
                skipUnexpected(reader);
                break;
            }
        }

        return edgeInsets;
    }

    /**
     * Reads one legendEntry. txPr fills the existing extras object in place. delete sets the dirty
     * flag (true when val is missing), and idx sets the level (0 when absent).
     */
    private static FormatBase parseLegendEntry(AbstractBodyBuilder builder) {
        FormatBase mainBuild = new FormatBase();
        ElementReader xmlReader = builder.getReader();
        while (xmlReader.nextChild("legendEntry")) {
            int index = ELEMENT_NAMES.indexOf(xmlReader.getName());
            switch (index) {
            case 14:
                mainBuild.setItems(GraphicFrameReader.read(builder));

                break;
            case 25:
                SectionState2 shapeDef = mainBuild.getExtras();
                parseTextProperties(builder, shapeDef);

                break;
            case 26:
                boolean newVal = xmlReader.getBoolAttr("val", true);
                mainBuild.setDirty(newVal);

                break;
            case 27:
                int marginBottom = xmlReader.getIntAttr("val", 0);
                mainBuild.setLevel(marginBottom);

                break;
            default:
                skipUnexpected(xmlReader);
                break;
            }
        }

        return mainBuild;
    }

    /**
     * Fills a ShapeList2 from a cache or literal list: strCache, numCache, dlblRangeCache, strLit
     * or numLit. The text of a formatCode child becomes the list's name, and ptCount gives the
     * minimum count. Each pt is parsed at the list's own level and appended in document order.
     * Points are not sorted or checked against ptCount, and duplicate idx values are kept.
     */
    private static void parseStringCache(AbstractBodyBuilder foundSlides, ShapeList2 scan) {
        ElementReader reader = foundSlides.getReader();
        String tagName = reader.getName();
        while (reader.nextChild(tagName)) {
            int index = ELEMENT_NAMES.indexOf(reader.getName());

            switch (index) {
            case 14:
                scan.setItems(GraphicFrameReader.read(foundSlides));

                break;
            case 56:
                String pendingParsed = reader.readText();
                scan.setName(pendingParsed);

                break;
            case 95:
                int propHolder = reader.getIntAttr("val", 0);
                scan.setMinCount(propHolder);

                break;
            case 96:
                int stack = scan.getLevel();
                NumericValue2 direction = parseCacheEntry(reader, stack);
                scan.addElement(direction);

                break;
            default:
                skipUnexpected(reader);
                break;
            }
        }

        // numeric points without their own format code take the cache's one
        if (scan.getLevel() == 2) {
            for (NumericValue2 entry : scan) {
                // The cast relies on level 2 points being NumericCell, which parseCacheEntry
                // produces for every level other than 1. For example, with a formatCode child
                // "0.00", a pt without its own formatCode gets "0.00" as its formula, while a pt
                // that carried one keeps it.
                NumericCell cell = (NumericCell)entry;
                if (!StringUtils3.isNotEmpty(cell.getFormula())) {
                    cell.setFormula(scan.getName());
                }
            }
        }
    }

    /**
     * Reads a wrapper element, such as upBars, downBars or leaderLines, whose only useful child is
     * spPr. Every spPr child is merged into the one shapeDef the caller supplies.
     */
    static void parseSeriesShape(AbstractBodyBuilder builder, FormatState2 shapeDef) {
        String tagName = builder.getReader().getName();
        while (builder.getReader().nextChild(tagName)) {
            int index = ELEMENT_NAMES.indexOf(builder.getReader().getName());
            if (index == 18) {
                parseShapeProperties(builder, shapeDef);
            } else {
                skipUnexpected(builder.getReader());
            }
        }

    }

    /**
     * Splits AlternateContent into its branches: Choice content becomes the raw value and Fallback
     * content the cached value of the same VersionedValue. Other children are skipped.
     */
    private static void parseAlternateContent(AbstractBodyBuilder builder, VersionedValue signature) {
        ElementReader xmlReader = builder.getReader();
        String tag = xmlReader.getName();
        while (xmlReader.nextChild(tag)) {
            int index = ELEMENT_NAMES.indexOf(xmlReader.getName());
            switch (index) {
            case 130:
                parseChoiceContent(builder, signature);
                break;
            case 131:
                parseFallbackContent(builder, signature);
                break;
            default:
                skipUnexpected(xmlReader);
                break;
            }
        }
    }

    /**
     * Reads one bandFmt. The entry is stored only after the loop, so idx may come before or after
     * spPr. A bandFmt without idx is stored under key 0.
     */
    private static void parseBandFormat(AbstractBodyBuilder builder, IndexedMatrixMap matrix) {
        ElementReader tagHandler = builder.getReader();
        FormatState2 version = new FormatState2();
        int key = 0;
        while (tagHandler.nextChild("bandFmt")) {
            int tagIndex = ELEMENT_NAMES.indexOf(tagHandler.getName());
            switch (tagIndex) {
            case 18:
                parseShapeProperties(builder,version);

                break;
            case 27:
                key = tagHandler.getIntAttr("val", 0);

                break;
            default:
                skipUnexpected(tagHandler);
                break;
            }
        }

        matrix.putMatrix(key, version);
    }


    /**
     * Returns the val of each secondPiePt child of custSplit in document order, with 0 for a
     * missing val. It returns an empty array when there are none.
     */
    static int[] parseCustomSplit(ElementReader reader) {
        IntList intList = IntList.create();
        while (reader.nextChild("custSplit")) {
            int index = ELEMENT_NAMES.indexOf(reader.getName());
            if (index == 47) {
                int i = reader.getIntAttr("val", 0);
                intList.add(i);
            } else {
                skipUnexpected(reader);
            }
        }

        return intList.toArray();
    }

    /**
     * Reads the pos and idx attributes only in the namespace from ChartUtil.namespaceUri(28,
     * false), and calls endAttributes only in that branch. Every child goes to
     * parseExtensionValue, so a single label accepts the same children as the whole label group.
     * labels and axis may be null, as parsePivotFormat passes.
     */
    private static ChartDataLabel parseDataLabelsSetup(AbstractBodyBuilder builder, DataLabels labels, ChartContext axis) {
        ElementReader reader = builder.getReader();
        ChartDataLabel format = new ChartDataLabel(labels, axis);
        String tagName = reader.getName();

        if (StringUtils2.equalsNullSafe(reader.getNamespace(), ChartUtil.namespaceUri(28, false))) {
            while (reader.nextAttribute()) {
                int index = ELEMENT_NAMES.indexOf(reader.getName());
                switch (index) {
                case 19:
                    int pos = ChartEnumTags.parseDataLabelPos(reader.getAttrValue());
                    format.getProperties().set(2, pos);

                    break;
                case 27:
                    int rowIndex = reader.getAttrIntValue();
                    format.setIndex(rowIndex);

                    break;
                default:
                    unexpectedTag(reader);
                    break;
                }
            }

            // Needed only here because attributes were walked only in this branch; outside it the
            // reader is still on the element.
            reader.moveToElement();
        }

        // Each child is handled one at a time by parseExtensionValue, which reads or skips it and
        // writes the matching slot of this label's own properties.
        while (reader.nextChild(tagName)) {
            parseExtensionValue(builder, format.getProperties());
        }

        return format;
    }

    /**
     * Reads a data-label group into a StyledElementList. It first marks the chart context as
     * having labels, when a context is given. In the namespace from namespaceUri(28, false), a
     * non-empty pos attribute sets slot 2 of the shared labels. Group-wide children write into the
     * shared DataLabels through parseExtensionValue. dLbl and dataLabel each add one
     * ChartDataLabel that knows the group and context. updateStyles runs once, after every child
     * has been read.
     */
    static StyledElementList parseAxis(AbstractBodyBuilder builder, Parent plot, ChartContext ctx) {
        ElementReader reader = builder.getReader();
        StyledElementList following = new StyledElementList(plot, ctx);
        if (ctx != null) {
            ctx.setLabelsEnabled(true);
        }

        DataLabels labels = following.getProperties();
        String tagName = reader.getName();

        if (StringUtils2.equalsNullSafe(reader.getNamespace(), ChartUtil.namespaceUri(28, false))) {
            String pos = reader.getAttr("pos", "");
            if (StringUtils3.isNotEmpty(pos)) {
                int posValue = ChartEnumTags.parseDataLabelPos(pos);
                labels.set(2, posValue);
            }
        }

        while (reader.nextChild(tagName)) {
            int index = ELEMENT_NAMES.indexOf(reader.getName());
            switch (index) {
            case 14:
            case 18:
            case 25:
            case 26:
            case 107:
            case 108:
            case 109:
            case 110:
            case 111:
            case 112:
            case 113:
            case 114:
            case 115:
            case 116:
            case 117:
            case 118:
                parseExtensionValue(builder, labels);

                break;
            case 29:
                ChartDataLabel shapeDef = parseDataLabelsSetup(builder, labels, ctx);
                following.addElement(shapeDef);

                break;
            case 119:
                ChartDataLabel labelSetup = parseDataLabelsSetup(builder, labels, ctx);
                following.addElement(labelSetup);

                break;
            case 120:
                // A missing idx gives -1 and the entry is ignored. For example, idx="2" marks the
                // element at index 2 of the list as hidden. Only labels already added by earlier
                // dLbl or dataLabel children can be reached.
                int index2 = reader.getIntAttr("idx", -1);
                if (index2 >= 0) {
                    following.getElement(index2).setHidden(true);
                }

                break;
            default:
                skipUnexpected(reader);
                break;
            }
        }

        following.updateStyles();
        return following;
    }

    /**
     * Reads legend. In the attribute pass, pos goes through parseLegendSide to the column count,
     * align goes through parseTextAnchor to the row span, and overlay sets autoFit. Children come
     * after the attributes, so an overlay child overrides the overlay attribute. Each legendEntry
     * is appended in order. legendPos defaults to an empty string before parseLegendPosAll. spPr
     * and txPr fill the existing shading and border objects.
     */
    static DocumentContext2 parseLegend(AbstractBodyBuilder builder, ChartElement parent) {
        ElementReader tagHandler = builder.getReader();
        DocumentContext2 doc = new DocumentContext2(parent);
        while (tagHandler.nextAttribute()) {
            int index = ELEMENT_NAMES.indexOf(tagHandler.getName());
            switch (index) {
            case 19:
                int align = ChartEnumTags.parseLegendSide(tagHandler.getAttrValue());
                doc.setColumnCount(align);

                break;
            case 20:
                int paragraph = ChartEnumTags.parseTextAnchor(tagHandler.getAttrValue());
                doc.setRowSpan(paragraph);

                break;
            case 21:
                boolean flag = tagHandler.getAttrBoolValue();
                doc.setAutoFit(flag);

                break;
            default:
                unexpectedTag(tagHandler);
                break;
            }
        }

        tagHandler.moveToElement();
        while (tagHandler.nextChild("legend")) {
            int index = ELEMENT_NAMES.indexOf(tagHandler.getName());
            switch (index) {
            case 14:
                doc.setItems(GraphicFrameReader.read(builder));

                break;
            case 18:
                FormatState2 info = doc.getShadingProps();
                parseShapeProperties(builder, info);

                break;
            case 21:
                boolean autoFit = tagHandler.getBoolAttr("val", true);
                doc.setAutoFit(autoFit);

                break;
            case 22:
                Predicate shapeDef = parseLayout(builder);
                doc.setTableProps(shapeDef);

                break;
            case 23:
                FormatBase visited = parseLegendEntry(builder);
                doc.addProperty(visited);

                break;
            case 24:
                String rawMode = tagHandler.getAttr("val", "");
                int mode = ChartEnumTags.parseLegendPosAll(rawMode);
                doc.setLayoutMode(mode);

                break;
            case 25:
                SectionState2 textProps = doc.getBorderProps();
                parseTextProperties(builder, textProps);

                break;
            default:
                skipUnexpected(tagHandler);
                break;
            }
        }

        return doc;
    }

    /**
     * Reads title. Its attributes pos, align and overlay map to position, alignment and overlay,
     * through the same enum parsers that parseLegend uses. Because children are read afterwards,
     * an overlay child wins over the attribute. spPr installs a fresh FormatState2 each time,
     * while txPr fills the existing text properties.
     */
    static TextPositions parseTitle(Titled builder, AbstractBodyBuilder reader) {
        ElementReader tagHandler = reader.getReader();
        TextPositions shadow = new TextPositions(builder);

        while (tagHandler.nextAttribute()) {
            int index = ELEMENT_NAMES.indexOf(tagHandler.getName());
            switch (index) {
            case 19:
                int subShape = ChartEnumTags.parseLegendSide(tagHandler.getAttrValue());
                shadow.setPosition(subShape);

                break;
            case 20:
                int pos = ChartEnumTags.parseTextAnchor(tagHandler.getAttrValue());
                shadow.setAlignment(pos);

                break;
            case 21:
                boolean autoFit = tagHandler.getAttrBoolValue();
                shadow.setOverlay(autoFit);

                break;
            default:
                unexpectedTag(tagHandler);
                break;
            }
        }

        tagHandler.moveToElement();
        while (tagHandler.nextChild("title")) {
            int index = ELEMENT_NAMES.indexOf(tagHandler.getName());
            switch (index) {
            case 14:
                shadow.setExtensions(GraphicFrameReader.read(reader));

                break;
            case 18:
                FormatState2 shapeDef = new FormatState2();
                shadow.setShapeProperties(shapeDef);
                parseShapeProperties(reader, shadow.getShapeProperties());

                break;
            case 21:
                boolean autoLoad = tagHandler.getBoolAttr("val", true);
                shadow.setOverlay(autoLoad);

                break;
            case 22:
                Predicate overlay = parseLayout(reader);
                shadow.setLayout(overlay);

                break;
            case 25:
                SectionState2 font = shadow.getTextProperties();
                parseTextProperties(reader, font);

                break;
            case 55:
                TextRun8 text = parseRichText(reader);
                shadow.setText(text);

                break;
            default:
                skipUnexpected(tagHandler);
                break;
            }
        }

        return shadow;
    }

    private static NumericValue2 parseCacheEntry(ElementReader reader, int level) {
        String tag = reader.getNamespace();
        // The namespace is read while the reader is still on the pt element, before any attribute
        // or child is visited.
        boolean correct = StringUtils2.equalsNullSafe(tag, ChartUtil.namespaceUri(28, false));
        int idx = 0;
        String formatCode = null;
        String value = null;
        while (reader.nextAttribute()) {
            int tagId = ELEMENT_NAMES.indexOf(reader.getName());
            switch (tagId) {
            case 27:
                idx = reader.getAttrIntValue();
                break;
            case 56:
                formatCode = reader.getAttrValue();
                break;
            default:
                unexpectedTag(reader);
                break;
            }
        }

        reader.moveToElement();
        // In the namespace from ChartUtil.namespaceUri(28, false), the point's value is its own
        // text. In other namespaces it is the text of the v child, and the last v wins. A point
        // with neither keeps a null value.
        if (correct) {
            value = reader.readText();
        } else {
            while (reader.nextChild("pt")) {
                int index = ELEMENT_NAMES.indexOf(reader.getName());
                if (index == 79) {
                    value = reader.readText();
                } else {
                    skipUnexpected(reader);
                }
            }
        }

        // Level 1 gives a TextValue that holds the raw string. Any other level parses the string
        // as a double into a NumericCell, keeping formatCode, which is null when absent. For
        // example, a pt with idx="3" and a v child of "4.5" at level 2 becomes NumericCell(3, 4.5,
        // null).
        if (level == 1) {
            return new TextValue(idx, value);
        } else {
            double r = NumberFormatHelper.parseDoubleValue(value);
            return new NumericCell(idx, r, formatCode);
        }
    }

    /**
     * Reads protection. chartObject, data, formatting, selection and userInterface set the bold,
     * italic, underline, strike and hidden flags respectively. Each flag is true when val is
     * missing.
     */
    static FlagSet2 parseProtection(ElementReader xmlReader) {
        FlagSet2 shapeDef = new FlagSet2();
        while (xmlReader.nextChild("protection")) {
            int index = ELEMENT_NAMES.indexOf(xmlReader.getName());
            switch (index) {
            case 37:
                boolean newVal = xmlReader.getBoolAttr("val", true);
                shapeDef.setBold(newVal);

                break;
            case 38:
                boolean value = xmlReader.getBoolAttr("val", true);
                shapeDef.setItalic(value);

                break;
            case 39:
                boolean value2 = xmlReader.getBoolAttr("val", true);
                shapeDef.setUnderline(value2);

                break;
            case 40:
                boolean variant = xmlReader.getBoolAttr("val", true);
                shapeDef.setStrike(variant);

                break;
            case 41:
                boolean newVal2 = xmlReader.getBoolAttr("val", true);
                shapeDef.setHidden(newVal2);

                break;
            default:
                skipUnexpected(xmlReader);
                break;
            }
        }

        return shapeDef;
    }

    /**
     * Reads only the gapWidth attribute of the current element into the options' opacity state,
     * using the auto-or-number rule, then returns the reader to the element.
     */
    static void parseLabelPositions(ElementReader builder, DrawingOptions slide) {
        while (builder.nextAttribute()) {
            int index = ELEMENT_NAMES.indexOf(builder.getName());
            if (index == 45) {
                parseAutoOrDouble(builder, slide.getOpacity());
            } else {
                unexpectedTag(builder);
            }
        }

        builder.moveToElement();
    }

    /**
     * Reads axis attributes from the current element. max and min become AxisBounds, with "auto"
     * giving AUTO. majorUnit updates the tick options and minorUnit the transform, both in place
     * by the auto-or-number rule. The reader is left back on the element for a later child walk.
     */
    static void parseAxisSettings(ElementReader builder, ChartSeries2 series) {
        while (builder.nextAttribute()) {
            int idx = ELEMENT_NAMES.indexOf(builder.getName());
            switch (idx) {
            case 59:
                AxisBound strokeColor = parseScaleValue(builder);
                series.getDirection().setMax(strokeColor);

                break;
            case 60:
                AxisBound fillColor = parseScaleValue(builder);
                series.getDirection().setMin(fillColor);

                break;
            case 61:
            default:
                unexpectedTag(builder);
                break;
            case 62:
                ValueState2 border = series.getTickOptions();
                parseAutoOrDouble(builder, border);

                break;
            case 63:
                ValueState2 transform = series.getTransform();
                parseAutoOrDouble(builder, transform);

                break;
            }
        }

        builder.moveToElement();
    }

    /**
     * Reads one lvl element as level number count. In the namespace from namespaceUri(28, false),
     * its name, formatCode and ptCount attributes become a TextStyleState stored at position count
     * of the list's attachments. Each pt is then placed in the row keyed by its idx, and the row
     * is created on first sight. With deep set, values are doubles in NumericValueRow rows;
     * otherwise they are strings in IndexedSequenceField rows.
     */
    private static void parseLevelEntries(ElementReader reader, ShapeList2 list, boolean deep, int count) {
        if (StringUtils2.equalsNullSafe(reader.getNamespace(), ChartUtil.namespaceUri(28, false))) {
            TextStyleState style = new TextStyleState();
            while (reader.nextAttribute()) {
                int index = ELEMENT_NAMES.indexOf(reader.getName());
                switch (index) {
                case 43:
                    String fontFamilyStyle = reader.getAttrValue();
                    style.setStyle(fontFamilyStyle);

                    break;
                case 56:
                    String fontFamilyAttr = reader.getAttrValue();
                    style.setFamily(fontFamilyAttr);

                    break;
                case 95:
                    int fontSize = reader.getAttrIntValue();
                    style.setWeight(fontSize);

                    break;
                default:
                    unexpectedTag(reader);
                    break;
                }
            }


            // Pads with nulls so that the style lands exactly at index count. For example, with
            // count 2 and no attachments yet, two nulls are added and the style goes to index 2.
            // With count 0 nothing is padded.
            for (int i = list.getAttachments().size(); i < count; i++) {
                Lists.addAndGetIndex(list.getAttachments(), null);
            }

            Lists.addAndGetIndex(list.getAttachments(), style);
        }

        reader.moveToElement();
        while (reader.nextChild("lvl")) {
            int index = ELEMENT_NAMES.indexOf(reader.getName());
            if (index == 96) {
                // Level 2 makes parseCacheEntry return a NumericCell and level 1 a TextValue,
                // matching the asDouble and toText calls below.
                int depth = deep ? 2 : 1;
                NumericValue2 entry = parseCacheEntry(reader, depth);
                ValueListNode element = (ValueListNode) list.getElement(entry.getPrimaryRank());
                Object result = null;
                if (deep) {
                    if (element == null) {
                        element = new NumericValueRow(entry.getPrimaryRank(), list.getAttachments());
                        list.addElement(element);
                    }

                    result = entry.asDouble();
                } else {
                    if (element == null) {
                        element = new IndexedSequenceField(entry.getPrimaryRank());
                        list.addElement(element);
                    }

                    result = entry.toText();
                }

                // The level number is passed along, so the same row gathers one value per level
                // across successive lvl elements.
                element.addValue(result, count);
            } else {
                skipUnexpected(reader);
            }
        }
    }

    /**
     * Reads the attributes of a visibility element into slots 2 to 6: connectorLines, meanLine,
     * meanMarker, nonoutliers and outliers, in that order. Only attributes that are present are
     * written.
     */
    private static void parseLayoutEntries(ElementReader source, PropertySet3 set) {
        while (source.nextAttribute()) {
            int index = ELEMENT_NAMES.indexOf(source.getName());
            switch (index) {
            case 154:
                boolean newVal = source.getAttrBoolValue();
                set.setProperty(2, newVal);

                break;
            case 155:
                boolean endValue = source.getAttrBoolValue();
                set.setProperty(3, endValue);

                break;
            case 156:
                boolean param = source.getAttrBoolValue();
                set.setProperty(4, param);

                break;
            case 157:
                boolean show = source.getAttrBoolValue();
                set.setProperty(5, show);

                break;
            case 158:
                boolean autoText = source.getAttrBoolValue();
                set.setProperty(6, autoText);

                break;
            default:
                unexpectedTag(source);
                break;
            }
        }

        source.moveToElement();
    }

    /**
     * Reads an f or nf element. The dir attribute, empty when absent, goes through parsePivotAxis,
     * and the element text becomes the formula. Both are written into the given TextFormatting.
     */
    private static void parseTxDataEntry(ElementReader builder, TextFormatting instance) {
        String dir = builder.getAttr("dir", "");
        int axis = ChartEnumTags.parsePivotAxis(dir);
        instance.setDirection(axis);
        String text = builder.readText();
        instance.setFormula(text);
    }

    /**
     * Applies the current attribute to a ValueState2. The exact text "auto" only sets the locked
     * flag and leaves the value as it was. Any other text is parsed as a double and stored, and
     * the locked flag is not touched. For example, "2.5" calls setValue(2.5).
     */
    private static void parseAutoOrDouble(ElementReader builder, ValueState2 state) {
        String text = builder.getAttrValue();
        if ("auto".equals(text)) {
            state.setLocked(true);
        } else {
            double value = NumberFormatHelper.parseDoubleValue(text);
            state.setValue(value);
        }
    }

    /**
     * Reads scaling. A logBase without val reads as NaN and is dropped, so the log base stays
     * unset instead of becoming 0. max and min wrap their val, default 0.0, in a new AxisBound;
     * unlike parseAxisSettings, "auto" is not checked here. orientation defaults to "minMax".
     */
    static void parseScaling(AbstractBodyBuilder builder, DrawingOptions options) {
        ElementReader reader = builder.getReader();

        while (reader.nextChild("scaling")) {
            int index = ELEMENT_NAMES.indexOf(reader.getName());

            switch (index) {
            case 14:
                options.setItems(GraphicFrameReader.read(builder));

                break;
            case 58:
                double readValue = reader.getDoubleAttr("val", Double.NaN);
                if (!Double.isNaN(readValue)) {
                    options.setLogBase(readValue);
                }

                break;
            case 59:
                AxisBound max = new AxisBound(reader.getDoubleAttr("val", 0.0D));
                options.setMax(max);

                break;
            case 60:
                AxisBound min = new AxisBound(reader.getDoubleAttr("val", 0.0D));
                options.setMin(min);

                break;
            case 61:
                String orientText = reader.getAttr("val", "minMax");
                options.setOrientation(ChartEnumTags.parseOrientation(orientText));

                break;
            default:
                skipUnexpected(reader);
                break;
            }
        }

    }

    /**
     * Writes the marker's property map: slot 0 holds the symbol (default "none"), 1 the size
     * (default 7), 2 a fresh spPr and 3 the extensions. The case order in the switch has no
     * effect; the children are applied in document order.
     */
    static void parseMarker(AbstractBodyBuilder builder, ChartMarker marker) {
        ElementReader reader = builder.getReader();
        while (reader.nextChild("marker")) {
            int index = ELEMENT_NAMES.indexOf(reader.getName());
            switch (index) {
            case 14:
                marker.getPropertyMap().set(3, GraphicFrameReader.read(builder));

                break;
            case 18:
                FormatState2 shape1 = new FormatState2();
                parseShapeProperties(builder, shape1);
                marker.getPropertyMap().set(2, shape1);

                break;
            case 106:
                int value = ChartEnumTags.parseMarkerSymbol(reader.getAttr("val", "none"));
                marker.getPropertyMap().set(0, value);

                break;
            case 105:
                int index2 = 7;
                int value2 = reader.getIntAttr("val", index2);
                marker.getPropertyMap().set(1, value2);

                break;
            default:
                skipUnexpected(reader);
                break;
            }
        }
    }

    /**
     * Reads multiLvlStrCache or multiLvlStrLit. Each lvl child gets the next level number,
     * starting at 0, and its points are read as text. ptCount sets the minimum count. The counter
     * rises only on lvl children, so other children between levels do not create gaps.
     */
    private static void parseLevels(AbstractBodyBuilder builder, ShapeList2 cache) {
        ElementReader xmlReader = builder.getReader();

        String tagName = xmlReader.getName();

        int count = 0;
        while (xmlReader.nextChild(tagName)) {
            int index = ELEMENT_NAMES.indexOf(xmlReader.getName());
            switch (index) {
            case 14:
                cache.setItems(GraphicFrameReader.read(builder));

                break;
            case 90:
                parseLevelEntries(xmlReader, cache, false, count);
                ++count;
                break;
            case 95:
                int widthValue = xmlReader.getIntAttr("val", 0);

                cache.setMinCount(widthValue);

                break;
            default:
                skipUnexpected(xmlReader);
                break;
            }
        }
    }

    /**
     * show is called before any child is read, so an upDownBars element with no children still
     * counts as shown. downBars enables and selects the right options and upBars the left options.
     * gapWidth defaults to 150.
     */
    static void parseUpDownBars(AbstractBodyBuilder handler, ShapeOptions3 linePr) {
        linePr.show();
        ElementReader xmlReader = handler.getReader();
        while (xmlReader.nextChild("upDownBars")) {
            // Reset for every child, so only downBars and upBars lead to the spPr parse after the
            // switch.
            FormatState2 marker = null;
            int index = ELEMENT_NAMES.indexOf(xmlReader.getName());
            switch (index) {
            case 14:
                linePr.setItems(GraphicFrameReader.read(handler));

                break;
            case 44:
                linePr.setRightEnabled(true);
                marker = linePr.getRightOptions();
                break;
            case 45:
                int scale = xmlReader.getIntAttr("val", 150);
                linePr.setScale(scale);

                break;
            case 46:
                linePr.setLeftEnabled(true);
                marker = linePr.getLeftOptions();
                break;
            default:
                skipUnexpected(xmlReader);
                break;
            }

            if (marker != null) {
                parseSeriesShape(handler, marker);
            }
        }
    }

    /**
     * Reads txPr. bodyPr installs a new DocumentProperties2 as the primary object and then reads
     * body properties into the active one, using the builder's unit metrics. lstStyle fills the
     * secondary list styles. Each p appends a new paragraph entry in document order.
     */
    static void parseTextProperties(AbstractBodyBuilder builder, SectionState2 shapeProperties) {
        while (builder.getReader().nextChild("txPr")) {
            int index = ELEMENT_NAMES.indexOf(builder.getReader().getName());
            switch (index) {
            case 0:
                DocumentProperties2 body = new DocumentProperties2();
                shapeProperties.setPrimary(body);
                TextBodyReader.readBodyProperties(builder, shapeProperties.getActive(), builder.getUnitMetrics());

                break;
            case 1:
                TextBodyReader.readListStyles(builder, shapeProperties.getSecondary());

                break;
            case 2:
                TextBodyReader.readParagraphs(shapeProperties.addNewEntry(), builder);

                break;
            default:
                skipUnexpected(builder.getReader());
                break;
            }
        }
    }

    /**
     * Reads valueColors. minColor, midColor and maxColor are each parsed as a color list, with the
     * builder's unit metrics, into the cat, val and ser slots of an AxisRefs.
     */
    static AxisRefs parseValueColors(AbstractBodyBuilder handler) {
        ElementReader xmlReader = handler.getReader();
        AxisRefs itemData = new AxisRefs();
        while (xmlReader.nextChild("valueColors")) {
            int index = ELEMENT_NAMES.indexOf(xmlReader.getName());
            switch (index) {
            case 144:
                itemData.setCatAxis(ColorParser2.parseColorList(xmlReader, handler.getUnitMetrics()));

                break;
            case 145:
                itemData.setValAxis(ColorParser2.parseColorList(xmlReader, handler.getUnitMetrics()));

                break;
            case 146:
                itemData.setSerAxis(ColorParser2.parseColorList(xmlReader, handler.getUnitMetrics()));

                break;
            default:
                skipUnexpected(xmlReader);
                break;
            }
        }

        return itemData;
    }

    /**
     * Reads txData. v becomes the run's text. Each f installs a fresh TextFormatting before
     * filling it, so only the last f is kept.
     */
    private static void parseTxData(AbstractBodyBuilder builder, TextRun8 output) {
        ElementReader xmlReader = builder.getReader();
        while (xmlReader.nextChild("txData")) {
            int index = ELEMENT_NAMES.indexOf(xmlReader.getName());
            switch (index) {
            case 79:
                String value = xmlReader.readText();
                output.setText(value);

                break;
            case 82:
                output.setFormatting(new TextFormatting());
                parseTxDataEntry(xmlReader, output.getFormatting());

                break;
            default:
                skipUnexpected(xmlReader);
                break;
            }
        }
    }

    /**
     * The idx attribute, 0 when absent, is read before the children. spPr installs a fresh
     * FormatState2, so only the last spPr is kept.
     */
    static FormatOverride parseFormatOverride(AbstractBodyBuilder builder) {
        ElementReader xmlReader = builder.getReader();
        FormatOverride fmt = new FormatOverride();
        int idx = xmlReader.getIntAttr("idx", 0);
        fmt.setIndex(idx);
        while (xmlReader.nextChild("fmtOvr")) {
            int index = ELEMENT_NAMES.indexOf(xmlReader.getName());
            switch (index) {
            case 14:
                fmt.setExtensions(GraphicFrameReader.read(builder));

                break;
            case 18:
                FormatState2 shape1 = new FormatState2();
                fmt.setShapeProperties(shape1);
                parseShapeProperties(builder, fmt.getShapeProperties());

                break;
            default:
                skipUnexpected(xmlReader);
                break;
            }
        }

        return fmt;
    }

    /**
     * Merges spPr into shapeDef. ln fills the second slot, effectLst and effectDag share the fifth
     * slot (the later one wins) and differ only in the last flag passed to parseEffectList.
     * scene3d fills the fourth slot and sp3d the third. Any of the six fill elements fills the
     * first slot, so the last fill wins. custGeom, xfrm and prstGeom are in the table but are
     * skipped here.
     */
    static void parseShapeProperties(AbstractBodyBuilder builder, FormatState2 shapeDef) {
        NumberingState numbering = builder.getUnitMetrics();
        ElementReader xmlReader = builder.getReader();
        while (xmlReader.nextChild("spPr")) {
            int index = ELEMENT_NAMES.indexOf(xmlReader.getName());
            StyleCollection2 style;
            switch (index) {
            case 9:
                ChartProperties lineStyle = LineStyleParser.parseLine(builder);
                shapeDef.setSecondProps(lineStyle);

                break;
            case 10:
                style = EffectParser.parseEffectList(builder, false, false);
                shapeDef.setFifthProps(style);

                break;
            case 11:
                style = EffectParser.parseEffectList(builder, false, true);
                shapeDef.setFifthProps(style);

                break;
            case 12:
                shapeDef.setFourthProps(TextWarp.readScene3d(builder, numbering));

                break;
            case 13:
                shapeDef.setThirdProps(TextWarp.readShape3d(builder, numbering));

                break;
            case 14:
                shapeDef.setItems(GraphicFrameReader.read(builder));

                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                LayoutBox3 properties2 = FillParser.parseFillEntry(builder);
                shapeDef.setFirstProps(properties2);

                break;
            default:
                skipUnexpected(xmlReader);
                break;
            }
        }
    }

    /**
     * Reads trendlineLbl into a GraphicsState. spPr and txPr fill the existing clip and path
     * states in place. layout, tx and numFmt replace the text, color and line states respectively.
     */
    private static GraphicsState parseTrendlineLabel(AbstractBodyBuilder builder) {
        ElementReader xmlReader = builder.getReader();
        GraphicsState labelState = new GraphicsState();
        while (xmlReader.nextChild("trendlineLbl")) {
            int index = ELEMENT_NAMES.indexOf(xmlReader.getName());
            switch (index) {
            case 14:
                labelState.setItems(GraphicFrameReader.read(builder));

                break;
            case 18:
                parseShapeProperties(builder, labelState.getClipState());

                break;
            case 22:
                Predicate layout = parseLayout(builder);
                labelState.setTextState(layout);

                break;
            case 25:
                parseTextProperties(builder, labelState.getPathState());

                break;
            case 55:
                TextRun8 body = parseRichText(builder);
                labelState.setColorState(body);

                break;
            case 108:
                NamedValue selection = parseSelection(xmlReader);
                labelState.setLineState(selection);
                break;
            default:
                skipUnexpected(xmlReader);
                break;
            }
        }

        return labelState;
    }

    /**
     * Reads layoutPr into numbered slots: 0 parentLabelLayout, 1 regionLabelLayout, 2 to 6 the
     * visibility attributes, 7 aggregation, 8 binning, 10 the quartileMethod of statistics, 11
     * subtotals and 12 extLst. Slot 7 records only that aggregation was present. geography is in
     * the table but is skipped here, and no child writes slot 9.
     */
    static void parseLayoutProperties(AbstractBodyBuilder builder, PropertySet3 properties) {
        ElementReader xmlReader = builder.getReader();
        while (xmlReader.nextChild("layoutPr")) {
            int index = ELEMENT_NAMES.indexOf(xmlReader.getName());
            switch (index) {
            case 14:
                properties.setProperty(12, GraphicFrameReader.read(builder));

                break;
            case 118:
                parseLayoutEntries(xmlReader, properties);

                break;
            case 147:
                String rawAdv = xmlReader.getAttr("val", "");
                int overlay = ChartEnumTags.parseOverlay(rawAdv);
                properties.setProperty(0, overlay);

                break;
            case 148:
                String rawProjection = xmlReader.getAttr("val", "");
                Integer projection = ChartEnumTags.parseOverlap(rawProjection);
                properties.setProperty(1, projection);

                break;
            case 149:
                properties.setProperty(7, Boolean.TRUE);

                break;
            case 150:
                PropertyMap5 binning = parseBinning(xmlReader);
                properties.setProperty(8, binning);

                break;
            case 151:
                String method = xmlReader.getAttr("quartileMethod", "");
                int quartileMethod = ChartEnumTags.parseIntervalType(method);
                properties.setProperty(10, quartileMethod);

                break;
            case 152:
                ArrayList<Integer> items = parseSubtotals(xmlReader);
                properties.setProperty(11, items);

                break;
            default:
                skipUnexpected(xmlReader);
                break;
            }
        }
    }

    /**
     * Reads trendline. backward, forward and intercept are doubles defaulting to 0.0. order and
     * period are ints defaulting to 0. dispEq and dispRSqr default to true. trendlineType passes
     * its val, empty when absent, to parseTrendlineType. name is element text, and trendlineLbl
     * becomes the label format.
     */
    static TrendlineFit parseTrendline(AbstractBodyBuilder builder) {
        ElementReader xmlReader = builder.getReader();
        TrendlineFit series = new TrendlineFit();
        while (xmlReader.nextChild("trendline")) {
            int index = ELEMENT_NAMES.indexOf(xmlReader.getName());
            switch (index) {
            case 14:
                series.setItems(GraphicFrameReader.read(builder));

                break;
            case 18:
                FormatState2 shape1 = series.getStyleOptions();
                parseShapeProperties(builder, shape1);

                break;
            case 43:
                String name = xmlReader.readText();
                series.setName(name);

                break;
            case 135:
                double backward = xmlReader.getDoubleAttr("val", 0.0D);
                series.setBackward(backward);

                break;
            case 136:
                boolean newVal = xmlReader.getBoolAttr("val", true);
                series.setDisplayEquation(newVal);

                break;
            case 137:
                boolean flag = xmlReader.getBoolAttr("val", true);
                series.setDisplayRSquared(flag);

                break;
            case 138:
                double newForward = xmlReader.getDoubleAttr("val", 0.0D);
                series.setForward(newForward);

                break;
            case 139:
                double intercept = xmlReader.getDoubleAttr("val", 0.0D);
                series.setIntercept(intercept);

                break;
            case 140:
                int order = xmlReader.getIntAttr("val", 0);
                series.setOrder(order);

                break;
            case 141:
                int startIndex = xmlReader.getIntAttr("val", 0);
                series.setPeriod(startIndex);

                break;
            case 142:
                GraphicsState state = parseTrendlineLabel(builder);
                series.setLabelFormat(state);

                break;
            case 143:
                String typeText = xmlReader.getAttr("val", "");
                int type = ChartEnumTags.parseTrendlineType(typeText);
                series.setType(type);

                break;
            default:
                skipUnexpected(xmlReader);
                break;
            }
        }

        return series;
    }

    /**
     * Reads manualLayout into a Predicate. h, w, x and y fill the first to fourth values, with 0.0
     * when val is missing. hMode goes to the first unit, wMode to the third, xMode to the fourth
     * and yMode to the fifth, each defaulting to "factor". layoutTarget defaults to "outer" and
     * goes to the second unit.
     */
    private static void parseManualLayout(AbstractBodyBuilder builder, Predicate layout) {
        ElementReader handler = builder.getReader();
        while (handler.nextChild("manualLayout")) {
            int index = ELEMENT_NAMES.indexOf(handler.getName());
            switch (index) {
            case 14:
                layout.setItems(GraphicFrameReader.read(builder));

                break;
            case 69:
                double leftValue = handler.getDoubleAttr("val", 0.0D);
                layout.setFirstValue(leftValue);

                break;
            case 70:
                double v = handler.getDoubleAttr("val", 0.0D);
                layout.setSecondValue(v);

                break;
            case 71:
                double z = handler.getDoubleAttr("val", 0.0D);
                layout.setThirdValue(z);

                break;
            case 72:
                double width = handler.getDoubleAttr("val", 0.0D);
                layout.setFourthValue(width);

                break;
            case 73:
                String centerVal = handler.getAttr("val", "factor");
                layout.setFirstUnit(ChartEnumTags.parseLayoutMode(centerVal));

                break;
            case 74:
                String zoomVal = handler.getAttr("val", "factor");
                layout.setThirdUnit(ChartEnumTags.parseLayoutMode(zoomVal));

                break;
            case 75:
                String width2 = handler.getAttr("val", "factor");
                layout.setFourthUnit(ChartEnumTags.parseLayoutMode(width2));

                break;
            case 76:
                String typeVal = handler.getAttr("val", "factor");
                layout.setFifthUnit(ChartEnumTags.parseLayoutMode(typeVal));

                break;
            case 77:
                String outerVal = handler.getAttr("val", "outer");
                int outer = ChartEnumTags.parseLayoutTarget(outerVal);
                layout.setSecondUnit(outer);

                break;
            default:
                skipUnexpected(handler);
                break;
            }
        }

    }

    /**
     * Dispatches on the element the reader is currently on, not on its children. strRef,
     * datalabelsRange, multiLvlStrRef and numRef go to parseSeries. strLit, numLit and
     * multiLvlStrLit build a ShapeList2 at level 1, 2 or 3 and wrap it. Anything else is skipped
     * and null is returned, which every caller in this class ignores.
     */
    private static StyleProperties3 parseSeriesNode(AbstractBodyBuilder builder) {
        StyleProperties3 result = null;
        ElementReader xmlReader = builder.getReader();
        int index = ELEMENT_NAMES.indexOf(xmlReader.getName());
        switch (index) {
        case 80:
        case 83:
        case 91:
        case 94:
            result = parseSeries(builder);
            break;
        case 132:
            ShapeList2 string1 = new ShapeList2(1);
            parseStringCache(builder, string1);
            result = new StyleProperties3(string1);

            break;
        case 133:
            ShapeList2 multiStringCache = new ShapeList2(3);
            parseLevels(builder, multiStringCache);
            result = new StyleProperties3(multiStringCache);

            break;
        case 134:
            ShapeList2 number = new ShapeList2(2);
            parseStringCache(builder, number);
            result = new StyleProperties3(number);

            break;
        default:
            skipUnexpected(xmlReader);
            break;
        }

        return result;
    }

    /**
     * Reads the children of a data-source holder such as minus or plus. AlternateContent is
     * matched by its literal name, because it is not in ELEMENT_NAMES. Every other child is parsed
     * as a series node, and each non-null result replaces the raw value, so the last one wins.
     */
    static void parseChartContent(AbstractBodyBuilder builder, VersionedValue chart) {
        TokenReader handler = builder.getReader();

        String tag = handler.getName();

        while (handler.nextChild(tag)) {
            String tag2 = handler.getName();
            if ("AlternateContent".equals(tag2)) {
                parseAlternateContent(builder, chart);
            } else {
                StyleProperties3 result = parseSeriesNode(builder);
                if (result != null) {
                    chart.setRawValue(result);
                }
            }
        }
    }

    /**
     * Reads errBars. minus and plus select the holder of the min or max series. That holder's
     * content is parsed after the switch by parseChartContent. errBarType, errDir and errValType
     * pass their val, empty when absent, to their enum parsers. noEndCap sets the auto-range flag
     * (true when val is missing), and val sets the scale factor (0.0 when absent).
     */
    static ChartAxis parseErrorBars(AbstractBodyBuilder builder) {
        ElementReader xmlReader = builder.getReader();
        ChartAxis err = new ChartAxis();
        while (xmlReader.nextChild("errBars")) {
            int index = ELEMENT_NAMES.indexOf(xmlReader.getName());
            VersionedValue buffer = null;

            switch (index) {
            case 14:
                err.setItems(GraphicFrameReader.read(builder));

                break;
            case 18:
                FormatState2 value = err.getLabelStyle();
                parseShapeProperties(builder, value);

                break;
            case 123:
                String errorType = xmlReader.getAttr("val", "");
                int model = ChartEnumTags.parseErrBarType(errorType);
                err.setChartKind(model);

                break;
            case 124:
                String direction = xmlReader.getAttr("val", "");
                int valSource = ChartEnumTags.parseErrDir(direction);
                err.setValueSource(valSource);

                break;
            case 125:
                String scaleType = xmlReader.getAttr("val", "");
                int scale = ChartEnumTags.parseErrValType(scaleType);
                err.setScaleType(scale);

                break;
            case 126:
                RouteHandle seriesId = err.getMinSeries();
                buffer = seriesId.getHolder();

                break;
            case 127:
                RouteHandle axis = err.getMaxSeries();
                buffer = axis.getHolder();

                break;
            case 128:
                boolean noEndCap = xmlReader.getBoolAttr("val", true);
                err.setAutoRange(noEndCap);

                break;
            case 129:
                double selection = xmlReader.getDoubleAttr("val", 0.0D);
                err.setScaleFactor(selection);

                break;
            default:
                skipUnexpected(xmlReader);
                break;
            }

            // Set only by minus and plus, so every other child has already been handled or skipped
            // inside the switch.
            if (buffer != null) {
                parseChartContent(builder, buffer);
            }
        }

        return err;
    }

    /**
     * Handles the one child the reader is on and writes a numbered slot of labels: 1 delete, 2
     * dLblPos, 3 idx, 4 layout, 5 numFmt, 6 separator, 7 to 13 the show flags, 14
     * showDataLabelsRange, 15 spPr, 16 tx, 17 txPr, 18 leaderLines, 19 extLst and 20 xForSave.
     * dLblPos defaults to "center" and the show flags to true. Callers loop over children and call
     * this once per child.
     */
    private static void parseExtensionValue(AbstractBodyBuilder builder, DataLabels labels) {
        ElementReader xmlReader = builder.getReader();
        int index = ELEMENT_NAMES.indexOf(xmlReader.getName());

        switch (index) {
        case 14:
            labels.set(19, GraphicFrameReader.read(builder));

            break;
        case 18:
            FormatState2 value1 = new FormatState2();
            parseShapeProperties(builder, value1);
            labels.set(15, value1);

            break;
        case 22:
            Predicate layout = parseLayout(builder);
            labels.set(4, layout);

            break;
        case 25:
            SectionState2 shapeDef = new SectionState2();
            parseTextProperties(builder, shapeDef);
            labels.set(17, shapeDef);

            break;
        case 26:
            boolean newVal2 = xmlReader.getBoolAttr("val", true);
            labels.set(1, newVal2);

            break;
        case 27:
            int marginBottom = xmlReader.getIntAttr("val", 0);
            labels.set(3, marginBottom);

            break;
        case 55:
            TextRun8 property = parseRichText(builder);
            labels.set(16, property);

            break;
        case 107:
            int position = ChartEnumTags.parseDataLabelPos(xmlReader.getAttr("val", "center"));
            labels.set(2, position);

            break;
        case 108:
            NamedValue selection = parseSelection(xmlReader);
            labels.set(5, selection);

            break;
        case 109:
            String separator = xmlReader.readText();
            labels.set(6, separator);

            break;
        case 110:
            boolean newVal3 = xmlReader.getBoolAttr("val", true);
            labels.set(7, newVal3);

            break;
        case 111:
            boolean newVal4 = xmlReader.getBoolAttr("val", true);
            labels.set(8, newVal4);

            break;
        case 112:
            boolean newVal5 = xmlReader.getBoolAttr("val", true);
            labels.set(13, newVal5);

            break;
        case 113:
            boolean newVal6 = xmlReader.getBoolAttr("val", true);
            labels.set(9, newVal6);

            break;
        case 114:
            boolean newVal7 = xmlReader.getBoolAttr("val", true);
            labels.set(10, newVal7);

            break;
        case 115:
            boolean newVal8 = xmlReader.getBoolAttr("val", true);
            labels.set(11, newVal8);

            break;
        case 116:
            boolean newVal9 = xmlReader.getBoolAttr("val", true);
            labels.set(12, newVal9);

            break;
        case 117:
            FormatState2 shape1 = new FormatState2();
            parseSeriesShape(builder, shape1);
            labels.set(18, shape1);

            break;
        case 118:
            // visibility writes the same slots as showSerName, showCatName and showVal (11, 8 and
            // 12), with defaults false, false and true. Whichever of these elements comes later in
            // the document wins.
            labels.set(11, xmlReader.getBoolAttr("seriesName", false));
            labels.set(8, xmlReader.getBoolAttr("categoryName", false));
            labels.set(12, xmlReader.getBoolAttr("value", true));

            break;
        case 121:
            labels.set(14, xmlReader.getBoolAttr("val", true));

            break;
        case 122:
            labels.set(20, xmlReader.getBoolAttr("val", true));

            break;
        default:
            skipUnexpected(xmlReader);
            break;
        }
    }

    /**
     * Builds a DataLabels with no parent and the builder's styles, and feeds each child of ext
     * through parseExtensionValue.
     */
    static DataLabels parseExtensions(AbstractBodyBuilder builder) {
        DataLabels labels = new DataLabels(null, builder.getStyles());
        while (builder.getReader().nextChild("ext")) {
            parseExtensionValue(builder, labels);
        }

        return labels;
    }

    /**
     * Each bandFmt child is stored in formats through parseBandFormat. Other children are skipped.
     */
    static void parseBandFormats(AbstractBodyBuilder builder, IndexedMatrixMap formats) {
        ElementReader tagHandler = builder.getReader();
        while (tagHandler.nextChild("bandFmts")) {
            int idx = ELEMENT_NAMES.indexOf(tagHandler.getName());
            if (idx == 48) {
                parseBandFormat(builder, formats);
            } else {
                skipUnexpected(tagHandler);
            }
        }
    }

    /**
     * Reads a reference element such as strRef, numRef, strDim, numDim or datalabelsRange. The
     * category is chosen from the tag name by categoryOf, and the type attribute goes through
     * parseDataLabelField. f and nf fill the formula and number format. A cache fills the shared
     * values list, and lvl children add levels numbered from 0 in document order.
     */
    static StyleProperties3 parseSeries(AbstractBodyBuilder builder) {
        ElementReader xmlReader = builder.getReader();
        String tagName = xmlReader.getName();
        int category = categoryOf(tagName);
        StyleProperties3 visitSeries = new StyleProperties3(category);
        visitSeries.setDataType(ChartEnumTags.parseDataLabelField(xmlReader.getAttr("type", "")));

        int count = 0;

        while (xmlReader.nextChild(tagName)) {
            int index = ELEMENT_NAMES.indexOf(xmlReader.getName());
            switch (index) {
            case 14:
                visitSeries.setItems(GraphicFrameReader.read(builder));

                break;
            case 82:
                parseTxDataEntry(xmlReader, visitSeries.getFormula());

                break;
            case 85:
                parseTxDataEntry(xmlReader, visitSeries.getNumberFormat());

                break;
            case 86:
            case 87:
            case 88:
                ShapeList2 shapeListCache = visitSeries.getValues();
                parseStringCache(builder, shapeListCache);

                break;
            case 89:
                ShapeList2 shapeList = visitSeries.getValues();
                parseLevels(builder, shapeList);

                break;
            case 90:
                // Only numDim reads its levels as numbers; strDim and other tags read them as
                // text.
                boolean deep = "numDim".equals(tagName);
                ShapeList2 cache3 = visitSeries.getValues();
                parseLevelEntries(xmlReader, cache3, deep, count);
                ++count;
                break;
            default:
                skipUnexpected(xmlReader);
                break;
            }
        }

        return visitSeries;
    }

    /**
     * Stores the type attribute, through parseTickMarkType, at typeKey before any child is read,
     * and any extLst at bodyKey. The caller chooses both keys, so one container can hold several
     * such pairs.
     */
    static void parseAxisIds(AbstractBodyBuilder builder, IndexedStore2 container,
                             int typeKey, int bodyKey) {
        ElementReader xmlReader = builder.getReader();

        String tagName = xmlReader.getName();
        String type = xmlReader.getAttr("type", "");
        int tickMark = ChartEnumTags.parseTickMarkType(type);
        container.put(typeKey, tickMark);

        while (xmlReader.nextChild(tagName)) {
            if (ELEMENT_NAMES.indexOf(xmlReader.getName()) == 14) {
                container.put(bodyKey, GraphicFrameReader.read(builder));
            } else {
                skipUnexpected(xmlReader);
            }
        }
    }

    /**
     * Returns the val of the last uniqueId child that has a non-empty val, wrapped in a
     * ByteReader. It returns ByteReader.EMPTY when there is none, so the result is never null.
     */
    static ByteReader parseExtensionUri(AbstractBodyBuilder builder) {
        ElementReader xmlReader = builder.getReader();
        ByteReader name = ByteReader.EMPTY;
        while (xmlReader.nextChild("ext")) {
            int index = ELEMENT_NAMES.indexOf(xmlReader.getName());
            if (index == 84) {
                String value = xmlReader.getAttr("val", "");
                if (!"".equals(value)) {
                    name = new ByteReader(value);
                }
            } else {
                skipUnexpected(xmlReader);
            }
        }

        return name;
    }

    /**
     * Returns the series parsed from the last datalabelsRange child of ext, or null when there is
     * none.
     */
    static StyleProperties3 parseExtensionSeries(AbstractBodyBuilder builder) {
        ElementReader xmlReader = builder.getReader();
        StyleProperties3 visitSeries = null;
        while (xmlReader.nextChild("ext")) {
            int index = ELEMENT_NAMES.indexOf(xmlReader.getName());
            if (index == 83) {
                visitSeries = parseSeries(builder);
            } else {
                skipUnexpected(xmlReader);
            }
        }

        return visitSeries;
    }

    /**
     * Reads tx. rich installs a fresh ContainerNode4 and fills it through readTextBody with "rich"
     * as the closing tag. v becomes plain text. strRef becomes the content node through
     * parseSeries. txData fills the text and formatting of the same run.
     */
    static TextRun8 parseRichText(AbstractBodyBuilder builder) {
        ElementReader xmlReader = builder.getReader();
        TextRun8 body = new TextRun8();
        while (xmlReader.nextChild("tx")) {
            int index = ELEMENT_NAMES.indexOf(xmlReader.getName());
            switch (index) {
            case 14:
                body.setItems(GraphicFrameReader.read(builder));

                break;
            case 78:
                body.setRunContainer(new ContainerNode4());
                TextBodyReader.readTextBody(builder, body.getRunContainer(), "rich");

                break;
            case 79:
                String text = xmlReader.readText();
                body.setText(text);

                break;
            case 80:
                StyleProperties3 visitSeries = parseSeries(builder);
                body.setContentNode(visitSeries);

                break;
            case 81:
                parseTxData(builder, body);

                break;
            default:
                skipUnexpected(xmlReader);
                break;
            }
        }

        return body;
    }

    /**
     * Returns null when layout has no manualLayout child, and callers store that null as is. Each
     * manualLayout starts a fresh Predicate, so the last one wins. extLst is skipped through
     * skipUnsupported instead of being read.
     */
    static Predicate parseLayout(AbstractBodyBuilder builder) {
        ElementReader reader = builder.getReader();
        Predicate target = null;
        while (reader.nextChild("layout")) {
            int index = ELEMENT_NAMES.indexOf(reader.getName());

            switch (index) {
            case 14:
                ShapeTagHandler.skipUnsupported(reader);
                break;
            case 68:
                target = new Predicate();
                parseManualLayout(builder, target);

                break;
            default:
                skipUnexpected(reader);
                break;
            }
        }

        return target;
    }
}
