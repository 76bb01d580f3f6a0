/*
 * Reads a styles XML part into the document's StyleCollection attachments, dispatching on each
 * element or attribute name through its index in knownElementNames. docDefaults fill the
 * collection-level run and paragraph properties, latentStyles fill the LatentStyles entries, and
 * each style element becomes an ElementNode that is registered in the collection. Each registered
 * style's basedOn, next and link values are kept as a Holder record in a list, which
 * applyFormatting handles after the whole part has been read. When docDefaults, rPrDefault or
 * pPrDefault are absent, fixed defaults chosen by the host's MSW version are applied instead.
 * refreshStyleProps runs last unless styles are skipped.
 */
package app.layout2;

import app.core.Casts;
import app.core.Lists;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TokenReader;

final class StylesPartReader
{
    /**
     * Maps each known name to its position in the array built in the static block; every switch in
     * this class relies on those positions.
     */
    private static final StringIndexMap2 knownElementNames;
    private StyleStore paragraphReader;
    private RunRegistry runReader;

    StylesPartReader(StyleStore paragraphReader, RunRegistry runReader)
    {
        this.paragraphReader = paragraphReader;
        this.runReader = runReader;
    }

    /**
     * Used only when no run defaults were read; the ascii-only and east-asia fonts get the same
     * theme index.
     */
    private static void setDefaultRunProperties(RunSource runProperties)
    {
        runProperties.setFontAsciiOnly(FontRef.ofThemeIndex(131076));
        runProperties.setFontEastAsia(FontRef.ofThemeIndex(131076));
        runProperties.setFontAscii(FontRef.ofThemeIndex(131075));
        runProperties.setFontHAnsi(FontRef.ofThemeIndex(131074));
        runProperties.setIndentLeft(22);
        runProperties.setSpacingLine(22);
    }

    /**
     * Fallback paragraph defaults for every MSW version except 3 and 4.
     */
    private static void applyTableDefaults(DocumentProperties section)
    {
        section.setSpacingFirst(160);
        section.setPictureHeight(259);
        section.setPictureWidth(2);
    }

    /**
     * Fallback paragraph defaults for MSW versions 3 and 4; only the first two values differ from
     * applyTableDefaults.
     */
    private static void applyTableDefaultsAlt(DocumentProperties section)
    {
        section.setSpacingFirst(200);
        section.setPictureHeight(276);
        section.setPictureWidth(2);
    }

    private void readStyleChild(AbstractBodyBuilder builder, ElementNode parent)
    {
        ElementReader r = builder.getReader();
        // Only table styles accept these children; for any other style type the element is
        // reported as an import error and skipped.
        TableStyleNode tableStyle = Casts.cast(parent, TableStyleNode.class);
        if (tableStyle == null)
        {
            r.reportImportError();
            return;
        }

        switch (knownElementNames.indexOf(r.currentName()))
        {
            // tblPr goes into the style's own properties, trPr into its inherited properties, tcPr
            // into its paragraph properties through the tracked change handler, and each
            // tblStylePr adds one conditional override.
            case 34:
                TablePropertiesReader.readTablePropsOfStyle(builder, tableStyle.getOwnProps());
                break;
            case 35:
                TableRowPropertyReader.readRowProperties(builder, tableStyle.getInheritedProps());
                break;
            case 36:
                ServiceLocator.getTrackedChangeHandler().parseProperties(builder, tableStyle.getParaProps());
                break;
            case 37:
                tableStyle.addOverride(readTableStyleConditional(builder));
                break;
            default:
                r.reportImportError();
                break;
        }

    }

    private void readStyle(AbstractBodyBuilder nb, DataLabelList list)
    {
        ElementReader r = nb.getReader();
        StyleCollection collection = nb.getStyles().getAttachments();
        // The style type stays 1 when there is no type attribute.
        int typeIndex = 1;
        String autoredefine = null;
        String name = null, myId = null;
        boolean isCustom = false;// This is the default.
        boolean isDefault = false;
        while (r.moveToNextAttribute())
        {
            switch (knownElementNames.indexOf(r.currentName()))
            {
                case 22:
                    // The styleId attribute; it becomes the name when w:name is missing and is the
                    // preferred key for registerIndex.
                    myId = r.readText();
                    break;
                case 20:
                    isCustom = r.readOnOff();
                    break;
                case 23:
                    typeIndex = AttributeValues.toStyleIndex(r.readText());
                    break;
                case 21:
                    isDefault = r.readOnOff();
                    break;
                default:
                    // An unknown attribute only produces a layout event; reading of the style goes
                    // on.
                    nb.postLayoutEvent(16777216, 9, StringUtils2.format("Unexpected attribute \'{0}\' is occurred while reading document, ignored.", r.currentName()));
                    break;
            }
        }
        // The node is created only after all attributes are read, because its class depends on the
        // type.
        ElementNode style = ElementNode.createOfType(typeIndex);
        // Collects basedOn, next and link for this style; the record is added to the list only
        // when the style is registered.
        Holder rec = new Holder(style);
        while (r.readChildOf("style"))
        {
            switch (knownElementNames.indexOf(r.currentName()))
            {
                case 5:
                    RunSource props2 = style.getRunProps();
                    runReader.readRunProperties(nb, props2);
                    break;
                case 6:
                    DocumentProperties paraProps = style.getParagraphProps();
                    RunSource runProps = style.getRunProps();
                    this.paragraphReader.readStyleProps(nb, paraProps, runProps);
                    break;
                case 15:
                    name = r.readAttr("val", null);
                    break;
                case 24:
                    // The aliases value is kept in autoredefine and later split on commas for
                    // registerStyle.
                    autoredefine = r.readAttr("val", null);
                    break;
                case 25:
                    rec.key = r.readAttr("val", null);
                    break;
                case 26:
                    rec.value = r.readAttr("val", null);
                    break;
                case 27:
                    rec.extra = r.readAttr("val", null);
                    break;
                case 18:
                    style.setUiPriority(r.readIntAttr());
                    break;
                case 31:
                    style.setPersonalCompose(r.readBoolAttr());
                    break;
                case 28:
                    style.setAutoRedefine(r.readBoolAttr());
                    break;
                case 30:
                    style.setPersonal(r.readBoolAttr());
                    break;
                case 29:
                    style.setHidden(r.readBoolAttr());
                    break;
                case 14:
                    style.setLocked(r.readBoolAttr());
                    break;
                case 17:
                    style.setSemiHidden(r.readBoolAttr());
                    break;
                case 19:
                    style.setUnhideWhenUsed(r.readBoolAttr());
                    break;
                case 32:
                    style.setPersonalReply(r.readBoolAttr());
                    break;
                case 16:
                    style.setQFormat(r.readBoolAttr());
                    break;
                case 33:
                    // Integer.MIN_VALUE marks an rsid that did not parse, and the style's rsid is
                    // then left unset.
                    int rsid = NameBuilder.parseIntValue(r.readAttr("val", null));
                    if (rsid != Integer.MIN_VALUE)
                        style.setRsid(rsid);
                    break;
                default:
                    // Every other child, including the table-only elements, goes to
                    // readStyleChild.
                    readStyleChild(nb, style);
                    break;
            }

        }
        String[] arr = null;
        // With no w:name but a styleId, the id is used as the name; for example styleId "Heading1"
        // alone gives the name "Heading1".
        if (!StringUtils3.isNotEmpty(name) && StringUtils3.isNotEmpty(myId))
            name = myId;
        if (StringUtils3.isNotEmpty(name))
        {
            // isCustom and its negation are both passed to applyStyle, followed by true.
            StyleAttributeSetter.applyStyle(name, collection, isCustom, !isCustom, true, style);
            nb.registerIndex(StringUtils3.isNotEmpty(myId) ? myId : name, style.getStyleId());
        }
        if (autoredefine != null)
            arr = StringUtils2.splitChar(autoredefine, ',');
        // Only a style whose name is non-empty after applyStyle is registered and recorded; any
        // other style is dropped.
        if (StringUtils3.isNotEmpty(style.getName()))
        {
            collection.registerStyle(style, arr);
            // For style id 0 the basedOn value is cleared before the record is stored.
            if (style.getStyleId() == 0)
                rec.key = null;
            Lists.addAndGetIndex(list, rec);
        }
        // The default flag is set after registration, and whether or not the style was registered.
        if (isDefault)
            style.setDefaultFlag(true);

    }

    private static void applyDefaultRunProperties(AbstractBodyBuilder nb)
    {
        RunSource runProperties = nb.getStyles().getAttachments().getRunProps();
        // Every version reaches setDefaultRunProperties, since the default label shares the branch
        // of cases 1 and 5.
        switch (nb.getHost().getMswVersion())
        {
            default:
            case 1:
            case 5:
                setDefaultRunProperties(runProperties);

        }


    }

    /**
     * Word 2007 and 2010 (versions 3 and 4) take their own spacing defaults.
     */
    private static void applyDefaultParagraphProperties(AbstractBodyBuilder nb)
    {
        DocumentProperties s = nb.getStyles().getAttachments().getParagraphProps();
        // Versions 3 and 4 get applyTableDefaultsAlt; every other version, including unlisted
        // ones, falls to applyTableDefaults.
        switch (nb.getHost().getMswVersion())
        {
            default:
            case 1:
            case 5:
                applyTableDefaults(s);
                break;
            case 4:
            case 3:
                applyTableDefaultsAlt(s);
        }


    }

    private StyleSet2 readTableStyleConditional(AbstractBodyBuilder nb)
    {
        TokenReader r = nb.getReader();
        // Stays 0 when there is no type attribute; any other attribute is ignored.
        int type = 0;
        while (r.moveToNextAttribute())
        {
            switch (knownElementNames.indexOf(r.currentName()))
            {
                case 23:
                    type = HashUtil.parseInt(r.readText());
                    break;
            }
        }

        // Each child creates a fresh properties object on the conditional before reading into it,
        // so a repeated child replaces the earlier one; unknown children are ignored without an
        // error.
        StyleSet2 conditional = new StyleSet2(type);
        while (r.readChildOf("tblStylePr"))
        {
            switch (knownElementNames.indexOf(r.currentName()))
            {
                case 5:
                    conditional.setStyleProps(new RunSource());
                    this.runReader.readRunProperties(nb, conditional.getStyleProps());
                    break;
                case 35:
                    conditional.setSecondParseContext(new ParseContext());
                    TableRowPropertyReader.readRowProperties(nb, conditional.getSecondParseContext());
                    break;
                case 36:
                    conditional.setShapeProps(new ShapeProps());
                    ServiceLocator.getTrackedChangeHandler().parseProperties(nb, conditional.getShapeProps());
                    break;
                case 34:
                    conditional.setFirstParseContext(new ParseContext());
                    TablePropertiesReader.readTablePropsOfStyle(nb, conditional.getFirstParseContext());
                    break;
                case 6:
                    conditional.setDocumentProps(new DocumentProperties());
                    paragraphReader.readStyleProps(nb, conditional.getDocumentProps(), conditional.getStyleProps());
                    break;
            }

        }
        return conditional;
    }

    private static void readLatentStyles(AbstractBodyBuilder nb)
    {
        // Each exception starts from the current latent defaults, so attributes it leaves out keep
        // the defaults.
        LatentStyles defaults = nb.getStyles().getAttachments().getLatentStyles();
        boolean isLocked = defaults.isDefLocked();
        boolean isQFormat = defaults.isDefQFormat();
        boolean isSemiHidden = defaults.isDefSemiHidden();
        int uiPriority = defaults.getDefUiPriority();
        boolean isUnhideWhenUsed = defaults.isDefUnhideWhenUsed();
        ElementReader r = nb.getReader();
        // An exception without a name attribute is parsed from the empty string.
        String name = "";
        while (r.moveToNextAttribute())
        {
            switch (knownElementNames.indexOf(r.currentName()))
            {
                case 14:
                    isLocked = r.readOnOff();
                    break;
                case 15:
                    name = r.readText();
                    break;
                case 16:
                    isQFormat = r.readOnOff();
                    break;
                case 19:
                    isUnhideWhenUsed = r.readOnOff();
                    break;
                case 18:
                    uiPriority = r.readIntValue();
                    break;
                case 17:
                    isSemiHidden = r.readOnOff();
                    break;
            }

        }
        int sId = HashUtil.parseStyleId(name);
        // Only when the parsed id is not 4094 is a StyleDescriptor added.
        if (sId != 4094)
        {
            StyleDescriptor info3 = new StyleDescriptor(sId, isLocked, isQFormat, isSemiHidden, uiPriority, isUnhideWhenUsed);
            defaults.addStyle(info3);
        }

    }

    private static void readLatentStyleAttributes(AbstractBodyBuilder nb)
    {
        LatentStyles defaults = nb.getStyles().getAttachments().getLatentStyles();
        ElementReader r = nb.getReader();
        // These defaults are set before the child lsdException elements are read, so each
        // exception can inherit them.
        while (r.moveToNextAttribute())
        {
            switch (knownElementNames.indexOf(r.currentName()))
            {
                case 9:
                    defaults.setQFormatDefault(r.readOnOff());
                    break;
                case 12:
                    defaults.setUnhideUsedDefault(r.readOnOff());
                    break;
                case 11:
                    defaults.setPriorityDefault(r.readIntValue());
                    break;
                case 10:
                    defaults.setSemiHiddenDefault(r.readOnOff());
                    break;
                case 8:
                    defaults.setLockedDefault(r.readOnOff());
                    break;
                case 7:
                    defaults.setDefaultCount(r.readIntValue());
                    break;
            }

        }
        while (r.readChildOf("latentStyles"))
        {
            switch (knownElementNames.indexOf(r.currentName()))
            {
                case 13:
                    readLatentStyles(nb);
                    break;
            }

        }

    }

    private void readParagraphDefaults(AbstractBodyBuilder nb)
    {
        StyleCollection collection = nb.getStyles().getAttachments();
        ElementReader r = nb.getReader();
        while (r.readChildOf("pPrDefault"))
        {
            switch (knownElementNames.indexOf(r.currentName()))
            {
                case 6:
                    DocumentProperties gl = collection.getParagraphProps();
                    RunSource misc = collection.getRunProps();
                    this.paragraphReader.readStyleProps(nb, gl, misc);
                    break;
                default:
                    r.reportImportError();
                    break;
            }

        }
        // applyDefaults runs even when no pPr child was present.
        collection.getParagraphProps().applyDefaults();
    }

    private void readRunDefaults(AbstractBodyBuilder nb)
    {
        StyleCollection collection = nb.getStyles().getAttachments();
        ElementReader r = nb.getReader();
        while (r.readChildOf("rPrDefault"))
        {
            switch (knownElementNames.indexOf(r.currentName()))
            {
                case 5:
                    RunSource runProps = collection.getRunProps();
                    this.runReader.readRunProperties(nb, runProps);
                    break;
                default:
                    r.reportImportError();
                    break;
            }

        }
    }

    private void readDocDefaults(AbstractBodyBuilder nb)
    {
        ElementReader r = nb.getReader();
        // Flags for whether rPrDefault and pPrDefault were seen; each missing one gets the
        // version-based fallback after the loop.
        int parsedRuns = 0, parsedParagraphs = 0;

        while (r.readChildOf("docDefaults"))
        {
            switch (knownElementNames.indexOf(r.currentName()))
            {
                case 4:
                    readParagraphDefaults(nb);
                    parsedParagraphs = 1;
                    break;
                case 3:
                    readRunDefaults(nb);
                    parsedRuns = 1;
                    break;
                default:
                    r.reportImportError();
                    break;
            }

        }
        if (parsedRuns == 0)
        {
            applyDefaultRunProperties(nb);
        }
        if (parsedParagraphs == 0)
        {
            applyDefaultParagraphProperties(nb);
        }

    }

    final void readStylesPart(AbstractBodyBuilder nb)
    {
        // With styles skipped, no defaults are applied and the collection is not refreshed.
        if (nb.getHost().isSkipStyles())
        {
            return;
        }
        int hasDocDefaults = 0;
        SourceNode context = nb.createContext(nb.getFieldHelper().getPartName());
        // With no context for the part, nothing is read, but the fallback defaults and the refresh
        // below still run.
        if (context != null)
        {
            DataLabelList styleRecords = new DataLabelList();
            while (context.readChildOf("styles"))
            {
                switch (knownElementNames.indexOf(context.currentName()))
                {
                    case 0:
                        readDocDefaults(nb);
                        hasDocDefaults = 1;
                        break;
                    case 2:
                        readStyle(nb, styleRecords);
                        break;
                    case 1:
                        readLatentStyleAttributes(nb);
                        break;
                    default:
                        context.reportImportError();
                        break;
                }

            }
            // Runs after every style in the part has been read, so it sees all records in styleRecords.
            // The context is popped only afterwards.
            styleRecords.applyFormatting(nb);
            nb.popContext();
        }
        // A part without docDefaults, or no part at all, gets both fallback paragraph and run
        // defaults.
        if (hasDocDefaults == 0)
        {
            applyDefaultParagraphProperties(nb);
            applyDefaultRunProperties(nb);
        }
        StyleCollection size = nb.getStyles().getAttachments();
        // Runs last, after every style and default is in place.
        size.refreshStyleProps();
    }

    static
    {
        // The position of each name is the index used in the switches, for example 2 for "style"
        // and 37 for "tblStylePr"; inserting or reordering names would shift every later case.
        knownElementNames = new StringIndexMap2(new String[]{
                "docDefaults", "latentStyles", "style", "rPrDefault", "pPrDefault", "rPr", "pPr", "count", "defLockedState", "defQFormat",
                "defSemiHidden", "defUIPriority", "defUnhideWhenUsed", "lsdException", "locked", "name", "qFormat", "semiHidden",
                "uiPriority", "unhideWhenUsed", "customStyle", "default", "styleId", "type", "aliases", "basedOn", "next", "link",
                "autoRedefine", "hidden", "personal", "personalCompose", "personalReply", "rsid", "tblPr", "trPr", "tcPr", "tblStylePr"});
    }
}
