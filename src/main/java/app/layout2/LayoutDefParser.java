/*
 * Reads a layoutDef element and everything nested in it into a StyleDefinition and a tree of node
 * objects. parseLayoutDef is the entry point: it reads the root attributes, then loops over child
 * elements and dispatches on the tag's position in TAG_NAMES. The readers for layoutNode, forEach,
 * if, else and choose each loop with isNextElement on their own tag and call one another
 * recursively, so nesting of any depth becomes nested children lists. Tags a reader does not
 * accept go to skipUnexpected, and rule and constraint numbers go through parseDoubleAttr.
 */
package app.layout2;

import app.core.Lists;
import app.layout2.NumberFormatHelper;
import app.core.SequenceConstants;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TokenReader;
import java.util.ArrayList;

final class LayoutDefParser extends ShapeTagHandler
{
    /**
     * Every switch here uses positions in this list as case labels, e.g. layoutNode is 6, extLst
     * 7, forEach 15, if 22 and else 23, so inserting or reordering a name changes what those
     * labels mean.
     */
    private static final StringIndexMap2 TAG_NAMES = new StringIndexMap2(
            "title", "desc", "catLst", "sampData", "styleData", "clrData", "layoutNode", "extLst",
            "dataModel", "alg", "shape", "presOf", "constrLst", "ruleLst", "varLst", "forEach", "choose", "param",
            "adjLst", "adj", "constr", "rule", "if", "else");
    /**
     * Shared cursor; every read method advances it, so each must be called while the reader is on
     * the element it reads.
     */
    private AbstractBodyBuilder reader;

    /**
     * Instances are created only by parseLayoutDef, one per layoutDef element.
     */
    private LayoutDefParser(AbstractBodyBuilder reader)
    {
        this.reader = reader;
    }

    /**
     * Reads a forEach element: its name and ref attributes, its axis parameters, then its children
     * in document order.
     */
    private ContainerNode6 readForEach()
    {
        ContainerNode6 node = new ContainerNode6();
        node.setName(this.reader.getReader().getAttribute("name", ""));
        node.setAlias(this.reader.getReader().getAttribute("ref", ""));
        this.readAxisParams(node.getAttributes());
        node.setChildren(new ArrayList<>());

        // The loop runs while isNextElement finds another child inside forEach; each branch reads
        // the child it selects.
        while (this.reader.getReader().isNextElement("forEach"))
        {
            switch (TAG_NAMES.indexOf(this.reader.getReader().getName()))
            {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 8:
                case 14:
                default:
                    // Title, description, category, data, dataModel and varLst tags are not
                    // accepted inside forEach and are skipped.
                    skipUnexpected(this.reader.getReader());
                    break;
                case 6:
                    Lists.addAndGetIndex(node.getChildren(), this.readLayoutNode());
                    break;
                case 7:
                    // Items are replaced, not merged, so with several extLst children only the
                    // last one's items remain.
                    node.setItems(GraphicFrameReader.read(this.reader));
                    break;
                case 9:
                    Lists.addAndGetIndex(node.getChildren(), this.readAlgorithm());
                    break;
                case 10:
                    Lists.addAndGetIndex(node.getChildren(), this.readShape());
                    break;
                case 11:
                    Lists.addAndGetIndex(node.getChildren(), this.readPresentation());
                    break;
                case 12:
                    Lists.addAndGetIndex(node.getChildren(), this.readConstraintList());
                    break;
                case 13:
                    Lists.addAndGetIndex(node.getChildren(), this.readRuleList());
                    break;
                case 15:
                    Lists.addAndGetIndex(node.getChildren(), this.readForEach());
                    break;
                case 16:
                    Lists.addAndGetIndex(node.getChildren(), this.readChoose());
            }
        }

        return node;
    }

    /**
     * Absent val, fact and max become NaN, the same value an explicit nan gives; the target key
     * comes from this element's own attributes.
     */
    private ConstraintRule readRuleValues()
    {
        ConstraintRule rule = new ConstraintRule();
        rule.setValue(this.parseDoubleAttr("val", Double.NaN));
        rule.setFactor(this.parseDoubleAttr("fact", Double.NaN));
        rule.setMax(this.parseDoubleAttr("max", Double.NaN));
        rule.setTarget(this.readRuleTarget());
        return rule;
    }

    private RuleGroup readRuleList()
    {
        RuleGroup group = new RuleGroup();
        group.setRules(new ArrayList<>());

        while (this.reader.getReader().isNextElement("ruleLst"))
        {
            // Only rule children (index 21) become rules, appended in document order; any other
            // child is skipped.
            if (TAG_NAMES.indexOf(this.reader.getReader().getName()) == 21)
            {
                Lists.addAndGetIndex(group.getRules(), this.readRuleValues());
            }
            else
            {
                skipUnexpected(this.reader.getReader());
            }
        }

        return group;
    }

    private StyleKey readRuleTarget()
    {
        // When absent, for defaults to self and ptType to all.
        int typeCode = FormatUtil.parseShapeProp(this.reader.getReader().getAttribute("type", ""));
        int forCode = FormatUtil.parseAxisRef(this.reader.getReader().getAttribute("for", "self"));
        String forName = this.reader.getReader().getAttribute("forName", "");
        int pointType = FormatUtil.parseFilter(this.reader.getReader().getAttribute("ptType", "all"));
        return new StyleKey(typeCode, forCode, forName, pointType);
    }

    /**
     * Same four parts as readRuleTarget but from the ref-prefixed attributes, with refType
     * defaulting to none; a constraint reads both keys from one element.
     */
    private StyleKey readRefTarget()
    {
        int typeCode = FormatUtil.parseShapeProp(this.reader.getReader().getAttribute("refType", "none"));
        int forCode = FormatUtil.parseAxisRef(this.reader.getReader().getAttribute("refFor", "self"));
        String forName = this.reader.getReader().getAttribute("refForName", "");
        int pointType = FormatUtil.parseFilter(this.reader.getReader().getAttribute("refPtType", "all"));
        return new StyleKey(typeCode, forCode, forName, pointType);
    }

    private Scaling2 readConstraint()
    {
        Scaling2 constraint = new Scaling2();
        constraint.setKind(FormatUtil.parseConstraintOp(this.reader.getReader().getAttribute("op", "none")));
        // Unlike readRuleValues, absent val and fact give 0.0 and 1.0 rather than NaN: an element
        // with only op set gets offset 0.0 and factor 1.0.
        constraint.setOffset(this.parseDoubleAttr("val", 0.0));
        constraint.setFactor(this.parseDoubleAttr("fact", 1.0));
        constraint.setPrimary(this.readRuleTarget());
        constraint.setSecondary(this.readRefTarget());
        return constraint;
    }

    private ItemList8 readConstraintList()
    {
        ItemList8 constraints = new ItemList8();
        constraints.setItems(new ArrayList<>());

        while (this.reader.getReader().isNextElement("constrLst"))
        {
            // Only constr children (index 20) are kept, in document order.
            if (TAG_NAMES.indexOf(this.reader.getReader().getName()) == 20)
            {
                Lists.addAndGetIndex(constraints.getItems3(), this.readConstraint());
            }
            else
            {
                skipUnexpected(this.reader.getReader());
            }
        }

        return constraints;
    }

    /**
     * A presOf element carries only axis attributes; they fill the group's grid data and no child
     * loop runs here.
     */
    private GroupNode readPresentation()
    {
        GroupNode presentation = new GroupNode();
        this.readAxisParams(presentation.getChildren());
        return presentation;
    }

    private SizedValue readAdjustValue()
    {
        SizedValue adjust = new SizedValue();
        // Read with the reader's typed accessors, idx defaulting to 0 and val to 0.0, rather than
        // through parseDoubleAttr.
        adjust.setCount(this.reader.getReader().getIntAttribute("idx", 0));
        adjust.setRatio(this.reader.getReader().getDoubleAttribute("val", 0.0));
        return adjust;
    }

    /**
     * A missing attribute yields defaultValue; the words inf, -inf and nan, compared in
     * TEXT_COMPARISON mode, give positive infinity, negative infinity and NaN; anything else goes
     * to NumberFormatHelper.parseDoubleValue. E.g. fact="inf" gives Double.POSITIVE_INFINITY,
     * while no fact attribute with a 1.0 default gives 1.0.
     */
    private double parseDoubleAttr(String name, double defaultValue)
    {
        String value = this.reader.getReader().getAttribute(name, null);
        return value == null
                ? defaultValue
                : (
                StringUtils2.equalsMode(value, "inf", SequenceConstants.TEXT_COMPARISON)
                        ? Double.POSITIVE_INFINITY
                        : (
                        StringUtils2.equalsMode(value, "-inf", SequenceConstants.TEXT_COMPARISON)
                                ? Double.NEGATIVE_INFINITY
                                : (
                                StringUtils2.equalsMode(value, "nan", SequenceConstants.TEXT_COMPARISON)
                                        ? Double.NaN
                                        : NumberFormatHelper.parseDoubleValue(value)
                        )
                )
        );
    }

    static StyleDefinition parseLayoutDef(AbstractBodyBuilder builder, String name)
    {
        ElementReader elements = builder.getReader();
        // Returns null without reading anything when the reader is not on a layoutDef element.
        if (!"layoutDef".equals(elements.getName()))
        {
            return null;
        }
        else
        {
            // The parser instance carries the builder so its private readers can be called on the
            // child elements.
            LayoutDefParser parser = new LayoutDefParser(builder);
            StyleDefinition definition = new StyleDefinition(name);
            definition.setStyleId(elements.getAttribute("uniqueId", ""));
            definition.setStyleName(elements.getAttribute("minVer", ""));
            definition.setBasedOn(elements.getAttribute("defStyle", ""));
            // Raw lists: each element must be a KeyValuePair, or the typed toArray calls below
            // throw ArrayStoreException.
            ArrayList titles = new ArrayList();
            ArrayList descriptions = new ArrayList();

            while (elements.isNextElement("layoutDef"))
            {
                switch (TAG_NAMES.indexOf(elements.getName()))
                {
                    case 0:
                        // Titles and descriptions may repeat and are kept in document order.
                        Lists.addAndGetIndex(titles, OrgChartReader.readLanguage(elements));
                        break;
                    case 1:
                        Lists.addAndGetIndex(descriptions, OrgChartReader.readLanguage(elements));
                        break;
                    case 2:
                        definition.setShadings(OrgChartReader.readCategories(elements));
                        break;
                    case 3:
                        // sampData, styleData and clrData share readLayoutRef; a repeated element
                        // replaces the earlier result.
                        definition.setAsciiFont(parser.readLayoutRef());
                        break;
                    case 4:
                        definition.setEastAsiaFont(parser.readLayoutRef());
                        break;
                    case 5:
                        definition.setHAnsiFont(parser.readLayoutRef());
                        break;
                    case 6:
                        // Only one root layoutNode is kept; a later one replaces an earlier one.
                        definition.setNumbering(parser.readLayoutNode());
                        break;
                    case 7:
                        definition.setItems(GraphicFrameReader.read(builder));
                        break;
                    default:
                        skipUnexpected(elements);
                }
            }

            // The arrays are empty, not null, when no title or desc element was seen.
            definition.setTabs((KeyValuePair[]) titles.toArray(new KeyValuePair[0]));
            definition.setBorders((KeyValuePair[]) descriptions.toArray(new KeyValuePair[0]));
            return definition;
        }
    }

    /**
     * Shared by forEach, if and presOf. Each attribute has a default, so an element without them
     * still gets axis none, ptType all, hideLastTrans true, st 1, cnt 0 and step 1.
     */
    private void readAxisParams(TableGridData params)
    {
        params.setWidths(FormatUtil.parseAxisList(this.reader.getReader().getAttribute("axis", "none")));
        // The slots are the ones NodeSequenceFilter.evaluateSequence reads: point types in the right
        // borders, hideLastTrans in the flags, st, cnt in the row spans and step in the column spans.
        params.setRightBorders(FormatUtil.parseFilterList(this.reader.getReader().getAttribute("ptType", "all")));
        params.setFlags(FormatUtil.parseBoolList(this.reader.getReader().getAttribute("hideLastTrans", "true")));
        params.setLeftBorders(FormatUtil.parseIntList(this.reader.getReader().getAttribute("st", "1")));
        params.setRowSpans(FormatUtil.parseIntList(this.reader.getReader().getAttribute("cnt", "0")));
        params.setColumnSpans(FormatUtil.parseIntList(this.reader.getReader().getAttribute("step", "1")));
    }

    private SizedValue[] readAdjustList()
    {
        ArrayList adjustments = new ArrayList();

        while (this.reader.getReader().isNextElement("adjLst"))
        {
            // Only adj children (index 19) are collected; the result is an empty array when there
            // are none.
            if (TAG_NAMES.indexOf(this.reader.getReader().getName()) == 19)
            {
                Lists.addAndGetIndex(adjustments, this.readAdjustValue());
            }
            else
            {
                skipUnexpected(this.reader.getReader());
            }
        }

        return (SizedValue[]) adjustments.toArray(new SizedValue[0]);
    }

    private PictureElement readShape()
    {
        // Attribute mapping: type to the name, rot through ClockTime.ofMinutes to the source,
        // zOrderOff to the size, hideGeom to hidden, lkTxEntry to read-only, blipPhldr to locked
        // and blip to the label.
        PictureElement shape = new PictureElement();
        shape.setName(this.reader.getReader().getAttribute("type", "none"));
        shape.setSource(ClockTime.ofMinutes(this.reader.getReader().getDoubleAttribute("rot", 0.0)));
        shape.setSize(this.reader.getReader().getIntAttribute("zOrderOff", 0));
        shape.setHidden(this.reader.getReader().getBooleanAttribute("hideGeom", false));
        shape.setReadOnly(this.reader.getReader().getBooleanAttribute("lkTxEntry", false));
        shape.setLocked(this.reader.getReader().getBooleanAttribute("blipPhldr", false));
        shape.setLabel(this.reader.getReader().getAttribute("blip", ""));
        // Bytes are read only when blip is non-empty, using the label as given.
        if (StringUtils3.isNotEmpty(shape.getLabel()))
        {
            shape.setData(this.reader.readBytes(shape.getLabel()));
        }

        while (this.reader.getReader().isNextElement("shape"))
        {
            switch (TAG_NAMES.indexOf(this.reader.getReader().getName()))
            {
                case 7:
                    shape.setItems(GraphicFrameReader.read(this.reader));
                    break;
                case 18:
                    // A later adjLst replaces the children from an earlier one.
                    shape.setChildren(this.readAdjustList());
                    break;
                default:
                    skipUnexpected(this.reader.getReader());
            }
        }

        return shape;
    }

    private KeyValuePair readAlgParam()
    {
        KeyValuePair param = new KeyValuePair();
        param.setKey(this.reader.getReader().getAttribute("type", ""));
        param.setValue(this.reader.getReader().getAttribute("val", ""));
        return param;
    }

    private StringHolder readAlgorithm()
    {
        StringHolder algorithm = new StringHolder();
        // type is parsed into the start offset and rev, default 0, into the end offset.
        algorithm.setStartOffset(FormatUtil.parseAlgType(this.reader.getReader().getAttribute("type", "")));
        algorithm.setEndOffset(this.reader.getReader().getIntAttribute("rev", 0));

        while (this.reader.getReader().isNextElement("alg"))
        {
            switch (TAG_NAMES.indexOf(this.reader.getReader().getName()))
            {
                case 7:
                    algorithm.setItems(GraphicFrameReader.read(this.reader));
                    break;
                case 17:
                    // For example, two param elements with the same type and vals 1 then 2 leave 1
                    // stored; the later pair is read and dropped.
                    KeyValuePair param = this.readAlgParam();
                    // the first value given for a parameter wins
                    if (!algorithm.getNames().contains(param.getKey()))
                    {
                        algorithm.getNames().put(param.getKey(), param.getValue());
                    }
                    break;
                default:
                    skipUnexpected(this.reader.getReader());
            }
        }

        return algorithm;
    }

    /**
     * Reads a layoutNode: name, styleLbl into the title, chOrder (default b) into the level and
     * moveWith into the target, then its children recursively.
     */
    private ContainerNode readLayoutNode()
    {
        ContainerNode node = new ContainerNode();
        node.setName(this.reader.getReader().getAttribute("name", ""));
        node.setTitle(this.reader.getReader().getAttribute("styleLbl", ""));
        node.setLevel(FormatUtil.parseBoundsAlign(this.reader.getReader().getAttribute("chOrder", "b")));
        node.setTarget(this.reader.getReader().getAttribute("moveWith", ""));
        node.setChildren(new ArrayList<>());

        while (this.reader.getReader().isNextElement("layoutNode"))
        {
            switch (TAG_NAMES.indexOf(this.reader.getReader().getName()))
            {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 8:
                default:
                    skipUnexpected(this.reader.getReader());
                    break;
                case 6:
                    Lists.addAndGetIndex(node.getChildren(), this.readLayoutNode());
                    break;
                case 7:
                    node.setItems(GraphicFrameReader.read(this.reader));
                    break;
                case 9:
                    Lists.addAndGetIndex(node.getChildren(), this.readAlgorithm());
                    break;
                case 10:
                    Lists.addAndGetIndex(node.getChildren(), this.readShape());
                    break;
                case 11:
                    Lists.addAndGetIndex(node.getChildren(), this.readPresentation());
                    break;
                case 12:
                    Lists.addAndGetIndex(node.getChildren(), this.readConstraintList());
                    break;
                case 13:
                    Lists.addAndGetIndex(node.getChildren(), this.readRuleList());
                    break;
                case 14:
                    // Only layoutNode accepts varLst; forEach, if and else skip it.
                    Lists.addAndGetIndex(node.getChildren(), OrgChartReader.readChartProps(this.reader.getReader()));
                    break;
                case 15:
                    Lists.addAndGetIndex(node.getChildren(), this.readForEach());
                    break;
                case 16:
                    Lists.addAndGetIndex(node.getChildren(), this.readChoose());
            }
        }

        return node;
    }

    private DrawingStyleProperties readLayoutRef()
    {
        // The tag is taken before the child loop so one method can read sampData, styleData or
        // clrData and stop at the end of whichever it was called on; useDef is read here too,
        // while the reader is still on that element.
        String tagName = this.reader.getReader().getName();
        boolean useDefault = TokenReader.parseBoolean(this.reader.getReader().getAttribute("useDef", ""));
        DrawingStyleProperties properties = null;

        while (this.reader.getReader().isNextElement(tagName))
        {
            if (TAG_NAMES.indexOf(this.reader.getReader().getName()) == 8)
            {
                // Only the last dataModel child is kept.
                properties = DataModelReader.readDataModel(this.reader);
            }
            else
            {
                skipUnexpected(this.reader.getReader());
            }
        }

        // With no dataModel child the method returns null and useDef is not applied.
        if (properties != null)
        {
            properties.setLocked(useDefault);
        }

        return properties;
    }

    /**
     * Reads an else branch: only a name attribute, with no axis parameters or condition, then the
     * same children as forEach.
     */
    private ElementNode3 readElse()
    {
        ElementNode3 node = new ElementNode3();
        node.setName(this.reader.getReader().getAttribute("name", ""));
        node.setChildren(new ArrayList<>());

        while (this.reader.getReader().isNextElement("else"))
        {
            switch (TAG_NAMES.indexOf(this.reader.getReader().getName()))
            {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 8:
                case 14:
                default:
                    skipUnexpected(this.reader.getReader());
                    break;
                case 6:
                    Lists.addAndGetIndex(node.getChildren(), this.readLayoutNode());
                    break;
                case 7:
                    node.setItems(GraphicFrameReader.read(this.reader));
                    break;
                case 9:
                    Lists.addAndGetIndex(node.getChildren(), this.readAlgorithm());
                    break;
                case 10:
                    Lists.addAndGetIndex(node.getChildren(), this.readShape());
                    break;
                case 11:
                    Lists.addAndGetIndex(node.getChildren(), this.readPresentation());
                    break;
                case 12:
                    Lists.addAndGetIndex(node.getChildren(), this.readConstraintList());
                    break;
                case 13:
                    Lists.addAndGetIndex(node.getChildren(), this.readRuleList());
                    break;
                case 15:
                    Lists.addAndGetIndex(node.getChildren(), this.readForEach());
                    break;
                case 16:
                    Lists.addAndGetIndex(node.getChildren(), this.readChoose());
            }
        }

        return node;
    }

    /**
     * Reads an if branch: axis parameters plus the condition parts, func into left, arg (default
     * none) into flags, op into right and val into the alias, then the same children as forEach.
     */
    private RtfElement readIfBranch()
    {
        RtfElement node = new RtfElement();
        node.setName(this.reader.getReader().getAttribute("name", ""));
        this.readAxisParams(node.getAttributes());
        node.setLeft(FormatUtil.parseCounterKind(this.reader.getReader().getAttribute("func", "")));
        node.setFlags(FormatUtil.parseOrgChartProp(this.reader.getReader().getAttribute("arg", "none")));
        node.setRight(FormatUtil.parseRelOp(this.reader.getReader().getAttribute("op", "")));
        node.setAlias(this.reader.getReader().getAttribute("val", ""));
        node.setChildren(new ArrayList<>());

        while (this.reader.getReader().isNextElement("if"))
        {
            switch (TAG_NAMES.indexOf(this.reader.getReader().getName()))
            {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 8:
                case 14:
                default:
                    skipUnexpected(this.reader.getReader());
                    break;
                case 6:
                    Lists.addAndGetIndex(node.getChildren(), this.readLayoutNode());
                    break;
                case 7:
                    node.setItems(GraphicFrameReader.read(this.reader));
                    break;
                case 9:
                    Lists.addAndGetIndex(node.getChildren(), this.readAlgorithm());
                    break;
                case 10:
                    Lists.addAndGetIndex(node.getChildren(), this.readShape());
                    break;
                case 11:
                    Lists.addAndGetIndex(node.getChildren(), this.readPresentation());
                    break;
                case 12:
                    Lists.addAndGetIndex(node.getChildren(), this.readConstraintList());
                    break;
                case 13:
                    Lists.addAndGetIndex(node.getChildren(), this.readRuleList());
                    break;
                case 15:
                    Lists.addAndGetIndex(node.getChildren(), this.readForEach());
                    break;
                case 16:
                    Lists.addAndGetIndex(node.getChildren(), this.readChoose());
            }
        }

        return node;
    }

    private GroupElement readChoose()
    {
        GroupElement choose = new GroupElement();
        choose.setName(this.reader.getReader().getAttribute("name", ""));
        choose.setChildren(new ArrayList<>());

        while (this.reader.getReader().isNextElement("choose"))
        {
            switch (TAG_NAMES.indexOf(this.reader.getReader().getName()))
            {
                case 22:
                    // if branches are kept in document order; an else is stored apart through
                    // setProperties, and a second else replaces the first.
                    Lists.addAndGetIndex(choose.getChildren(), this.readIfBranch());
                    break;
                case 23:
                    choose.setProperties(this.readElse());
                    break;
                default:
                    skipUnexpected(this.reader.getReader());
            }
        }

        return choose;
    }
}
