/*
 * Writes the document's styles part. writeStyleDefinitions creates the part, pushes its writer and
 * then writes the doc defaults, the latent styles and each style in that order, which is the
 * element order of the WordprocessingML styles part. The private writers all write into the pushed
 * part through getCurrentPart or getWriter, so they only work between pushWriter and popWriter.
 * Some steps change the document's own style data while writing it.
 */
package app.layout2;

import app.core.StringUtils3;
import app.core.XmlWriter2;

final class StylesWriter {
    private static void writeStyles(DocxWriter docx) {
        StyleCollection styles = docx.getDocument().getStyleCollection();
        // Styles are visited in collection order, and writeStyle itself skips those that are not
        // writable.
        for (int i = 0; i < styles.getCount(); i++) {
            writeStyle(docx, styles.getByIndex(i));
        }
    }

    private static void writeLatentStyles(DocxWriter docx) {
        LatentStyles latent = docx.getDocument().getStyleCollection().getLatentStyles();
        AttributeWriter t = docx.getCurrentPart();
        t.setStyle("w:latentStyles");
        t.writeBool("w:defLockedState", latent.isDefLocked());
        t.writeInt("w:defUIPriority", latent.getDefUiPriority());
        t.writeBool("w:defSemiHidden", latent.isDefSemiHidden());
        t.writeBool("w:defUnhideWhenUsed", latent.isDefUnhideWhenUsed());
        t.writeBool("w:defQFormat", latent.isDefQFormat());
        // The declared count is written before defaults may be added, so it need not equal the
        // number of exceptions written.
        t.writeInt("w:count", latent.getDeclaredCount());
        if (latent.size() <= 0) {
            // An empty latent style list is filled with defaults in the document itself, so later
            // reads see the added entries.
            latent.addDefaults();
        }
        StyleDescriptor arid;
        String stringOrEmpty;
        for (int i = 0; i < latent.size(); i++) {
            arid = latent.get(i);
            stringOrEmpty = HashUtil.styleName(arid.getStyleIdentifier(), "");
            // Skips entries whose identifier has no name. Identifiers 372 to 375 are also skipped
            // unless the compatibility mode is 2.
            if (!StringUtils3.isNotEmpty(stringOrEmpty)
                    || (docx.getCompatibilityMode() != 2
                        && (arid.getStyleIdentifier() == 372 || arid.getStyleIdentifier() == 373 || arid.getStyleIdentifier() == 374 || arid.getStyleIdentifier() == 375))) {
                continue;
            }
            t.setStyle("w:lsdException");
            t.writeAttribute("w:name", stringOrEmpty);
            // Each attribute is written only when it differs from the matching latent default, so
            // an entry that matches all defaults gets only w:name.
            if (arid.isPrimary() != latent.isDefLocked()) {
                t.writeBool("w:locked", arid.isPrimary());
            }
            if (arid.isSemiHidden() != latent.isDefSemiHidden()) {
                t.writeBool("w:semiHidden", arid.isSemiHidden());
            }
            if (arid.getIndent() != latent.getDefUiPriority()) {
                t.writeInt("w:uiPriority", arid.getIndent());
            }
            if (arid.isUnhideWhenUsed() != latent.isDefUnhideWhenUsed()) {
                t.writeBool("w:unhideWhenUsed", arid.isUnhideWhenUsed());
            }
            if (arid.isQuickStyle() != latent.isDefQFormat()) {
                t.writeBool("w:qFormat", arid.isQuickStyle());
            }
            t.endElement();
        }
        t.endElement();
    }

    private static void writeDocDefaults(DocxWriter docx) {
        StyleCollection styles = docx.getDocument().getStyleCollection();
        XmlWriter2 writer = docx.getWriter();
        writer.setStyle("w:docDefaults");
        writer.setStyle("w:rPrDefault");
        RunSource o = styles.getRunProps();
        // Keys 390 and 340 are dropped from the collection's own run properties when they hold
        // exactly 0x7f, so the change outlasts this write.
        removeDefaultFlag(o, 390);
        removeDefaultFlag(o, 340);
        RunPropertiesWriter.writeRun(o, o, docx);
        writer.endElement();
        writer.setStyle("w:pPrDefault");
        ParagraphPropertiesWriter.writeParagraph(styles.getParagraphProps(), docx);
        writer.endElement();
        writer.endElement();
    }

    static void writeStyleDefinitions(DocxWriter docx) {
        // Creates styles.xml with its content type and the relationship the file context holds for
        // styles.
        AttributeWriter t = docx.createPart("styles.xml", "application/vnd.openxmlformats-officedocument.wordprocessingml.styles+xml", docx.getFileContext().getStylesRel());
        docx.pushWriter(t);
        t.startDocument();
        writeDocDefaults(docx);
        writeLatentStyles(docx);
        writeStyles(docx);
        t.endDocument();
        docx.popWriter();
    }

    private static void removeDefaultFlag(RunSource o, int i) {
        // Only a value of exactly 0x7f is removed; an absent key or any other value is left as it
        // is.
        if (o.containsKey(i) && ((Integer) o.get(i)).intValue() == 0x7f) {
            o.delete(i);
        }
    }

    private static void writeTableStyleProperty(StyleSet2 set, DocxWriter docx) {
        AttributeWriter writer = docx.getCurrentPart();
        writer.setStyle("w:tblStylePr");
        // The w:type value is the condition name of the set's type id.
        writer.writeValue("w:type", HashUtil.conditionName(set.getTypeId()));
        if (set.hasBoxSet()) {
            ParagraphPropertiesWriter.writeParagraph(set.getBoxSet(), docx);
        }
        if (set.hasParaSet()) {
            RunPropertiesWriter.writeRun(set.getParaSet(), set.getParaSet(), docx);
        }
        // Table-level properties are written when either the line set or the run set is present.
        // The tab set follows with its second flag false.
        if (set.hasLineSet() || set.hasRunSet()) {
            TablePropertiesWriter.writeTable(set.getLineSet(), true, true, docx);
        }
        if (set.hasTabSet()) {
            TablePropertiesWriter.writeTable(set.getTabSet(), false, true, docx);
        }
        if (set.hasRunSet()) {
            CellPropertiesWriter.writeCellProperties(set.getRunSet(), docx);
        }
        writer.endElement();
    }

    private static void writeStyle(DocxWriter docx, ElementNode style) {
        // Styles that isWritable rejects for 9 produce no element.
        if (!StyleCollection.isWritable(style, docx.getWarningHandler(), 9)) {
            return;
        }
        AttributeWriter t = docx.getCurrentPart();
        t.setStyle("w:style");
        // Style type 4 is written as "numbering"; every other type gets its name from
        // FormatCodeTables.
        t.writeAttribute("w:type", style.getStyleType() == 4 ? "numbering" : FormatCodeTables.getParagraphTypeName(style.getStyleType()));
        // Built-in ids 0, 65, 105 and 107 are marked as defaults, and 4094 is marked as a custom
        // style.
        switch (style.getBuiltinId()) {
            case 0:
            case 65:
            case 105:
            case 107:
                t.writeAttribute("w:default", "1");
                break;
            case 4094:
                t.writeAttribute("w:customStyle", "1");
                break;
        }
        t.writeAttribute("w:styleId", docx.getStyleId(style.getId()));
        t.writeOptional("w:name", HashUtil.styleName(style.getBuiltinId(), style.getName()));
        t.writeOptional("w:aliases", String.join(",", style.getAliases()));
        if (StyleIds.isKnown(style.getBasedOnId())) {
            t.writeOptional("w:basedOn", docx.getStyleId(style.getBasedOnId()));
        }
        // w:next is omitted when it names the style itself, as well as when the id is not known.
        if (style.getNextId() != style.getId() && StyleIds.isKnown(style.getNextId())) {
            t.writeOptional("w:next", docx.getStyleId(style.getNextId()));
        }
        if (StyleIds.isKnown(style.getLinkId())) {
            t.writeOptional("w:link", docx.getStyleId(style.getLinkId()));
        }
        t.writeOptionalBool("w:autoRedefine", style.isAutoRedefine());
        t.writeOptionalBool("w:hidden", style.isHidden());
        t.writeOptionalInt("w:uiPriority", style.getUiPriority());
        t.writeOptionalBool("w:semiHidden", style.isSemiHidden());
        t.writeOptionalBool("w:unhideWhenUsed", style.isUnhideWhenUsed());
        t.writeOptionalBool("w:qFormat", style.isQFormat());
        t.writeOptionalBool("w:locked", style.isLocked());
        t.writeOptionalBool("w:personal", style.isPersonal());
        t.writeOptionalBool("w:personalCompose", style.isPersonalCompose());
        t.writeOptionalBool("w:personalReply", style.isPersonalReply());
        if (style.getRsid() != 0) {
            t.writeOptional("w:rsid", NameBuilder.intToString(style.getRsid()));
        }
        // An empty TabList under key 1140 is deleted from the style's own paragraph properties
        // before they are written.
        if (style.getParagraphProps() != null && style.getParagraphProps().get(1140) instanceof TabList && ((TabList) style.getParagraphProps().get(1140)).size() <= 0) {
            style.getParagraphProps().delete(1140);
        }
        // Style type 2 gets no paragraph properties; run properties are written for every type.
        if (style.getType() != 2) {
            ParagraphPropertiesWriter.writeParagraph(style.getParagraphProps(), docx);
        }
        RunPropertiesWriter.writeRun(style.getRunFormat(), style, docx);
        // A table style adds its own table properties, its inherited table properties and its cell
        // properties, then one w:tblStylePr for each override in list order.
        if (style.getType() == 3) {
            TableStyleNode tableStyle = (TableStyleNode) style;
            TablePropertiesWriter.writeTable(tableStyle.getOwnProps(), true, true, docx);
            TablePropertiesWriter.writeTable(tableStyle.getInheritedProps(), false, true, docx);
            CellPropertiesWriter.writeCellProperties(tableStyle.getParaProps(), docx);
            for (StyleSet2 set : tableStyle.getStyleOverrides()) {
                writeTableStyleProperty(set, docx);
            }
        }
        t.endElement();
    }
}
