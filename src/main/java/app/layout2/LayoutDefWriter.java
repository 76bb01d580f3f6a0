package app.layout2;

import app.core.StringUtils3;
import java.util.ArrayList;

/**
 * Writes a diagram layout definition (dgm:layoutDef, the part of a diagramLayout relationship)
 * from the StyleDefinition that LayoutDefParser reads: the header attributes, titles,
 * descriptions, categories, sample/style/color data, the layout node tree and the extension
 * list. Attributes equal to the defaults the parser assumes are left out.
 */
final class LayoutDefWriter implements NodeVisitor7 {
    private final DocxWriter writer;

    private LayoutDefWriter(DocxWriter writer) {
        this.writer = writer;
    }

    /**
     * Writes the layout definition as the whole current part (its root element and the end of
     * the document).
     */
    static void writeLayout(StyleDefinition layout, DocxWriter writer) {
        AttributeWriter xml = writer.getCurrentPart();
        boolean strict = writer.getCompatibilityMode() == 2;
        xml.startDocumentElement("dgm:layoutDef");
        xml.writeAttribute("xmlns:dgm", ChartUtil.namespaceUri(8, strict));
        xml.writeAttribute("xmlns:a", ChartUtil.namespaceUri(6, strict));
        xml.writeAttribute("xmlns:r", ChartUtil.namespaceUri(0, strict));
        xml.writeDefaultedAttribute("uniqueId", layout.getStyleId(), "");
        xml.writeDefaultedAttribute("minVer", layout.getStyleName(), "");
        xml.writeDefaultedAttribute("defStyle", layout.getBasedOn(), "");
        LayoutVarsWriter.writeLangVals("dgm:title", layout.getTabs(), writer);
        LayoutVarsWriter.writeLangVals("dgm:desc", layout.getBorders(), writer);
        LayoutVarsWriter.writeCategories(layout.getShadings(), writer);
        DiagramWriter.writeNamedDataModel("dgm:sampData", layout.getAsciiFont(), writer);
        DiagramWriter.writeNamedDataModel("dgm:styleData", layout.getEastAsiaFont(), writer);
        DiagramWriter.writeNamedDataModel("dgm:clrData", layout.getHAnsiFont(), writer);
        LayoutDefWriter visitor = new LayoutDefWriter(writer);
        if (layout.getNumbering() != null) {
            visitor.visit(layout.getNumbering());
        }
        ExtensionListWriter.writePrefixedExtensions("dgm", layout.getItems(), writer);
        xml.endDocument();
    }

    private AttributeWriter xml() {
        return this.writer.getCurrentPart();
    }

    /** The children of a layout node, forEach, if or else, in document order. */
    private void writeChildren(ArrayList<CopyableProperty> children) {
        if (children == null) {
            return;
        }
        for (CopyableProperty child : children) {
            child.applyValue(this);
        }
    }

    /**
     * The axis attributes shared by forEach, presOf and if, each left out at the parser's
     * default: axis "none", ptType "all", hideLastTrans "true", st "1", cnt "0", step "1".
     */
    private void writeAxisParams(TableGridData params) {
        if (params == null) {
            return;
        }
        AttributeWriter xml = xml();
        if (params.getWidths() != null) {
            xml.writeDefaultedAttribute("axis", FormatUtil.formatAxisList(params.getWidths()), "none");
        }
        if (params.getRightBorders() != null) {
            xml.writeDefaultedAttribute("ptType", FormatUtil.formatFilterList(params.getRightBorders()), "all");
        }
        if (params.getFlags() != null) {
            xml.writeDefaultedAttribute("hideLastTrans", FormatUtil.formatBoolList(params.getFlags()), "true");
        }
        if (params.getLeftBorders() != null) {
            xml.writeDefaultedAttribute("st", FormatUtil.formatIntList(params.getLeftBorders()), "1");
        }
        if (params.getRowSpans() != null) {
            xml.writeDefaultedAttribute("cnt", FormatUtil.formatIntList(params.getRowSpans()), "0");
        }
        if (params.getColumnSpans() != null) {
            xml.writeDefaultedAttribute("step", FormatUtil.formatIntList(params.getColumnSpans()), "1");
        }
    }

    /**
     * The target attributes of a constraint or rule (type, for, forName, ptType), or with prefix
     * "ref" those of the constraint's reference; the key holds the shape property as its kind,
     * the axis reference as its type, the name and the point type as its index.
     */
    private void writeTarget(String prefix, StyleKey key, String defaultType) {
        if (key == null) {
            return;
        }
        AttributeWriter xml = xml();
        boolean plain = prefix.isEmpty();
        xml.writeDefaultedAttribute(plain ? "type" : prefix + "Type", FormatUtil.formatShapeProp(key.getKind()), defaultType);
        xml.writeDefaultedAttribute(plain ? "for" : prefix + "For", FormatUtil.formatAxisRef(key.getType()), "self");
        xml.writeDefaultedAttribute(plain ? "forName" : prefix + "ForName", key.getName(), "");
        xml.writeDefaultedAttribute(plain ? "ptType" : prefix + "PtType", FormatUtil.formatFilter(key.getIndex()), "all");
    }

    /**
     * A number as the parser reads it back: "INF", "-INF" and "NaN" for the specials.
     */
    private static String formatNumber(double value) {
        if (Double.isNaN(value)) {
            return "NaN";
        }
        if (Double.isInfinite(value)) {
            return value > 0 ? "INF" : "-INF";
        }
        return NumberFormatHelper.formatDoubleR(value);
    }

    private void writeNumber(String name, double value, double defaultValue) {
        boolean same = Double.isNaN(defaultValue) ? Double.isNaN(value) : value == defaultValue;
        if (!same) {
            xml().writeAttribute(name, formatNumber(value));
        }
    }

    /** A layout node (dgm:layoutNode): name, styleLbl, chOrder (default "b"), moveWith. */
    @Override
    public final void visit(ContainerNode node) {
        AttributeWriter xml = xml();
        xml.startElement("dgm:layoutNode");
        xml.writeDefaultedAttribute("name", node.getName(), "");
        xml.writeDefaultedAttribute("styleLbl", node.getTitle(), "");
        xml.writeDefaultedAttribute("chOrder", FormatUtil.formatBoundsAlign(node.getLevel()), "b");
        xml.writeDefaultedAttribute("moveWith", node.getTarget(), "");
        writeChildren(node.getChildren());
        ExtensionListWriter.writePrefixedExtensions("dgm", node.getItems(), this.writer);
        xml.endElement();
    }

    /** A forEach (dgm:forEach): name, ref and the axis attributes, then its children. */
    @Override
    public final void visit(ContainerNode6 node) {
        AttributeWriter xml = xml();
        xml.startElement("dgm:forEach");
        xml.writeDefaultedAttribute("name", node.getName(), "");
        xml.writeDefaultedAttribute("ref", node.getAlias(), "");
        writeAxisParams(node.getAttributes());
        writeChildren(node.getChildren());
        ExtensionListWriter.writePrefixedExtensions("dgm", node.getItems(), this.writer);
        xml.endElement();
    }

    /** The variables of a layout node (dgm:varLst). */
    @Override
    public final void visit(ChartSettings settings) {
        LayoutVarsWriter.writeChartSpec("dgm:varLst", settings, this.writer);
    }

    /** A rule list (dgm:ruleLst): each rule's target, val, fact and max (NaN when absent). */
    @Override
    public final void visit(RuleGroup rules) {
        AttributeWriter xml = xml();
        xml.startElement("dgm:ruleLst");
        if (rules.getRules() != null) {
            for (ConstraintRule rule : rules.getRules()) {
                xml.startElement("dgm:rule");
                writeTarget("", rule.getTarget(), "");
                writeNumber("val", rule.getValue(), Double.NaN);
                writeNumber("fact", rule.getFactor(), Double.NaN);
                writeNumber("max", rule.getMax(), Double.NaN);
                xml.endElement();
            }
        }
        ExtensionListWriter.writePrefixedExtensions("dgm", rules.getItems(), this.writer);
        xml.endElement();
    }

    /** The presentation of a node (dgm:presOf), attributes only. */
    @Override
    public final void visit(GroupNode node) {
        AttributeWriter xml = xml();
        xml.startElement("dgm:presOf");
        writeAxisParams(node.getChildren());
        ExtensionListWriter.writePrefixedExtensions("dgm", node.getItems(), this.writer);
        xml.endElement();
    }

    /** A choose (dgm:choose): its if branches in order, then the else branch. */
    @Override
    public final void visit(GroupElement element) {
        AttributeWriter xml = xml();
        xml.startElement("dgm:choose");
        xml.writeDefaultedAttribute("name", element.getName(), "");
        if (element.getChildren() != null) {
            for (RtfElement branch : element.getChildren()) {
                writeIf(branch);
            }
        }
        if (element.getProperties() != null) {
            writeElse(element.getProperties());
        }
        xml.endElement();
    }

    /**
     * An if branch (dgm:if): name, the axis attributes and the condition (func, arg default
     * "none", op, val), then its children.
     */
    private void writeIf(RtfElement branch) {
        AttributeWriter xml = xml();
        xml.startElement("dgm:if");
        xml.writeDefaultedAttribute("name", branch.getName(), "");
        writeAxisParams(branch.getAttributes());
        xml.writeAttribute("func", FormatUtil.formatCounterKind(branch.getLeft()));
        xml.writeDefaultedAttribute("arg", FormatUtil.formatOrgChartProp(branch.getFlags()), "none");
        xml.writeAttribute("op", FormatUtil.formatRelOp(branch.getRight()));
        xml.writeAttribute("val", branch.getAlias());
        writeChildren(branch.getChildren());
        ExtensionListWriter.writePrefixedExtensions("dgm", branch.getItems(), this.writer);
        xml.endElement();
    }

    /** The else branch (dgm:else): a name, then its children. */
    private void writeElse(ElementNode3 branch) {
        AttributeWriter xml = xml();
        xml.startElement("dgm:else");
        xml.writeDefaultedAttribute("name", branch.getName(), "");
        writeChildren(branch.getChildren());
        ExtensionListWriter.writePrefixedExtensions("dgm", branch.getItems(), this.writer);
        xml.endElement();
    }

    /**
     * A constraint list (dgm:constrLst): each constraint's target, its reference (refType
     * default "none"), op (default "none"), val (default 0) and fact (default 1).
     */
    @Override
    public final void visit(ItemList8 list) {
        AttributeWriter xml = xml();
        xml.startElement("dgm:constrLst");
        if (list.getItems3() != null) {
            for (Scaling2 constraint : list.getItems3()) {
                xml.startElement("dgm:constr");
                writeTarget("", constraint.getPrimary(), "");
                writeTarget("ref", constraint.getSecondary(), "none");
                xml.writeDefaultedAttribute("op", FormatUtil.formatConstraintOp(constraint.getKind()), "none");
                writeNumber("val", constraint.getOffset(), 0.0);
                writeNumber("fact", constraint.getFactor(), 1.0);
                xml.endElement();
            }
        }
        ExtensionListWriter.writePrefixedExtensions("dgm", list.getItems(), this.writer);
        xml.endElement();
    }

    /** An algorithm (dgm:alg): type, rev (default 0) and its parameters (dgm:param type/val). */
    @Override
    public final void visit(StringHolder holder) {
        AttributeWriter xml = xml();
        xml.startElement("dgm:alg");
        xml.writeAttribute("type", FormatUtil.formatAlgType(holder.getStartOffset()));
        if (holder.getEndOffset() != 0) {
            xml.writeIntAttribute("rev", holder.getEndOffset());
        }
        app.core.StringKeyedMap<String> names = holder.getNames();
        for (int i = 0; i < names.getCount(); i++) {
            xml.startElement("dgm:param");
            xml.writeAttribute("type", names.getKeyAt(i));
            xml.writeAttribute("val", names.getValueAt(i));
            xml.endElement();
        }
        ExtensionListWriter.writePrefixedExtensions("dgm", holder.getItems(), this.writer);
        xml.endElement();
    }

    /**
     * A shape (dgm:shape): type (default "none"), rot, zOrderOff, hideGeom, lkTxEntry,
     * blipPhldr, the picture (r:blip, embedded again in this package) and the adjust values.
     */
    @Override
    public final void visit(PictureElement element) {
        AttributeWriter xml = xml();
        xml.startElement("dgm:shape");
        xml.writeDefaultedAttribute("type", element.getName(), "none");
        if (element.getSource() != null && element.getSource().getMinutes() != 0.0) {
            xml.writeAttribute("rot", NumberFormatHelper.formatDoubleR(element.getSource().getMinutes()));
        }
        if (element.getSize() != 0) {
            xml.writeIntAttribute("zOrderOff", element.getSize());
        }
        xml.writeFlagAttribute("hideGeom", element.isHidden());
        xml.writeFlagAttribute("lkTxEntry", element.isReadOnly());
        xml.writeFlagAttribute("blipPhldr", element.isLocked());
        if (StringUtils3.isNotEmpty(element.getLabel()) && element.getData() != null) {
            xml.writeAttribute("r:blip", this.writer.decodeBytes(element.getData()));
        }
        SizedValue[] adjustments = element.getChildren();
        if (adjustments != null) {
            xml.startElement("dgm:adjLst");
            for (SizedValue adjust : adjustments) {
                xml.startElement("dgm:adj");
                xml.writeIntAttribute("idx", adjust.getCount());
                xml.writeAttribute("val", NumberFormatHelper.formatDoubleR(adjust.getRatio()));
                xml.endElement();
            }
            xml.endElement();
        }
        ExtensionListWriter.writePrefixedExtensions("dgm", element.getItems(), this.writer);
        xml.endElement();
    }
}
