package app.layout2;

import app.core.Lists;
import app.core.NumberFormatHelper;
import app.core.SequenceConstants;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TokenReader;
import java.util.ArrayList;

/**
 * Reads a "layoutDef" element and its children into a StyleDefinition. Each read method starts on
 * its own element and reads through the shared reader until that element ends. It dispatches on
 * the child's position in TAG_NAMES.
 */
final class LayoutDefParser extends ShapeTagHandler
{
    /**
     * Every case number below is a position in this list, for example "layoutNode" is 6, "forEach"
     * 15, "if" 22 and "else" 23. Inserting or reordering a name shifts every switch in the class.
     */
    private static final StringIndexMap2 TAG_NAMES = new StringIndexMap2(
            "title", "desc", "catLst", "sampData", "styleData", "clrData", "layoutNode", "extLst",
            "dataModel", "alg", "shape", "presOf", "constrLst", "ruleLst", "varLst", "forEach", "choose", "param",
            "adjLst", "adj", "constr", "rule", "if", "else");
    /**
     * All nested read methods advance this one reader, so they must run strictly in document
     * order.
     */
    private AbstractBodyBuilder reader;

    private LayoutDefParser(AbstractBodyBuilder reader)
    {
        this.reader = reader;
    }

    /**
     * Reads name, ref and the axis attributes, then the nested layout children in document order.
     * It recurses through forEach and choose, so nesting depth follows the input.
     */
    private ContainerNode6 readForEach()
    {
        ContainerNode6 node = new ContainerNode6();
        node.setName(this.reader.elements().getAttribute("name", ""));
        node.setAlias(this.reader.elements().getAttribute("ref", ""));
        this.readAxisParams(node.getAttributes());
        node.setChildren(new ArrayList<>());

        while (this.reader.elements().isNextElement("forEach"))
        {
            switch (TAG_NAMES.indexOf(this.reader.elements().getName()))
            {
                // These tags are skipped inside forEach, including varLst (14), which only
                // readLayoutNode reads.
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 8:
                case 14:
                default:
                    // skipUnexpected consumes the whole unknown element, which keeps the loop
                    // aligned on the next sibling.
                    skipUnexpected(this.reader.elements());
                    break;
                case 6:
                    Lists.addAndGetIndex(node.getChildren(), this.readLayoutNode());
                    break;
                case 7:
                    // A second extLst replaces the first, because only the last one is kept.
                    node.setExtensions(GraphicFrameReader.read(this.reader));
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
     * A missing val, fact or max becomes NaN. readConstraint instead defaults val to 0 and fact to
     * 1.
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

    /**
     * Only "rule" children are kept, in order; an empty ruleLst gives an empty list.
     */
    private RuleGroup readRuleList()
    {
        RuleGroup group = new RuleGroup();
        group.setRules(new ArrayList<>());

        while (this.reader.elements().isNextElement("ruleLst"))
        {
            if (TAG_NAMES.indexOf(this.reader.elements().getName()) == 21)
            {
                Lists.addAndGetIndex(group.getRules(), this.readRuleValues());
            }
            else
            {
                skipUnexpected(this.reader.elements());
            }
        }

        return group;
    }

    /**
     * Target from type, for, forName and ptType, defaulting to an empty type, "self" and "all".
     */
    private StyleKey readRuleTarget()
    {
        int typeCode = LayoutEnumParser.parseTypeCode(this.reader.elements().getAttribute("type", ""));
        int forCode = LayoutEnumParser.parseForCode(this.reader.elements().getAttribute("for", "self"));
        String forName = this.reader.elements().getAttribute("forName", "");
        int pointType = LayoutEnumParser.parsePointType(this.reader.elements().getAttribute("ptType", "all"));
        return new StyleKey(typeCode, forCode, forName, pointType);
    }

    /**
     * Same shape as readRuleTarget, but read from the ref* attributes, with refType defaulting to
     * "none".
     */
    private StyleKey readRefTarget()
    {
        int typeCode = LayoutEnumParser.parseTypeCode(this.reader.elements().getAttribute("refType", "none"));
        int forCode = LayoutEnumParser.parseForCode(this.reader.elements().getAttribute("refFor", "self"));
        String forName = this.reader.elements().getAttribute("refForName", "");
        int pointType = LayoutEnumParser.parsePointType(this.reader.elements().getAttribute("refPtType", "all"));
        return new StyleKey(typeCode, forCode, forName, pointType);
    }

    /**
     * Defaults when absent: op "none", offset 0.0 and factor 1.0.
     */
    private Scaling2 readConstraint()
    {
        Scaling2 constraint = new Scaling2();
        constraint.setKind(LayoutEnumParser.parseOpCode(this.reader.elements().getAttribute("op", "none")));
        constraint.setOffset(this.parseDoubleAttr("val", 0.0));
        constraint.setFactor(this.parseDoubleAttr("fact", 1.0));
        // The primary target comes from the plain attributes and the secondary target from the
        // ref* attributes of the same element.
        constraint.setPrimary(this.readRuleTarget());
        constraint.setSecondary(this.readRefTarget());
        return constraint;
    }

    private ItemList8 readConstraintList()
    {
        ItemList8 constraints = new ItemList8();
        constraints.setItems(new ArrayList<>());

        // Only "constr" children are collected; anything else is skipped whole.
        while (this.reader.elements().isNextElement("constrLst"))
        {
            if (TAG_NAMES.indexOf(this.reader.elements().getName()) == 20)
            {
                Lists.addAndGetIndex(constraints.getItems3(), this.readConstraint());
            }
            else
            {
                skipUnexpected(this.reader.elements());
            }
        }

        return constraints;
    }

    /**
     * presOf carries only attributes, which go into the node's axis parameters.
     */
    private GroupNode readPresentation()
    {
        GroupNode presentation = new GroupNode();
        this.readAxisParams(presentation.getChildren());
        return presentation;
    }

    /**
     * A missing idx gives 0 and a missing val gives 0.0.
     */
    private SizedValue readAdjustValue()
    {
        SizedValue adjust = new SizedValue();
        adjust.setCount(this.reader.elements().getIntAttribute("idx", 0));
        adjust.setRatio(this.reader.elements().getDoubleAttribute("val", 0.0));
        return adjust;
    }

    /**
     * Returns defaultValue only when the attribute is missing. The texts "inf", "-inf" and "nan"
     * become the matching double specials, compared in SequenceConstants.TEXT_COMPARISON mode. Any
     * other text goes to NumberFormatHelper.parseDoubleValue. For example, fact="inf" gives
     * POSITIVE_INFINITY, and a missing fact in readConstraint gives 1.0.
     */
    private double parseDoubleAttr(String name, double defaultValue)
    {
        String value = this.reader.elements().getAttribute(name, null);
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

    /**
     * Returns null when the current element is not "layoutDef". Otherwise it builds a definition
     * called name. The title and desc children are gathered in order and stored as arrays once the
     * element ends.
     */
    static StyleDefinition parseLayoutDef(AbstractBodyBuilder builder, String name)
    {
        ElementReader elements = builder.elements();
        if (!"layoutDef".equals(elements.getName()))
        {
            return null;
        }
        else
        {
            LayoutDefParser parser = new LayoutDefParser(builder);
            StyleDefinition definition = new StyleDefinition(name);
            definition.setStyleId(elements.getAttribute("uniqueId", ""));
            definition.setStyleName(elements.getAttribute("minVer", ""));
            definition.setBasedOn(elements.getAttribute("defStyle", ""));
            ArrayList titles = new ArrayList();
            ArrayList descriptions = new ArrayList();

            // sampData, styleData and clrData go through readLayoutRef. A repeated child replaces
            // the value set earlier.
            while (elements.isNextElement("layoutDef"))
            {
                switch (TAG_NAMES.indexOf(elements.getName()))
                {
                    case 0:
                        Lists.addAndGetIndex(titles, OrgChartReader.readLanguage(elements));
                        break;
                    case 1:
                        Lists.addAndGetIndex(descriptions, OrgChartReader.readLanguage(elements));
                        break;
                    case 2:
                        definition.setShadings(OrgChartReader.readCategories(elements));
                        break;
                    case 3:
                        definition.setAsciiFont(parser.readLayoutRef());
                        break;
                    case 4:
                        definition.setEastAsiaFont(parser.readLayoutRef());
                        break;
                    case 5:
                        definition.setHAnsiFont(parser.readLayoutRef());
                        break;
                    case 6:
                        definition.setNumbering(parser.readLayoutNode());
                        break;
                    case 7:
                        definition.setExtensions(GraphicFrameReader.read(builder));
                        break;
                    default:
                        skipUnexpected(elements);
                }
            }

            // With no title or desc children these arrays are empty, not null.
            definition.setTabs((KeyValuePair[]) titles.toArray(new KeyValuePair[0]));
            definition.setBorders((KeyValuePair[]) descriptions.toArray(new KeyValuePair[0]));
            return definition;
        }
    }

    /**
     * Defaults when an attribute is absent: axis "none", ptType "all", hideLastTrans "true", st
     * "1", cnt "0" and step "1". This method is shared by forEach, presOf and if.
     */
    private void readAxisParams(TableGridData params)
    {
        params.setWidths(LayoutEnumParser.parseAxis(this.reader.elements().getAttribute("axis", "none")));
        params.setFlags(LayoutEnumParser.parsePointTypeAll(this.reader.elements().getAttribute("ptType", "all")));
        params.setHideLastTransition(LayoutEnumParser.parseBooleanFlag(this.reader.elements().getAttribute("hideLastTrans", "true")));
        params.setLeftBorders(LayoutEnumParser.parseIntAttr(this.reader.elements().getAttribute("st", "1")));
        params.setRightBorders(LayoutEnumParser.parseIntAttr(this.reader.elements().getAttribute("cnt", "0")));
        params.setRowSpans(LayoutEnumParser.parseIntAttr(this.reader.elements().getAttribute("step", "1")));
    }

    /**
     * Only "adj" children are collected; none gives an empty array.
     */
    private SizedValue[] readAdjustList()
    {
        ArrayList adjustments = new ArrayList();

        while (this.reader.elements().isNextElement("adjLst"))
        {
            if (TAG_NAMES.indexOf(this.reader.elements().getName()) == 19)
            {
                Lists.addAndGetIndex(adjustments, this.readAdjustValue());
            }
            else
            {
                skipUnexpected(this.reader.elements());
            }
        }

        return (SizedValue[]) adjustments.toArray(new SizedValue[0]);
    }

    private PictureElement readShape()
    {
        PictureElement shape = new PictureElement();
        shape.setSize(this.reader.elements().getAttribute("type", "none"));
        // rot is passed to ClockTime.ofMinutes exactly as read, without conversion here.
        shape.setSource(ClockTime.ofMinutes(this.reader.elements().getDoubleAttribute("rot", 0.0)));
        shape.setZOrderOffset(this.reader.elements().getIntAttribute("zOrderOff", 0));
        shape.setHidden(this.reader.elements().getBooleanAttribute("hideGeom", false));
        shape.setReadOnly(this.reader.elements().getBooleanAttribute("lkTxEntry", false));
        shape.setLocked(this.reader.elements().getBooleanAttribute("blipPhldr", false));
        shape.setBlipRef(this.reader.elements().getAttribute("blip", ""));
        if (StringUtils3.isNotEmpty(shape.getLabel()))
        {
            shape.setData(this.reader.readBytes(shape.getLabel()));
        }

        // Only extLst and adjLst are read inside a shape, and a later adjLst replaces an earlier
        // one.
        while (this.reader.elements().isNextElement("shape"))
        {
            switch (TAG_NAMES.indexOf(this.reader.elements().getName()))
            {
                case 7:
                    shape.setExtensions(GraphicFrameReader.read(this.reader));
                    break;
                case 18:
                    shape.setChildren(this.readAdjustList());
                    break;
                default:
                    skipUnexpected(this.reader.elements());
            }
        }

        return shape;
    }

    private AlgParam readAlgParam()
    {
        AlgParam param = new AlgParam();
        param.setKey(this.reader.elements().getAttribute("type", ""));
        param.setValue(this.reader.elements().getAttribute("val", ""));
        return param;
    }

    private AlgorithmNode readAlgorithm()
    {
        AlgorithmNode algorithm = new AlgorithmNode();
        // A missing rev gives 0.
        algorithm.setStartOffset(LayoutEnumParser.parseAlgType(this.reader.elements().getAttribute("type", "")));
        algorithm.setRevision(this.reader.elements().getIntAttribute("rev", 0));

        while (this.reader.elements().isNextElement("alg"))
        {
            switch (TAG_NAMES.indexOf(this.reader.elements().getName()))
            {
                case 7:
                    algorithm.setExtensions(GraphicFrameReader.read(this.reader));
                    break;
                case 17:
                    AlgParam param = this.readAlgParam();
                    // the first value given for a parameter wins
                    if (!algorithm.getNames().contains(param.getKey()))
                    {
                        algorithm.getNames().put(param.getKey(), param.getValue());
                    }
                    break;
                default:
                    skipUnexpected(this.reader.elements());
            }
        }

        return algorithm;
    }

    /**
     * Defaults chOrder to "b". This method accepts the same children as forEach, and additionally
     * reads varLst (14) as chart properties. It recurses through nested layoutNode, forEach and
     * choose elements.
     */
    private ContainerNode readLayoutNode()
    {
        ContainerNode node = new ContainerNode();
        node.setName(this.reader.elements().getAttribute("name", ""));
        node.setTitle(this.reader.elements().getAttribute("styleLbl", ""));
        node.setLevel(LayoutEnumParser.parseChildOrder(this.reader.elements().getAttribute("chOrder", "b")));
        node.setTarget(this.reader.elements().getAttribute("moveWith", ""));
        node.setChildren(new ArrayList<>());

        while (this.reader.elements().isNextElement("layoutNode"))
        {
            switch (TAG_NAMES.indexOf(this.reader.elements().getName()))
            {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 8:
                default:
                    skipUnexpected(this.reader.elements());
                    break;
                case 6:
                    Lists.addAndGetIndex(node.getChildren(), this.readLayoutNode());
                    break;
                case 7:
                    node.setExtensions(GraphicFrameReader.read(this.reader));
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
                    Lists.addAndGetIndex(node.getChildren(), OrgChartReader.readChartProps(this.reader.elements()));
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
     * Serves sampData, styleData and clrData. The loop ends on the caller's own tag name, so one
     * method handles all three. Only the last dataModel child is kept.
     */
    private DrawingStyleProperties readLayoutRef()
    {
        String tagName = this.reader.elements().getName();
        boolean useDefault = TokenReader.parseBoolean(this.reader.elements().getAttribute("useDef", ""));
        this.reader.elements().skip();
        DrawingStyleProperties properties = null;

        while (this.reader.elements().isNextElement(tagName))
        {
            if (TAG_NAMES.indexOf(this.reader.elements().getName()) == 8)
            {
                properties = DataModelReader.readDataModel(this.reader);
            }
            else
            {
                skipUnexpected(this.reader.elements());
            }
        }

        // Without a dataModel child the result is null, and useDef is dropped.
        if (properties != null)
        {
            properties.setLocked(useDefault);
        }

        return properties;
    }

    /**
     * Reads only a name, then the same children as an if branch.
     */
    private ElementNode3 readElse()
    {
        ElementNode3 node = new ElementNode3();
        node.setName(this.reader.elements().getAttribute("name", ""));
        node.setChildren(new ArrayList<>());

        while (this.reader.elements().isNextElement("else"))
        {
            switch (TAG_NAMES.indexOf(this.reader.elements().getName()))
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
                    skipUnexpected(this.reader.elements());
                    break;
                case 6:
                    Lists.addAndGetIndex(node.getChildren(), this.readLayoutNode());
                    break;
                case 7:
                    node.setExtensions(GraphicFrameReader.read(this.reader));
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
     * Reads name, axis attributes and the condition (func, arg defaulting to "none", op and val),
     * then the same children as forEach.
     */
    private ElementNode readIfBranch()
    {
        ElementNode node = new ElementNode();
        node.setName(this.reader.elements().getAttribute("name", ""));
        this.readAxisParams(node.getAttributes());
        node.setLeft(LayoutEnumParser.parseFunc(this.reader.elements().getAttribute("func", "")));
        node.setArgument(LayoutEnumParser.parseArg(this.reader.elements().getAttribute("arg", "none")));
        node.setRight(LayoutEnumParser.parseOp(this.reader.elements().getAttribute("op", "")));
        node.setAlias(this.reader.elements().getAttribute("val", ""));
        node.setChildren(new ArrayList<>());

        while (this.reader.elements().isNextElement("if"))
        {
            switch (TAG_NAMES.indexOf(this.reader.elements().getName()))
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
                    skipUnexpected(this.reader.elements());
                    break;
                case 6:
                    Lists.addAndGetIndex(node.getChildren(), this.readLayoutNode());
                    break;
                case 7:
                    node.setExtensions(GraphicFrameReader.read(this.reader));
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
     * Every "if" is kept in document order. Only one "else" is kept, and a later else replaces an
     * earlier one.
     */
    private GroupElement readChoose()
    {
        GroupElement choose = new GroupElement();
        choose.setName(this.reader.elements().getAttribute("name", ""));
        choose.setChildren(new ArrayList<>());

        while (this.reader.elements().isNextElement("choose"))
        {
            switch (TAG_NAMES.indexOf(this.reader.elements().getName()))
            {
                case 22:
                    Lists.addAndGetIndex(choose.getChildren(), this.readIfBranch());
                    break;
                case 23:
                    choose.setProperties(this.readElse());
                    break;
                default:
                    skipUnexpected(this.reader.elements());
            }
        }

        return choose;
    }
}
