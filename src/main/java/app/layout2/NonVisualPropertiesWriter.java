/*
 * Writes DrawingML non-visual property elements for shape elements into the DocxWriter's current
 * part. writeShape is the entry point. For the word-processing prefixes wpg, wpc, wps and wp it
 * writes no nv wrapper, and writes cNvPr only when the layout node type is 17. For any other
 * prefix it wraps cNvPr and the kind-specific element in a wrapper named by nvPrName. The holder
 * kind numbers 0 to 5 mean the same holder in nvPropsName, nvPrName and writeNonVisualByType, so a
 * new kind must be added to all three.
 */
package app.layout2;

import app.core.StringUtils2;
import app.core.XmlWriter2;

final class NonVisualPropertiesWriter {

    /**
     * Maps lock indices 0 to 13 to attribute names. writeNonVisual walks the same range, so any
     * index added here must also be written there.
     */
    private static String lockName(int kind) {
        switch (kind) {
            case 0:
                return "noGrp";
            case 1:
                return "noSelect";
            case 2:
                return "noRot";
            case 3:
                return "noChangeAspect";
            case 4:
                return "noMove";
            case 5:
                return "noResize";
            case 6:
                return "noEditPoints";
            case 7:
                return "noAdjustHandles";
            case 8:
                return "noChangeArrowheads";
            case 9:
                return "noChangeShapeType";
            case 10:
                return "noDrilldown";
            case 11:
                return "noUngrp";
            case 12:
                return "noCrop";
            case 13:
                return "noTextEdit";
            default:
                throw new IllegalArgumentException("Unexpected lock type.");
        }
    }

    /**
     * Maps holder kind to the a:*Locks element name; for example kind 3 gives "picLocks", written
     * as "a:picLocks".
     */
    private static String nvPropsName(int kind) {
        switch (kind) {
            case 0:
                return "cxnSpLocks";
            case 1:
                return "graphicFrameLocks";
            case 2:
                return "grpSpLocks";
            case 3:
                return "picLocks";
            case 4:
                return "spLocks";
            case 5:
                return "cpLocks";
            default:
                throw new IllegalArgumentException("Unexpected non-visual properties holder.");
        }
    }

    /**
     * Maps holder kind to the wrapper element name that writeShape prefixes; for example prefix
     * "pic" with kind 3 gives "pic:nvPicPr".
     */
    private static String nvPrName(int kind) {
        switch (kind) {
            case 0:
                return "nvCxnSpPr";
            case 1:
                return "nvGraphicFramePr";
            case 2:
                return "nvGrpSpPr";
            case 3:
                return "nvPicPr";
            case 4:
                return "nvSpPr";
            case 5:
                return "nvContentPartPr";
            default:
                throw new IllegalArgumentException("Unexpected non-visual properties holder.");
        }
    }

    /**
     * Lock slots with no value are left out, so only locks that were set appear as attributes.
     */
    private static void writeLock(int kind, AttributeMap4 shapeProps, AttributeWriter writer) {
        Object value = shapeProps.valueAt(kind);
        if (value != null) {
            writer.writeProperty(lockName(kind), value);
        }
    }

    /**
     * The locks element is written only when the property map holds at least one entry. The lock
     * attributes come first, in fixed index order 0 to 13, then the "a"-prefixed extensions inside
     * the same element.
     */
    private static void writeNonVisual(StyledNode2 props, DocxWriter context) {
        if (props.getProperties().getCount() != 0) {
            var writer = context.getCurrentPart();
            String style;
            style = StringUtils2.format("{0}:{1}", "a", nvPropsName(props.getKind()));
            writer.beginElement(style);
            writeLock(0, props.getProperties(), writer);
            writeLock(1, props.getProperties(), writer);
            writeLock(2, props.getProperties(), writer);
            writeLock(3, props.getProperties(), writer);
            writeLock(4, props.getProperties(), writer);
            writeLock(5, props.getProperties(), writer);
            writeLock(6, props.getProperties(), writer);
            writeLock(7, props.getProperties(), writer);
            writeLock(8, props.getProperties(), writer);
            writeLock(9, props.getProperties(), writer);
            writeLock(10, props.getProperties(), writer);
            writeLock(11, props.getProperties(), writer);
            writeLock(12, props.getProperties(), writer);
            writeLock(13, props.getProperties(), writer);
            ExtensionListWriter.writePrefixedExtensions("a", props.getProperties().getExtensions(), context);
            writer.endElement();
        }
    }

    /**
     * Writes an element holding the referenced shape's id and connection-site idx as integer
     * attributes.
     */
    private static void writeConnection(AttributeWriter writer, String elementName, RefNode value) {
        writer.beginElement(elementName);
        writer.writeIntValue("id", value.getId());
        writer.writeIntValue("idx", value.getIndex());
        writer.endElement();
    }

    /**
     * A null info writes nothing. Otherwise it writes id, name and descr, then the hidden flag
     * from isVisible, an a:hlinkClick child only when getStartCap is set, and the extension list
     * last.
     */
    private static void writeCnvPr(String elementName, TextStyle3 info, DocxWriter context) {
        if (info != null) {
            var writer = context.getCurrentPart();
            String style;
            style = StringUtils2.format("{0}:cNvPr", elementName);
            writer.beginElement(style);
            writer.writeAttr("id", Integer.toString(info.getIndex()));
            writer.writeAttr("name", info.getTitle());
            writer.writeAttrText("descr", info.getValue());
            writer.writeBoolAttr("hidden", info.isVisible());
            StyleSettings link = info.getStartCap();
            if (link != null) {
                HyperlinkWriter.writeHyperlink("a:hlinkClick", link.getTitle(),
                        link.getAction(), link.getCaption(), link.getTargetFrame(), context);
            }
            ExtensionListWriter.writeExtensions(info.getExtensions(), context);
            writer.endElement();
        }
    }

    /**
     * Nothing is written when the element has no shape info. For the word-processing prefixes,
     * each path returns before the wrapper code, so no nv wrapper element is opened there.
     */
    static void writeShape(String elementName, ShapeElement element, DocxWriter context) {
        if (element.getShapeInfo() != null) {
            if ("wpg".equals(elementName) || "wpc".equals(elementName) || "wps".equals(elementName) || "wp".equals(elementName)) {
                if (element.getLayout() == null || element.getLayout().getNodeType() != 17) {
                    writeNonVisualByType(elementName, context, element);
                    return;
                }
                writeCnvPr(elementName, element.getShapeInfo().getCnvPr(), context);
                writeNonVisualByType(elementName, context, element);
                return;
            }
            String style;
            style = StringUtils2.format("{0}:{1}", elementName, nvPrName(element.getShapeInfo().getKind()));
            AttributeWriter writer = context.getCurrentPart();
            writer.beginElement(style);
            // Holder kind 5 gets no cNvPr inside its wrapper, only the kind-specific element.
            if (element.getShapeInfo().getKind() != 5) {
                writeCnvPr(elementName, element.getShapeInfo().getCnvPr(), context);
            }
            writeNonVisualByType(elementName, context, element);
            writer.endElement();
        }
    }

    /**
     * The non-visual properties of an ink content part (nvContentPartPr, holder kind 5).
     */
    static void write(String elementName, StyleState2 element, DocxWriter context) {
        // Delegates to writeShape; the argument is passed on as a ShapeElement.
        writeShape(elementName, element, context);
    }

    private static void writeSpNonVisual(String elementName, FlaggedElement element, DocxWriter context) {
        var writer = context.getCurrentPart();
        String style;
        style = StringUtils2.format("{0}:cNvSpPr", elementName);
        writer.beginElement(style);
        // txBox comes from the element's isFlag value and is written before the locks child.
        writer.writeBoolAttr("txBox", element.isFlag());
        writeNonVisual(element, context);
        ExtensionListWriter.writeExtensions(element.getExtensions(), context);
        writer.endElement();
    }

    private static void writePicNonVisual(String elementName, PictureProps props, DocxWriter context) {
        AttributeWriter writer = context.getCurrentPart();
        writer.beginElement(StringUtils2.format("{0}:cNvPicPr", elementName));
        writeNonVisual(props, context);
        ExtensionListWriter.writeExtensions(props.getExtensions(), context);
        writer.endElement();
    }

    private static void writeGrpNonVisual(String elementName, GroupProps props, DocxWriter context) {
        AttributeWriter writer = context.getCurrentPart();
        writer.beginElement(StringUtils2.format("{0}:cNvGrpSpPr", elementName));
        writeNonVisual(props, context);
        ExtensionListWriter.writeExtensions(props.getExtensions(), context);
        writer.endElement();
    }

    private static void writeContentPartNonVisual(String elementName, FlagShape element, DocxWriter context) {
        var writer = context.getCurrentPart();
        String style;
        style = StringUtils2.format("{0}:cNvContentPartPr", elementName);
        writer.beginElement(style);
        writeNonVisual(element, context);
        // isComment is written only when the element is not enabled, so the only value ever
        // written is false. An enabled element omits it.
        if (!element.isEnabled()) {
            writer.writeFlag("isComment", element.isEnabled());
        }
        writer.endElement();
    }

    private static void writeCxnNonVisual(String elementName, DualRefNode props, DocxWriter context) {
        var writer = context.getCurrentPart();
        // Compatibility mode 2 selects "cNvCnPr" over "cNvCxnSpPr", but the "wps" prefix ignores
        // this and always gets "wps:cNvCnPr".
        boolean flag = (context.getCompatibilityMode() == 2);
        String style;
        style = (flag) ? "cNvCnPr" : "cNvCxnSpPr";
        writer.beginElement("wps".equals(elementName) ? "wps:cNvCnPr" : StringUtils2.format("{0}:{1}", elementName, style));
        writeNonVisual(props, context);
        ExtensionListWriter.writeExtensions(props.getExtensions(), context);
        // Connection references follow the extension list. Each is written only when set:
        // getFirst as the start and getSecond as the end.
        if (props.getFirst() != null) {
            writeConnection(writer, "a:stCxn", props.getFirst());
        }
        if (props.getSecond() != null) {
            writeConnection(writer, "a:endCxn", props.getSecond());
        }
        writer.endElement();
    }

    private static void writeNonVisualByType(String elementName, DocxWriter context, ShapeElement element) {
        // The cast on each branch relies on the holder kind matching the holder's class. A
        // mismatched pair fails with ClassCastException.
        StyledNode2 props = element.getShapeInfo().getNonVisual();
        switch (props.getKind()) {
            case 0:
                writeCxnNonVisual(elementName, (DualRefNode) props, context);
                return;
            case 1:
                String str;
                str = "cNvGraphicFramePr";
                // A graphic frame on an element of object type 12 that is not inside a canvas is
                // written as cNvFrPr. Every other frame uses cNvGraphicFramePr.
                if (element.getObjectType() == 12) {
                    var group = (ShapeGroup3) element;
                    if (!group.isWithinCanvas(group)) {
                        str = "cNvFrPr";
                    }
                }
                writeFrameNonVisual(elementName, str, (SingleLevelNode) props, context);
                return;
            case 2:
                writeGrpNonVisual(elementName, (GroupProps) props, context);
                return;
            case 3:
                writePicNonVisual(elementName, (PictureProps) props, context);
                return;
            case 4:
                writeSpNonVisual(elementName, (FlaggedElement) props, context);
                return;
            case 5:
                writeContentPartNonVisual(elementName, (FlagShape) props, context);
                return;
            default:
                throw new IllegalArgumentException("Unexpected non-visual properties holder.");
        }
    }

    /**
     * frameType is the local name chosen by writeNonVisualByType, combined with the caller's
     * prefix.
     */
    private static void writeFrameNonVisual(String elementName, String frameType, SingleLevelNode props, DocxWriter context) {
        AttributeWriter writer = context.getCurrentPart();
        writer.beginElement(StringUtils2.format("{0}:{1}", elementName, frameType));
        writeNonVisual(props, context);
        ExtensionListWriter.writeExtensions(props.getExtensions(), context);
        writer.endElement();
    }
}
