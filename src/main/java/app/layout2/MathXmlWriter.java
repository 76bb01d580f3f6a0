package app.layout2;

final class MathXmlWriter {
    /**
     * The value words of the math properties, in the order RtfTypes reads them: a stored value is
     * its place in the list of its type.
     */
    private static final String[] TOP_BOTTOM = { "top", "bot" };
    private static final String[] FRACTION_TYPES = { "bar", "skw", "lin", "noBar" };
    private static final String[] LIMIT_LOCATIONS = { "undOvr", "subSup" };
    private static final String[] SHAPES = { "centered", "match" };

    /** The word of a value, or null (nothing written) when the value is out of the list. */
    private static String valueWord(String[] words, int value) {
        return value >= 0 && value < words.length ? words[value] : null;
    }

    /**
     * The m:baseJc word of a vertical justification code (0 top, 1 bottom, 2 centre, as
     * ParagraphProperties.setAlignment keeps it). With standard off (top-level inline math) the
     * centre is written as inline, the base line of the surrounding text.
     */
    private static String baseJustificationValue(int value, boolean standard) {
        switch (value) {
            case 0:
                return "top";
            case 1:
                return "bot";
            case 2:
                return standard ? "center" : "inline";
            default:
                return null;
        }
    }

    private static void writeArgument(PropertyDefaults defaults, CountedSource source, WriteContext context, String name) {
        PropertyWriter writer = context.getWriter();
        writer.startElement(name);
        int size = ((FixedKindNode)defaults).getOffset();
        if (size != 0) {
            writer.startElement("m:argPr");
            writer.writeIntOrEmpty("m:argSz", size);
            writer.endElement();
        }
    }

    private static boolean hasMcs(PropertyDefaults defaults) {
        if (defaults.getKind() != 19) {
            return false;
        }
        return ((ParagraphProperties)defaults).getColumns().size() != 0;
    }

    private static boolean hasControlProps(CountedSource source) {
        return source.getCount() != 0;
    }

    private static void writeProperty(int key, Object value, WriteContext context) {
        PropertyWriter writer = context.getWriter();
        boolean defaultFlag = true;
        switch (key) {
            case 15010: {
                writer.writeValIfNotBlank("m:jc", AttributeValues.justificationValue(((Integer)value).intValue()));
                return;
            }
            case 15030: 
            case 15290: {
                writer.writeValIfNotBlank("m:pos", valueWord(TOP_BOTTOM, ((Integer)value).intValue()));
                return;
            }
            case 15040: 
            case 15045: 
            case 15280: {
                MathXmlWriter.writeCharProp(writer, "m:chr", ((Character)value).charValue());
                return;
            }
            case 15050: {
                writer.writeValueObject("m:hideBot", (Boolean)value);
                return;
            }
            case 15060: {
                writer.writeValueObject("m:hideTop", (Boolean)value);
                return;
            }
            case 15070: {
                writer.writeValueObject("m:hideLeft", (Boolean)value);
                return;
            }
            case 15080: {
                writer.writeValueObject("m:hideRight", (Boolean)value);
                return;
            }
            case 15090: {
                writer.writeValueObject("m:strikeBLTR", (Boolean)value);
                return;
            }
            case 15100: {
                writer.writeValueObject("m:strikeH", (Boolean)value);
                return;
            }
            case 15110: {
                writer.writeValueObject("m:strikeTLBR", (Boolean)value);
                return;
            }
            case 15120: {
                writer.writeValueObject("m:strikeV", (Boolean)value);
                return;
            }
            case 15130: {
                writer.writeValueObject("m:opEmu", (Boolean)value);
                return;
            }
            case 15140: {
                writer.writeValueObject("m:aln", (Boolean)value);
                return;
            }
            case 15150: {
                MathXmlWriter.writeBreak((Level2)value, writer);
                return;
            }
            case 15160: {
                writer.writeValueObject("m:noBreak", (Boolean)value);
                return;
            }
            case 15170: {
                writer.writeValueObject("m:diff", (Boolean)value);
                return;
            }
            case 15180: {
                MathXmlWriter.writeCharProp(writer, "m:begChr", ((Character)value).charValue());
                return;
            }
            case 15190: {
                MathXmlWriter.writeCharProp(writer, "m:endChr", ((Character)value).charValue());
                return;
            }
            case 15200: {
                MathXmlWriter.writeCharProp(writer, "m:sepChr", ((Character)value).charValue());
                return;
            }
            case 15210: {
                writer.writeValueObject("m:grow", (Boolean)value);
                return;
            }
            case 15220: {
                writer.writeValIfNotBlank("m:shp", valueWord(SHAPES, ((Integer)value).intValue()));
                return;
            }
            case 15230: {
                int intValue = (Integer)value;
                // Top-level inline math uses the alternate base justification mapping.
                boolean flag = context.isInlineMath() && context.getNestingLevel() == 0 ? false : defaultFlag;
                writer.writeValIfNotBlank("m:baseJc", baseJustificationValue(intValue, flag));
                return;
            }
            case 15240: {
                writer.writeValueObject("m:maxDist", (Boolean)value);
                return;
            }
            case 15250: {
                writer.writeValueObject("m:objDist", (Boolean)value);
                return;
            }
            case 15260: {
                writer.writeValueObject("m:rSp", (Integer)value);
                return;
            }
            case 15270: {
                writer.writeValueObject("m:rSpRule", (Integer)value);
                return;
            }
            case 15300: {
                int intValue = (Integer)value;
                if (intValue != 1) {
                    writer.writeValIfNotBlank("m:vertJc", valueWord(TOP_BOTTOM, intValue));
                    return;
                }
                writer.writeEmptyElement("m:vertJc", null);
                return;
            }
            case 15310: {
                writer.writeValueObject("m:show", (Boolean)value);
                return;
            }
            case 15320: {
                writer.writeValueObject("m:transp", (Boolean)value);
                return;
            }
            case 15330: {
                writer.writeValueObject("m:zeroAsc", (Boolean)value);
                return;
            }
            case 15340: {
                writer.writeValueObject("m:zeroDesc", (Boolean)value);
                return;
            }
            case 15450: {
                writer.writeValueObject("m:zeroWid", (Boolean)value);
                return;
            }
            case 15460: {
                writer.writeValIfNotBlank("m:type", valueWord(FRACTION_TYPES, ((Integer)value).intValue()));
                return;
            }
            case 15470: {
                writer.writeValueObject("m:plcHide", (Boolean)value);
                return;
            }
            case 15480: {
                writer.writeValueObject("m:cSp", (Integer)value);
                return;
            }
            case 15490: {
                writer.writeValueObject("m:cGpRule", (Integer)value);
                return;
            }
            case 15500: {
                writer.writeValueObject("m:cGp", (Integer)value);
                return;
            }
            case 15510: {
                writer.writeValIfNotBlank("m:limLoc", valueWord(LIMIT_LOCATIONS, ((Integer)value).intValue()));
                return;
            }
            case 15520: {
                writer.writeValueObject("m:subHide", (Boolean)value);
                return;
            }
            case 15530: {
                writer.writeValueObject("m:supHide", (Boolean)value);
                return;
            }
            case 15540: {
                writer.writeValueObject("m:degHide", (Boolean)value);
                return;
            }
            case 15550: {
                writer.writeValueObject("m:alnScr", (Boolean)value);
                return;
            }
            default:
                break;
        }
    }

    static void closeElement(PropertyDefaults defaults, CountedSource source, WriteContext context) {
        PropertyWriter writer = context.getWriter();
        // An argument's control properties follow its content (m:argPr, content, m:ctrlPr).
        if (defaults instanceof FixedKindNode) {
            MathXmlWriter.writeCtrlPr(source, context);
        }
        writer.endElement();
        writer.exitNesting();
    }

    private static void writeCharProp(PropertyWriter writer, String name, char value) {
        String text = value != '\u0000' ? Character.toString(value) : "";
        writer.startElement(name);
        writer.writeAttribute("m:val", text);
        writer.endElement();
    }

    private static void writeMathPara(PropertyDefaults defaults, WriteContext context) {
        PropertyWriter writer = context.getWriter();
        writer.startElement("m:oMathPara");
        if (defaults.getCount() > 0) {
            writer.startElement("m:oMathParaPr");
            MathXmlWriter.writeProperties(defaults, context);
            writer.endElement();
        }
    }

    static void writeMathElement(PropertyDefaults defaults, CountedSource source, WriteContext context) {
        PropertyWriter writer = context.getWriter();
        writer.enterNesting();
        switch (defaults.getKind()) {
            case 0: {
                writer.startElement("m:oMath");
                return;
            }
            case 1: {
                MathXmlWriter.writeMathPara(defaults, context);
                return;
            }
            case 2: {
                MathXmlWriter.writeElement(defaults, source, context, "m:acc");
                return;
            }
            case 3: {
                MathXmlWriter.writeElement(defaults, source, context, "m:bar");
                return;
            }
            case 4: {
                MathXmlWriter.writeElement(defaults, source, context, "m:borderBox");
                return;
            }
            case 5: {
                MathXmlWriter.writeElement(defaults, source, context, "m:box");
                return;
            }
            case 6: {
                MathXmlWriter.writeElement(defaults, source, context, "m:d");
                return;
            }
            case 7: {
                MathXmlWriter.writeArgument(defaults, source, context, "m:deg");
                return;
            }
            case 8: {
                MathXmlWriter.writeArgument(defaults, source, context, "m:e");
                return;
            }
            case 9: {
                MathXmlWriter.writeElement(defaults, source, context, "m:eqArr");
                return;
            }
            case 10: {
                MathXmlWriter.writeElement(defaults, source, context, "m:f");
                return;
            }
            case 11: {
                MathXmlWriter.writeArgument(defaults, source, context, "m:den");
                return;
            }
            case 12: {
                MathXmlWriter.writeArgument(defaults, source, context, "m:num");
                return;
            }
            case 13: {
                MathXmlWriter.writeElement(defaults, source, context, "m:func");
                return;
            }
            case 14: {
                MathXmlWriter.writeArgument(defaults, source, context, "m:fName");
                return;
            }
            case 15: {
                MathXmlWriter.writeElement(defaults, source, context, "m:groupChr");
                return;
            }
            case 16: {
                MathXmlWriter.writeArgument(defaults, source, context, "m:lim");
                return;
            }
            case 17: {
                MathXmlWriter.writeElement(defaults, source, context, "m:limLow");
                return;
            }
            case 18: {
                MathXmlWriter.writeElement(defaults, source, context, "m:limUpp");
                return;
            }
            case 19: {
                MathXmlWriter.writeElement(defaults, source, context, "m:m");
                return;
            }
            case 20: {
                writer.startElement("m:mr");
                return;
            }
            case 21: {
                MathXmlWriter.writeElement(defaults, source, context, "m:nary");
                return;
            }
            case 22: {
                MathXmlWriter.writeElement(defaults, source, context, "m:phant");
                return;
            }
            case 23: {
                MathXmlWriter.writeElement(defaults, source, context, "m:rad");
                return;
            }
            case 24: {
                MathXmlWriter.writeArgument(defaults, source, context, "m:sub");
                return;
            }
            case 25: {
                MathXmlWriter.writeArgument(defaults, source, context, "m:sup");
                return;
            }
            case 26: {
                MathXmlWriter.writeElement(defaults, source, context, "m:sPre");
                return;
            }
            case 27: {
                MathXmlWriter.writeElement(defaults, source, context, "m:sSub");
                return;
            }
            case 28: {
                MathXmlWriter.writeElement(defaults, source, context, "m:sSubSup");
                return;
            }
            case 29: {
                MathXmlWriter.writeElement(defaults, source, context, "m:sSup");
                return;
            }
        }
        throw new IllegalStateException("Please report exception.");
    }

    private static void writeElement(PropertyDefaults defaults, CountedSource source, WriteContext context, String name) {
        PropertyWriter writer = context.getWriter();
        writer.startElement(name);
        if (defaults.getCount() > 0 || MathXmlWriter.hasControlProps(source) || MathXmlWriter.hasMcs(defaults)) {
            writer.startElement(name + "Pr");
            MathXmlWriter.writeProperties(defaults, context);
            if (MathXmlWriter.hasMcs(defaults)) {
                MathXmlWriter.writeMcs(((ParagraphProperties)defaults).getColumns(), writer);
            }
            MathXmlWriter.writeCtrlPr(source, context);
            writer.endElement();
        }
    }

    // Runs of consecutive columns with the same mode are written as one m:mc entry.
    private static void writeMcs(ItemList15 mcList, PropertyWriter writer) {
        writer.startElement("m:mcs");
        int index = 0;
        outer:
        while (true) {
            int count = 1;
            while (index < mcList.size()) {
                ModeHolder current = mcList.get(index);
                ++index;
                ModeHolder next = index < mcList.size() ? mcList.get(index) : null;
                if (next == null || current.getMode() != next.getMode() || count > 64) {
                    MathXmlWriter.writeMc(current, count, writer);
                    continue outer;
                }
                if (current.getMode() == next.getMode()) {
                    ++count;
                }
            }
            writer.endElement();
            return;
        }
    }

    private static void writeMc(ModeHolder current, int count, PropertyWriter writer) {
        writer.startElement("m:mc");
        writer.startElement("m:mcPr");
        writer.writeIntOrEmpty("m:count", count);
        writer.writeValIfNotBlank("m:mcJc", JustifyUtil.toJustificationName(current.getMode()));
        writer.endElement();
        writer.endElement();
    }

    static void writeBreak(Level2 level, PropertyWriter writer) {
        if (level.isZero()) {
            writer.writeEmptyElement("m:brk", null);
            return;
        }
        writer.writeElement("m:brk", "m:alnAt", Integer.toString(level.getLevel()));
    }

    private static void writeCtrlPr(CountedSource source, WriteContext context) {
        if (!MathXmlWriter.hasControlProps(source)) {
            return;
        }
        PropertyWriter writer = context.getWriter();
        writer.startElement("m:ctrlPr");
        // DrawingML run properties (StyleProperties) go out as a:rPr, WordprocessingML ones as w:rPr.
        if (source instanceof StyleProperties) {
            DrawingTextWriter.writeRunProperties("a:rPr", (StyleProperties)source, (DocxWriter)context);
        } else {
            RunSource run = (RunSource)source;
            if (!run.hasInsertion() && !run.hasDeletion()) {
                RunPropertiesWriter.writeRun(run, null, context);
            } else {
                if (run.hasInsertion()) {
                    writer.writeTableContent(run.getInsertion(), context.allocateId());
                    RunPropertiesWriter.writeRun(run, null, context);
                    writer.writeChildren();
                }
                if (run.hasDeletion()) {
                    writer.writeTableContent(run.getDeletion(), context.allocateId());
                    RunPropertiesWriter.writeRun(run, null, context);
                    writer.writeChildren();
                }
            }
        }
        writer.endElement();
    }

    private static void writeProperties(PropertySet4 properties, WriteContext context) {
        for (int index = 0; index < properties.getCount(); ++index) {
            MathXmlWriter.writeProperty(properties.keyAt(index), properties.valueAt(index), context);
        }
    }
}
