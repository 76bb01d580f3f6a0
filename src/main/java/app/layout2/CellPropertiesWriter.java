package app.layout2;

final class CellPropertiesWriter {
    /**
     * Gathers the cell properties by key first and writes them afterwards in a fixed element
     * order, so the order of entries in the set has no effect. A key that is absent leaves its
     * local null, and the write helpers receive that null.
     */
    private static void writeCellAttributes(PropertySet4 mVar, WriteContext ag) {
        PreferredWidth mq = null;
        String obj;
        boolean repeatFirst = ag.isPackageFormat();
        // Strict mode applies only when the output is OOXML and the compliance level is 2. It
        // renames the left and right borders and is passed to the width and margin writers.
        boolean z = repeatFirst && ag.getFlags() == 2;
        PropertyWriter jz = ag.getWriter();
        Integer num = null;
        String str = null;
        PreferredWidth mq3 = null;
        PreferredWidth mq4 = null;
        PreferredWidth mq5 = null;
        PreferredWidth mq6 = null;
        String str2 = null;
        Boolean bool = null;
        Boolean bool2 = null;
        String str3 = null;
        String str4 = null;
        Boolean bool3 = null;
        LineFormat jVar8 = null;
        LineFormat jVar9 = null;
        LineFormat jVar10 = null;
        LineFormat jVar11 = null;
        LineFormat jVar12 = null;
        LineFormat jVar13 = null;
        LineFormat jVar14 = null;
        LineFormat jVar15 = null;
        BorderDescriptor jL = null;
        for (int i2 = 0; i2 < mVar.getCount(); i2++) {
            int key = mVar.keyAt(i2);
            Object value = mVar.valueAt(i2);
            switch (key) {
                case 3020:
                    mq3 = (PreferredWidth) value;
                    break;
                case 3030:
                    str = AlignmentMapper.formatTabLeader((Integer) value);
                    break;
                case 3040:
                    str2 = AlignmentMapper.formatTabLeader((Integer) value);
                    break;
                case 3050:
                    str4 = JustifyUtil.formatTextDirection((Integer) value, repeatFirst, ag.getFlags());
                    break;
                case 3060:
                    str3 = AlignmentMapper.formatVerticalAlign((Integer) value);
                    break;
                case 3070:
                    mq4 = PreferredWidth.fromTwips((Integer) value);
                    break;
                case 3080:
                    mq5 = PreferredWidth.fromTwips((Integer) value);
                    break;
                case 3090:
                    mq6 = PreferredWidth.fromTwips((Integer) value);
                    break;
                case 3100:
                    mq = PreferredWidth.fromTwips((Integer) value);
                    break;
                case 3110:
                    jVar8 = (LineFormat) value;
                    break;
                case 3120:
                    jVar9 = (LineFormat) value;
                    break;
                case 3130:
                    jVar10 = (LineFormat) value;
                    break;
                case 3140:
                    jVar11 = (LineFormat) value;
                    break;
                case 3150:
                    jVar12 = (LineFormat) value;
                    break;
                case 3160:
                    jVar13 = (LineFormat) value;
                    break;
                case 3170:
                    jL = (BorderDescriptor) value;
                    break;
                case 3180:
                    // The stored flag is inverted before it is written as w:noWrap, so a stored
                    // true writes false.
                    bool = !((Boolean) value).booleanValue();
                    break;
                case 3190:
                    bool2 = (Boolean) value;
                    break;
                case 3200:
                    jVar14 = (LineFormat) value;
                    break;
                case 3210:
                    jVar15 = (LineFormat) value;
                    break;
                case 3220:
                    // A false value leaves the flag null, the same as an absent key, so w:hideMark
                    // is only ever written as true.
                    if (((Boolean) value).booleanValue()) {
                        bool3 = Boolean.TRUE;
                        break;
                    } else {
                        break;
                    }
                case 3900:
                    num = (Integer) value;
                    break;
            }
        }
        String str5 = "w:left";
        jz.writeWidthIfSet("w:tcW", mq3, z);
        // The span is written only when it is above 1, and never when the horizontal merge value
        // is "restart".
        if (!"restart".equals(str2) && num != null && num.intValue() > 1) {
            jz.writeValueObject("w:gridSpan", num);
        }
        // The OOXML and older element names differ only in letter case.
        String str6 = repeatFirst ? "w:hMerge" : "w:hmerge";
        // A "continue" merge is written through writeElement with a null value. Any other
        // non-blank value is written as the element's value.
        if ("continue".equals(str2)) {
            jz.writeElement(str6, null);
        } else {
            jz.writeStringIfNotBlank(str6, str2);
        }
        String str7 = repeatFirst ? "w:vMerge" : "w:vmerge";
        if ("continue".equals(str)) {
            jz.writeElement(str7, null);
        } else {
            jz.writeStringIfNotBlank(str7, str);
        }
        // In strict mode the left and right borders are named w:start and w:end.
        String str8 = z ? "w:start" : str5;
        if (z) {
            obj = "w:end";
        } else {
            obj = "w:right";
        }
        // The border names and values are passed in pairs, in output order: top, left, bottom,
        // right, insideH, insideV, tl2br, tr2bl.
        jz.writeChildProperties("w:tcBorders", "w:top", jVar8, str8, jVar9, "w:bottom", jVar10, obj, jVar11, "w:insideH", jVar14, "w:insideV", jVar15, "w:tl2br", jVar12, "w:tr2bl", jVar13);
        jz.onBeginTable(jL);
        jz.writeValueObject("w:noWrap", bool);
        // The margins are passed in the key order 3070, 3090, 3080, 3100, not in ascending key
        // order.
        jz.writeSideWidths("w:tcMar", mq4, mq6, mq5, mq, z);
        jz.writeStringIfNotBlank(repeatFirst ? "w:textDirection" : "w:textFlow", str4);
        jz.writeValueObject("w:tcFitText", bool2);
        jz.writeStringIfNotBlank("w:vAlign", str3);
        jz.writeValueObject("w:hideMark", bool3);
    }

    /**
     * Nothing is written for a null or empty format. Otherwise everything goes inside one w:tcPr
     * element.
     */
    static void writeCellProperties(ShapeProps knVar, WriteContext ag) {
        if (knVar == null) {
            return;
        }
        if (knVar.getCount() == 0) {
            return;
        }
        PropertyWriter jz = ag.getWriter();
        jz.startElement("w:tcPr");
        // With a revision, the normalized properties are written first, then w:tcPrChange, then
        // the format's own properties. In OOXML those last properties are wrapped in a nested
        // w:tcPr.
        if (knVar.getRevision() != null) {
            CellProperties fbVar = (CellProperties) knVar.deepClone();
            fbVar.normalize();
            writeCellAttributes(fbVar, ag);
            // The primary marker takes precedence; the secondary marker is used only when there is
            // no primary.
            CloneableNode agVar = knVar.getPrimaryMarker() != null ? knVar.getPrimaryMarker() : knVar.getSecondaryMarker();
            if (agVar != null) {
                jz.writeSectionContent(agVar, ag.allocateId());
            }
            jz.writeParagraphContent(knVar.getRevision(), "w:tcPrChange", ag.allocateId());
            if (ag.isPackageFormat()) {
                jz.startElement("w:tcPr");
            }
            writeCellAttributes(knVar, ag);
            if (agVar != null) {
                jz.writeSectionContent(agVar, ag.allocateId());
            }
            if (ag.isPackageFormat()) {
                jz.endElement();
            }
            jz.writeChildren();
        } else {
            // Here the marker content comes before the cell attributes, while the revision branch
            // writes it after them.
            CloneableNode agVar2 = knVar.getPrimaryMarker() != null ? knVar.getPrimaryMarker() : knVar.getSecondaryMarker();
            if (agVar2 != null) {
                jz.writeSectionContent(agVar2, ag.allocateId());
            }
            writeCellAttributes(knVar, ag);
        }
        jz.endElement();
    }
}
