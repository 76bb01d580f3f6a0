/*
 * Collects a shape's stroke properties as formatted strings, keyed by numeric property codes, and
 * writes them as VML. writeStrokeExtras writes stroke attributes on the enclosing shape element,
 * and writeStroke writes a child v:stroke element. pendingCount tracks properties that make
 * v:stroke worth writing. applyProperty raises it on every call and lowers it again for
 * shape-level codes and for codes it does not store. All applyProperty and setJoinStyleValue calls
 * must come before writeStroke.
 */
package app.layout2;

final class StrokeWriter {
    private byte[] data;
    /**
     * Compared against zero in writeStroke. Shape-level codes cancel their own increment, so they
     * never keep it above zero.
     */
    private int pendingCount = 0;
    private String id = null;
    private String strokeColor = null;
    private String opacity = null;
    private String color2 = null;
    private String fillType = null;
    private String title = null;
    private String strokeWidth = null;
    private String lineStyle = null;
    private String dashStyle = null;
    private String startArrow = null;
    private String endArrow = null;
    private String startArrowWidth = null;
    private String startArrowLength = null;
    private String endArrowWidth = null;
    private String endArrowLength = null;
    private String joinStyle = null;
    private String endCap = null;
    private String insetPen = null;
    private String stroked = null;
    private PropertyWriter xmlWriter;
    /**
     * Supplies both the attribute name for the id and the colour formatting.
     */
    private ContentSource shape;

    StrokeWriter(PropertyWriter xmlWriter, ContentSource shape) {
        this.xmlWriter = xmlWriter;
        this.shape = shape;
    }

    final byte[] getData() {
        return this.data;
    }

    /**
     * Writes nothing when no pending property remains. For example, applying only codes 448 and
     * 459 raises and then lowers the count, leaving it at zero.
     */
    final void writeStroke() {
        if (this.pendingCount <= 0) {
            return;
        }
        this.xmlWriter.startElement("v:stroke");
        this.xmlWriter.writeStringIfNotBlank(this.shape.getSourceAttributeName(), this.id);
        // Written whenever a title is set or the id is non-empty. In the second case the title may
        // still be null, and it is passed on as is.
        if (this.title != null || app.core.StringUtils3.isNotEmpty(this.id)) {
            this.xmlWriter.writeAttribute("o:title", this.title);
        }
        this.xmlWriter.writeStringIfNotBlank("joinstyle", this.joinStyle);
        this.xmlWriter.writeStringIfNotBlank("dashstyle", this.dashStyle);
        this.xmlWriter.writeStringIfNotBlank("linestyle", this.lineStyle);
        this.xmlWriter.writeStringIfNotBlank("endcap", this.endCap);
        this.xmlWriter.writeStringIfNotBlank("startarrow", this.startArrow);
        this.xmlWriter.writeStringIfNotBlank("startarrowwidth", this.startArrowWidth);
        this.xmlWriter.writeStringIfNotBlank("startarrowlength", this.startArrowLength);
        this.xmlWriter.writeStringIfNotBlank("endarrow", this.endArrow);
        this.xmlWriter.writeStringIfNotBlank("endarrowwidth", this.endArrowWidth);
        this.xmlWriter.writeStringIfNotBlank("endarrowlength", this.endArrowLength);
        this.xmlWriter.writeStringIfNotBlank("opacity", this.opacity);
        this.xmlWriter.writeStringIfNotBlank("color2", this.color2);
        this.xmlWriter.writeStringIfNotBlank("filltype", this.fillType);
        this.xmlWriter.endElement();
    }

    final String getJoinStyle() {
        return this.joinStyle;
    }

    /**
     * Writes the shape-level attributes without checking pendingCount, so it is independent of
     * whether writeStroke writes anything.
     */
    final void writeStrokeExtras() {
        this.xmlWriter.writeStringIfNotBlank("stroked", this.stroked);
        this.xmlWriter.writeStringIfNotBlank("strokecolor", this.strokeColor);
        this.xmlWriter.writeStringIfNotBlank("strokeweight", this.strokeWidth);
        this.xmlWriter.writeStringIfNotBlank("insetpen", this.insetPen);
    }

    final void applyProperty(int code, Object value) {
        // Every call counts first, and the cases below undo the increment for codes that do not
        // feed v:stroke.
        int pc = this.pendingCount + 1;
        this.pendingCount = pc;
        switch (code) {
            case 448:
                // strokecolor is a shape attribute written by writeStrokeExtras, so it is not
                // counted.
                this.strokeColor = this.shape.formatColor((app.core.Color2) value);
                pc = this.pendingCount - 1;
                this.pendingCount = pc;
                break;
            case 449:
                this.opacity = ValueFormatter.formatIntNullable(value);
                break;
            case 450:
                this.color2 = this.shape.formatColor((app.core.Color2) value);
                break;
            case 451:
                // This code is accepted but not stored, and its increment is undone; the same
                // holds for the other bare decrements below.
                pc = this.pendingCount - 1;
                this.pendingCount = pc;
                break;
            case 452:
                this.fillType = EnumMappings.fillStyleName((Integer) value);
                break;
            case 454:
                this.title = (String) value;
                break;
            case 455:
            case 457:
            case 458:
                pc = this.pendingCount - 1;
                this.pendingCount = pc;
                break;
            case 456:
                pc = this.pendingCount - 1;
                this.pendingCount = pc;
                break;
            case 459:
                Integer v459 = (Integer) value;
                // Only positive widths are kept. Zero or a negative width leaves any earlier
                // strokeWidth unchanged, yet still cancels the count.
                if (v459.intValue() > 0) {
                    this.strokeWidth = ValueFormatter.formatPointsFromEmu(v459);
                }
                pc = this.pendingCount - 1;
                this.pendingCount = pc;
                break;
            case 460:
                pc = this.pendingCount - 1;
                this.pendingCount = pc;
                break;
            case 461:
                this.lineStyle = EnumMappings.compoundLineName((Integer) value);
                break;
            case 462:
                this.dashStyle = EnumMappings.dashStyleName((Integer) value);
                break;
            case 463:
                pc = this.pendingCount - 1;
                this.pendingCount = pc;
                break;
            case 464:
                this.startArrow = EnumMappings.arrowHeadName((Integer) value);
                break;
            case 465:
                this.endArrow = EnumMappings.arrowHeadName((Integer) value);
                break;
            case 466:
                this.startArrowWidth = EnumMappings.arrowWidthName((Integer) value);
                break;
            case 467:
                this.startArrowLength = EnumMappings.arrowLengthName((Integer) value);
                break;
            case 468:
                this.endArrowWidth = EnumMappings.arrowWidthName((Integer) value);
                break;
            case 469:
                this.endArrowLength = EnumMappings.arrowLengthName((Integer) value);
                break;
            case 470:
                this.joinStyle = EnumMappings.joinTypeName((Integer) value);
                break;
            case 471:
                this.endCap = EnumMappings.capTypeName((Integer) value);
                break;
            case 473:
                pc = this.pendingCount - 1;
                this.pendingCount = pc;
                break;
            case 474:
                pc = this.pendingCount - 1;
                this.pendingCount = pc;
                break;
            case 475:
                pc = this.pendingCount - 1;
                this.pendingCount = pc;
                break;
            case 477:
            case 478:
            case 479:
                pc = this.pendingCount - 1;
                this.pendingCount = pc;
                break;
            case 481:
                pc = this.pendingCount - 1;
                this.pendingCount = pc;
                break;
            case 482:
                pc = this.pendingCount - 1;
                this.pendingCount = pc;
                break;
            case 503:
                pc = this.pendingCount - 1;
                this.pendingCount = pc;
                break;
            case 504:
            case 506:
                pc = this.pendingCount - 1;
                this.pendingCount = pc;
                break;
            case 505:
                // insetpen and stroked, further down, are shape attributes and are uncounted like
                // strokecolor.
                this.insetPen = ValueFormatter.formatBoolean(value);
                pc = this.pendingCount - 1;
                this.pendingCount = pc;
                break;
            case 507:
                pc = this.pendingCount - 1;
                this.pendingCount = pc;
                break;
            case 508:
                this.stroked = ValueFormatter.formatBoolean(value);
                pc = this.pendingCount - 1;
                this.pendingCount = pc;
                break;
            case 509:
                pc = this.pendingCount - 1;
                this.pendingCount = pc;
                break;
            case 510:
                pc = this.pendingCount - 1;
                this.pendingCount = pc;
                break;
            case 511:
                pc = this.pendingCount - 1;
                this.pendingCount = pc;
                break;
            case 4111:
                // The raw bytes are kept for getData. Because the count is not lowered, this code
                // alone makes writeStroke open a v:stroke element.
                this.data = (byte[]) value;
                break;
            case 4121:
                pc = this.pendingCount - 1;
                this.pendingCount = pc;
                break;
            // Codes outside the switch also keep their increment.
            default:
                break;
        }
    }

    final void setId(String id) {
        this.id = id;
    }

    final void setJoinStyleValue(String style) {
        // Counts the join style only when it goes from empty to non-empty, so setting it twice
        // adds one. Clearing it does not lower the count.
        if (!app.core.StringUtils3.isNotEmpty(this.joinStyle) && app.core.StringUtils3.isNotEmpty(style)) {
            ++this.pendingCount;
        }
        this.joinStyle = style;
    }
}
