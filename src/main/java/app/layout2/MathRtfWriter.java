package app.layout2;

final class MathRtfWriter {
    private static boolean hasContent(RunSource props) {
        return props.getCount() != 0;
    }

    private static void writeMathPara(MathElement math, ConversionContext context) {
        RtfWriter2 writer = context.getFontMapper();
        writer.openNamedGroup("\\*\\moMathPara");
        PropertySet4 props = math.getMathProperties();
        if (props.getCount() > 0) {
            writer.openNamedGroup("\\moMathParaPr");
            writeMathProps(props, writer);
            writer.closeGroup();
        }
    }

    private static void writeSubElement(MathElement math, ConversionContext context, String name) {
        RtfWriter2 writer = context.getFontMapper();
        writer.openNamedGroup(name);
        writeControlProps(math.getRunProperties(), context);
        FixedKindNode offsetNode = (FixedKindNode) math.getMathProperties();
        int offset = offsetNode.getOffset();
        if (offset != 0) {
            writer.openNamedGroup("\\margPr");
            writer.writeNamedGroup("\\margSz", offset);
            writer.closeGroup();
        }
    }

    private static boolean isMatrixWithProps(PropertyDefaults props) {
        if (props.getKind() == 19) {
            ParagraphProperties matrix = (ParagraphProperties) props;
            return matrix.getColumns().size() != 0;
        }
        return false;
    }

    static void writeMath(MathElement math, ConversionContext context) {
        RtfWriter2 writer = context.getFontMapper();
        switch (math.getMathProperties().getKind()) {
            case 0:
                writer.openNamedGroup("\\*\\moMath");
                return;
            case 1:
                writeMathPara(math, context);
                return;
            case 2:
                writeWithProps(math, context, "\\macc");
                return;
            case 3:
                writeWithProps(math, context, "\\mbar");
                return;
            case 4:
                writeWithProps(math, context, "\\mborderBox");
                return;
            case 5:
                writeWithProps(math, context, "\\mbox");
                return;
            case 6:
                writeWithProps(math, context, "\\md");
                return;
            case 7:
                writeSubElement(math, context, "\\mdeg");
                return;
            case 8:
                writeSubElement(math, context, "\\me");
                return;
            case 9:
                writeWithProps(math, context, "\\meqArr");
                return;
            case 10:
                writeWithProps(math, context, "\\mf");
                return;
            case 11:
                writeSubElement(math, context, "\\mden");
                return;
            case 12:
                writeSubElement(math, context, "\\mnum");
                return;
            case 13:
                writeWithProps(math, context, "\\mfunc");
                return;
            case 14:
                writeSubElement(math, context, "\\mfName");
                return;
            case 15:
                writeWithProps(math, context, "\\mgroupChr");
                return;
            case 16:
                writeSubElement(math, context, "\\mlim");
                return;
            case 17:
                writeWithProps(math, context, "\\mlimLow");
                return;
            case 18:
                writeWithProps(math, context, "\\mlimUpp");
                return;
            case 19:
                writeWithProps(math, context, "\\mm");
                return;
            case 20:
                writer.openNamedGroup("\\mmr");
                return;
            case 21:
                writeWithProps(math, context, "\\mnary");
                return;
            case 22:
                writeWithProps(math, context, "\\mphant");
                return;
            case 23:
                writeWithProps(math, context, "\\mrad");
                return;
            case 24:
                writeSubElement(math, context, "\\msub");
                return;
            case 25:
                writeSubElement(math, context, "\\msup");
                return;
            case 26:
                writeWithProps(math, context, "\\msPre");
                return;
            case 27:
                writeWithProps(math, context, "\\msSub");
                return;
            case 28:
                writeWithProps(math, context, "\\msSubSup");
                return;
            case 29:
                writeWithProps(math, context, "\\msSup");
                return;
            default:
                throw new IllegalStateException("Please report exception.");
        }
    }

    private static void writeWithProps(MathElement math, ConversionContext context, String name) {
        RtfWriter2 writer = context.getFontMapper();
        writer.openNamedGroup(name);
        PropertyDefaults props = math.getMathProperties();
        RunSource controlProps = math.getRunProperties();
        if (props.getCount() > 0 || hasContent(controlProps) || isMatrixWithProps(props)) {
            writer.openNamedGroup(name + "Pr");
            writeMathProps(props, writer);
            if (isMatrixWithProps(props)) {
                ParagraphProperties matrix = (ParagraphProperties) math.getMathProperties();
                writeMatrixColumns(matrix.getColumns(), writer);
            }
            writeControlProps(controlProps, context);
            writer.closeGroup();
        }
    }

    private static void writeControlProps(RunSource props, ConversionContext context) {
        if (!hasContent(props)) {
            return;
        }
        RtfWriter2 writer = context.getFontMapper();
        writer.openNamedGroup("\\mctrlPr");
        RtfRunWriter dispatcher = context.getDispatcher();
        dispatcher.writeRunWithMoves(props);
        writer.closeGroup();
    }

    private static void writeCharProp(RtfWriter2 writer, String name, char value) {
        String text = value != '\u0000' ? Character.toString(value) : "";
        writer.openNamedGroup(name);
        writer.writeEscaped(text);
        writer.closeGroup();
    }

    private static void writeMatrixColumns(ItemList15 columns, RtfWriter2 writer) {
        writer.openNamedGroup("\\mmcs");
        // Runs of adjacent columns with the same mode share one \mmc group.
        int count = 1;
        int i = 0;
        while (i < columns.size()) {
            ModeHolder current = columns.get(i++);
            ModeHolder next = null;
            if (i < columns.size()) {
                next = columns.get(i);
            }
            if (next != null && current.getMode() == next.getMode() && count <= 64) {
                if (current.getMode() == next.getMode()) {
                    count++;
                }
            } else {
                writeMatrixColumn(current, count, writer);
                count = 1;
            }
        }
        writer.closeGroup();
    }

    private static void writeMatrixColumn(ModeHolder column, int count, RtfWriter2 writer) {
        writer.openNamedGroup("\\mmc");
        writer.openNamedGroup("\\mmcPr");
        writer.writeNamedGroup("\\mcount", count);
        String justify = JustifyUtil.toJustificationName(column.getMode());
        writer.writeGroup("\\mmcJc", justify);
        writer.closeGroup();
        writer.closeGroup();
    }

    static void writeBreak(Level2 level, RtfWriter2 writer) {
        writer.writeNamedGroup("\\mbrk", level.getLevel());
    }

    private static void writeMathProps(PropertySet4 props, RtfWriter2 writer) {
        for (int i = 0; i < props.getCount(); i++) {
            int key = props.keyAt(i);
            Object value = props.valueAt(i);
            switch (key) {
                case 15010:
                    writer.writeControlWord("\\mjc", (Integer) value);
                    break;
                case 15040:
                case 15045:
                case 15280:
                    writeCharProp(writer, "\\mchr", (Character) value);
                    break;
                case 15050:
                    writeBoolProp("\\mhideBot", (Boolean) value, writer);
                    break;
                case 15060:
                    writeBoolProp("\\mhideTop", (Boolean) value, writer);
                    break;
                case 15070:
                    writeBoolProp("\\mhideLeft", (Boolean) value, writer);
                    break;
                case 15080:
                    writeBoolProp("\\mhideRight", (Boolean) value, writer);
                    break;
                case 15090:
                    writeBoolProp("\\mstrikeBLTR", (Boolean) value, writer);
                    break;
                case 15100:
                    writeBoolProp("\\mstrikeH", (Boolean) value, writer);
                    break;
                case 15110:
                    writeBoolProp("\\mstrikeTLBR", (Boolean) value, writer);
                    break;
                case 15120:
                    writeBoolProp("\\mstrikeV", (Boolean) value, writer);
                    break;
                case 15130:
                    writeBoolProp("\\mopEmu", (Boolean) value, writer);
                    break;
                case 15140:
                    writer.writeControlIf("\\maln", (Boolean) value);
                    break;
                case 15150:
                    writeBreak((Level2) value, writer);
                    break;
                case 15160:
                    writeBoolProp("\\mnoBreak", (Boolean) value, writer);
                    break;
                case 15170:
                    writeBoolProp("\\mdiff", (Boolean) value, writer);
                    break;
                case 15180:
                    writeCharProp(writer, "\\mbegChr", (Character) value);
                    break;
                case 15190:
                    writeCharProp(writer, "\\mendChr", (Character) value);
                    break;
                case 15200:
                    writeCharProp(writer, "\\msepChr", (Character) value);
                    break;
                case 15210:
                    writeBoolProp("\\mgrow", (Boolean) value, writer);
                    break;
                case 15220:
                    writer.writeGroup("\\mshp", AttributeValues.getShapeName((Integer) value));
                    break;
                case 15230:
                    writer.writeGroup("\\mbaseJc", RtfControlWords.getTopBottom((Integer) value));
                    break;
                case 15240:
                    writeBoolProp("\\mmaxDist", (Boolean) value, writer);
                    break;
                case 15250:
                    writeBoolProp("\\mobjDist", (Boolean) value, writer);
                    break;
                case 15260:
                    writer.writeNamedGroup("\\mrSp", (Integer) value);
                    break;
                case 15270:
                    writer.writeNamedGroup("\\mrSpRule", (Integer) value);
                    break;
                case 15290:
                case 15030:
                    writer.writeGroup("\\mpos", AttributeValues.getPositionName((Integer) value));
                    break;
                case 15300:
                    if ((Integer) value != 1) {
                        writer.writeGroup("\\mvertJc", AttributeValues.getVerticalJustificationName((Integer) value));
                    }
                    break;
                case 15310:
                    writeBoolProp("\\mshow", (Boolean) value, writer);
                    break;
                case 15320:
                    writeBoolProp("\\mtransp", (Boolean) value, writer);
                    break;
                case 15330:
                    writeBoolProp("\\mzeroAsc", (Boolean) value, writer);
                    break;
                case 15340:
                    writeBoolProp("\\mzeroDesc", (Boolean) value, writer);
                    break;
                case 15450:
                    writeBoolProp("\\mzeroWid", (Boolean) value, writer);
                    break;
                case 15460:
                    writer.writeGroup("\\mtype", AttributeValues.getTypeName((Integer) value));
                    break;
                case 15470:
                    writeBoolProp("\\mplcHide", (Boolean) value, writer);
                    break;
                case 15480:
                    writer.writeNamedGroup("\\mcSp", (Integer) value);
                    break;
                case 15490:
                    writer.writeNamedGroup("\\mcGpRule", (Integer) value);
                    break;
                case 15500:
                    writer.writeNamedGroup("\\mcGp", (Integer) value);
                    break;
                case 15510:
                    writer.writeGroup("\\mlimLoc", AttributeValues.getLimitLocationName((Integer) value));
                    break;
                case 15520:
                    writeBoolProp("\\msubHide", (Boolean) value, writer);
                    break;
                case 15530:
                    writeBoolProp("\\msupHide", (Boolean) value, writer);
                    break;
                case 15540:
                    writeBoolProp("\\mdegHide", (Boolean) value, writer);
                    break;
                case 15550:
                    writeBoolProp("\\malnScr", (Boolean) value, writer);
                    break;
            }
        }
    }

    private static void writeBoolProp(String name, boolean flag, RtfWriter2 writer) {
        String value = flag ? "on" : "off";
        writer.writeGroup(name, value);
    }
}
