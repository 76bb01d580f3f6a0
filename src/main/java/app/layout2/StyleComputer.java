/*
 * Computes, for one HTML element, the CSS declarations that must be written out because they
 * differ from what the element gets by default. A stack of ancestor elements is kept in step with
 * a style processor. Each element is pushed twice: once without a stylesheet to obtain its default
 * style, and once with the sheet to obtain its effective style. Extension properties that match
 * the default are dropped, and -aw- keywords are resolved. Rules for hr, tables, lists, ins and
 * del, linked images and font scaling then adjust the declarations before a snapshot is returned.
 */
package app.layout2;

import app.core.Color2;
import app.core.Lists;
import app.core.MathUtil;
import app.core.ObjectUtils;
import app.core.StringIndexMap2;
import app.core.StringUtils3;
import java.util.ArrayList;
import java.util.Iterator;

final class StyleComputer {

    /**
     * Positions 0, 1 and 2 select the three cases in resolveValue: the current style's direction,
     * the parent style's direction, and center.
     */
    private static final StringIndexMap2 alignKeys = new StringIndexMap2(
        "-aw-start",
        "-aw-match-parent",
        "-aw-center"
    );
    /**
     * Mirrors the styler's element nesting. Each push and pop here is matched by
     * processNodeWithStyle or exitNode on the styler.
     */
    private ArrayList<ViewState> stack = new ArrayList<ViewState>();
    // number of links with an href currently on the stack
    private int depth;
    /**
     * True while the top element is an img inside a link or with a usemap attribute. While it is
     * set, applyBorderSide also writes the border style.
     */
    private boolean imageMapActive;
    private StyleStackWriter styler;
    /**
     * Set from the export option in the constructor. It turns on relative font sizes in
     * applyFontScale.
     */
    private boolean scaleFontSize;

    private static boolean isLink(ViewState element) {
        return "a".equals(element.getTagName()) && StringUtils3.isNotEmpty(element.getAttribute("href"));
    }

    /**
     * Gives 12 when the declaration is absent. Otherwise it gives the first value's length as
     * CssConverter reads it.
     */
    private static double getFontSizePx(Declaration ie) {
        if (ie != null) {
            ie.getValue().first().getType();
        }
        if (ie != null) {
            return CssConverter.getLength(ie.getValue().first());
        }
        return 12.0;
    }

    /**
     * The minimum double marks a size that could not be read. The result is true only when the
     * first token is a length, number or percentage whose number is zero, so sameValue treats any
     * two zero sizes as equal, such as a zero length and a zero percentage.
     */
    private static boolean isValidSize(ValueList tokens) {
        if (tokens == null) {
            return false;
        } else {
            double size = -1.7976931348623157E308;
            if (tokens.getCount() > 0) {
                switch (tokens.first().getType()) {
                    case 3:
                        size = ((CssLengthValue)tokens.first()).getNumber();
                        break;
                    case 4:
                        size = ((LengthValue)tokens.first()).getNumber();
                        break;
                    case 5:
                        size = ((CssPercentValue)tokens.first()).getNumber();
                }
            }

            return MathUtil.isZero(size);
        }
    }

    /**
     * Keeps the longest prefix of the element's ancestors that holds the same objects, in order,
     * as the stack. It pops everything above that prefix and pushes the remaining ancestors. For
     * example, with stack html, body, div and ancestors html, body, p, div is popped and p is
     * pushed.
     */
    private void syncChildren(NodeOwner element) {
        NodeOwner[] children = element.getAncestors();

        int i;
        for (i = 0; i < children.length && i < stack.size() &&
                ObjectUtils.isSameObject(ViewStateAdapter.of(children[i]), stack.get(i)); ++i) {
        }

        while (stack.size() > i) {
            popElement();
        }

        for (; i < children.length; ++i) {
            pushElement(ViewStateAdapter.of(children[i]), null);
        }
    }

    /**
     * The element goes on the stack before the styler sees it. The link count is updated before
     * the image flag is recomputed, because updateImageFlag reads both.
     */
    private void pushElement(ViewState element, ComputedStyle style) {
        Lists.addAndGetIndex(stack, element);
        styler.processNodeWithStyle(element, style);
        if (isLink(element)) {
            ++depth;
        }

        updateImageFlag();
    }

    private void applyBorders(PropertyMap2 writer, ComputedStyle style) {
        applyBorderSide(writer,
            style,
            "border-top-style",
            "border-top-width",
            "border-top-color");
        applyBorderSide(writer,
            style,
            "border-right-style",
            "border-right-width",
            "border-right-color");
        applyBorderSide(writer,
            style,
            "border-bottom-style",
            "border-bottom-width",
            "border-bottom-color");
        applyBorderSide(writer,
            style,
            "border-left-style",
            "border-left-width",
            "border-left-color");
    }

    /**
     * Applies to hr only. It copies text-align unless it is already written or is one of the -aw-
     * alignment keywords. For a solid top border it makes sure color and background-color are
     * written, using black when the style sets neither.
     */
    private static void applyHrStyle(
        NodeOwner e,
        PropertyMap2 w,
        ComputedStyle style
    ) {
        if ("hr".equals(e.getTagName())) {
            Declaration textAlign = style.getProperty("text-align");
            if (textAlign != null &&
                    w.get("text-align") == null &&
                    !(textAlign.getValue().matchesSingle(CssValue.AW_START) ||
                        textAlign.getValue().matchesSingle(CssValue.AW_LEFT) ||
                        textAlign.getValue().matchesSingle(CssValue.AW_RIGHT) ||
                        textAlign.getValue().matchesSingle(CssValue.AW_CENTER) ||
                        textAlign
                        .getValue()
                        .matchesSingle(CssValue.AW_MATCH_PARENT))) {
                w.append(textAlign);
            }

            Declaration topStyle = style.getProperty("border-top-style");
            if (topStyle.getValue().matchesSingle(CssValue.SOLID)) {
                if (w.get("color") == null) {
                    Declaration color = style.getProperty("color");
                    w.append(color == null
                            ? new NamedItem("color",
                                new ColorValue(Color2.BLACK),
                                (byte)0)
                            : color);
                }

                if (w.get("background-color") == null) {
                    Declaration bgColor = style.getProperty("background-color");
                    w.append(bgColor == null
                            ? new NamedItem("background-color",
                                new ColorValue(Color2.BLACK),
                                (byte)0)
                            : bgColor);
                }
            }

        }
    }

    /**
     * Returns the minimum double as a no-ratio marker when either size is that marker or the
     * divisor is zero. Otherwise the first size is divided by the second; for example, 24 over 12
     * gives 2.
     */
    private static double ratio(Declaration ie, Declaration style) {
        double baseSize = getFontSizePx(ie);
        double currentSize = getFontSizePx(style);
        return !MathUtil.isMinValue(baseSize) && !MathUtil.isMinValue(currentSize) &&
                !MathUtil.isZero(currentSize)
                ? baseSize / currentSize
                : -1.7976931348623157E308;
    }

    /**
     * Only a single identifier token is resolved; anything else, including null, comes back
     * unchanged. -aw-start takes the current style's direction, -aw-match-parent takes the
     * parent's direction, and -aw-center becomes center.
     */
    private static ValueList resolveValue(
        ValueList tokens,
        ComputedStyle baseStyle,
        ComputedStyle currentStyle
    ) {
        if (tokens != null &&
                tokens.getCount() == 1 &&
                tokens.first().getType() == 0) {
            String ident = (String) tokens.first().getValue();
            switch (alignKeys.indexOf(ident)) {
                case 0:
                    tokens = CssConverter.createFontFamilyFor(
                            CssConverter.getDirection(currentStyle));
                    break;
                case 1:
                    tokens = CssConverter.createFontFamilyFor(
                            CssConverter.getDirection(baseStyle));
                    break;
                case 2:
                    tokens = new ValueList(
                        new CssValueList(new CssValue[] { CssValue.CENTER }));
            }
        }
        return tokens;
    }

    /**
     * Acts only when scaling is on and a font-size is being written. The ratio is the element's
     * size over the parent's size, for example 18 over 12 gives 1.5. A ratio within 0.01 of 1 is
     * passed to writer.add by name only. Any other ratio is written as a length of unit kind 7.
     */
    private void applyFontScale(
        PropertyMap2 writer,
        ComputedStyle style,
        ComputedStyle baseStyle
    ) {
        if (this.scaleFontSize && writer.get("font-size") != null) {
            double ratio = ratio(style.getProperty("font-size"),
                    baseStyle.getProperty("font-size"));
            if (MathUtil.isMinValue(ratio)) {
                return;
            }

            if (MathUtil.areClose(ratio, 1.0, 0.01)) {
                writer.add("font-size");
            } else {
                ValueList weight = new ValueList(new LengthValue(ratio, 7));
                writer.addEntry(new NamedItem("font-size", weight));
            }
        }
    }

    /**
     * When the side has no style, or its first value is none, the width and color names are passed
     * to writer.add. While an image map is active the style is written too, as none when it is
     * absent.
     */
    private void applyBorderSide(
        PropertyMap2 writer,
        ComputedStyle style,
        String styleProp,
        String widthProp,
        String colorProp
    ) {
        Declaration borderStyle = style.getProperty(styleProp);
        if (borderStyle == null ||
                borderStyle.getValue().first().isEqualTo(CssValue.NONE)) {
            writer.add(widthProp);
            writer.add(colorProp);
            if (this.imageMapActive) {
                writer.addEntry(borderStyle == null
                        ? new NamedItem(styleProp, CssValue.NONE, (byte)0)
                        : borderStyle);
            }
        }

    }

    /**
     * Block elements other than hr get zero margins, on left and right for vertical writing modes
     * and on top and bottom otherwise. ol and ul also get zero left and right margins. Each margin
     * is added only when neither the writer nor the default style already has it.
     */
    private static void applyMargins(
        NodeOwner node,
        PropertyMap2 writer,
        ComputedStyle style
    ) {
        if (BlockDisplay.isBlockTag(node.getTagName()) && !"hr".equals(node.getTagName())) {
            Declaration writingMode = style.getProperty("writing-mode");
            boolean isVertical = writingMode != null &&
                    (writingMode.getValue().matchesSingle(CssValue.VERTICAL_LR) ||
                        writingMode
                        .getValue()
                        .matchesSingle(CssValue.VERTICAL_RL));
            final LengthValue zero = new LengthValue(0.0, 4);
            if (isVertical) {
                if (writer.get("margin-left") == null &&
                        style.getProperty("margin-left") == null) {
                    writer.append(new NamedItem("margin-left", zero, (byte)0));
                }

                if (writer.get("margin-right") == null &&
                        style.getProperty("margin-right") == null) {
                    writer.append(new NamedItem("margin-right", zero, (byte)0));
                }
            } else {
                if (writer.get("margin-top") == null &&
                        style.getProperty("margin-top") == null) {
                    writer.append(new NamedItem("margin-top", zero, (byte)0));
                }

                if (writer.get("margin-bottom") == null &&
                        style.getProperty("margin-bottom") == null) {
                    writer
                        .append(new NamedItem("margin-bottom", zero, (byte)0));
                }
            }
        }

        if ("ol".equals(node.getTagName()) || "ul".equals(node.getTagName())) {
            LengthValue zero = new LengthValue(0.0, 4);
            if (writer.get("margin-left") == null &&
                    style.getProperty("margin-left") == null) {
                writer.append(new NamedItem("margin-left", zero, (byte)0));
            }

            if (writer.get("margin-right") == null &&
                    style.getProperty("margin-right") == null) {
                writer.append(new NamedItem("margin-right", zero, (byte)0));
            }
        }

    }

    /**
     * Both values are resolved first, so a keyword such as -aw-center is compared by the value it
     * resolves to.
     */
    private static boolean sameValue(
        ValueList aValue,
        ValueList bValue,
        ComputedStyle baseStyle,
        ComputedStyle childStyle
    ) {
        aValue = resolveValue(aValue, baseStyle, childStyle);
        bValue = resolveValue(bValue, baseStyle, childStyle);
        return aValue.matchesOther(bValue) || isValidSize(aValue) && isValidSize(
            bValue);
    }

    /**
     * Looks at the top element only.
     */
    private void updateImageFlag() {
        ViewState last = this.stack.size() > 0 ?
            this.stack.get(this.stack.size() - 1) :
            null;
        this.imageMapActive = last != null && "img".equals(last.getTagName()) &&
            (this.depth > 0 || last.getAttribute("usemap") != null);
    }

    /**
     * The stack must not be empty. The link count drops before the element is removed and the
     * styler exits, mirroring pushElement.
     */
    private void popElement() {
        this.stack.size();
        int index = this.stack.size() - 1;
        if (isLink(this.stack.get(index))) {
            --this.depth;
        }

        this.stack.remove(index);
        this.styler.exitNode();
        this.updateImageFlag();
    }

    final ComputedStyle computeStyle(NodeOwner node, CssStyleSheet2 sheet) {
        // Without a sheet the default style is returned and the stack is left untouched.
        if (sheet == null) {
            return ComputedStyle.DEFAULT;
        } else {
            ComputedStyle styleSheet = sheet.build();
            node.getAttributes().findByName("style");
            // Aligns the stack with the node's ancestors, so the styler's current style is the
            // parent's.
            this.syncChildren(node);
            ComputedStyle baseStyles = this.styler.getCurrentStyle();
            // The push without a sheet yields the node's default style. It is popped again so the
            // node can be pushed with the sheet.
            this.pushElement(ViewStateAdapter.of(node), null);
            ComputedStyle defaultStyle = this.styler.getCurrentStyle();
            this.popElement();
            this.pushElement(ViewStateAdapter.of(node), styleSheet);
            ComputedStyle dynamicStyle = this.styler.getCurrentStyle();
            PropertyMap2 writer = new PropertyMap2();
            Iterator<Declaration> propIter = dynamicStyle.iterator();

            while (propIter.hasNext()) {
                Declaration currentStyle = propIter.next();
                AbstractNamed entry = FunctionRegistry.getFunction(
                        currentStyle.getName());
                // Only properties whose registry entry is an Extension may be dropped. Every other
                // property of the effective style is written whenever a declaration is found for
                // it.
                boolean shouldSkip = entry instanceof Extension;
                if (shouldSkip) {
                    Declaration baseProp = defaultStyle.getProperty(
                            currentStyle.getName());
                    // Without a default declaration, the registry fallback is the value to compare
                    // against.
                    ValueList baseValue = baseProp != null ?
                        baseProp.getValue() :
                        entry.getFallback();
                    shouldSkip = sameValue(currentStyle.getValue(),
                            baseValue,
                            baseStyles,
                            dynamicStyle);
                    // font-size and font-family are kept even when they equal the default,
                    // provided the default style sets them itself.
                    if (shouldSkip &&
                            ("font-size".equals(currentStyle.getName()) ||
                                "font-family".equals(currentStyle.getName())) &&
                            defaultStyle.hasProperty(currentStyle.getName())) {
                        shouldSkip = false;
                    }
                }

                if (!shouldSkip) {
                    ValueList effectiveValue = resolveValue(currentStyle.getValue(),
                            baseStyles,
                            dynamicStyle);
                    Declaration effectiveStyle;
                    // An unchanged value is taken from the sheet's own declaration, and nothing is
                    // written when the sheet lacks it. A resolved value is written as a new item.
                    if (effectiveValue.matchesOther(currentStyle.getValue())) {
                        effectiveStyle = styleSheet.getProperty(
                                currentStyle.getName());
                    } else {
                        effectiveStyle = new NamedItem(currentStyle.getName(),
                                effectiveValue);
                    }

                    if (effectiveStyle != null) {
                        writer.append(effectiveStyle);
                    }
                }
            }

            // ins and del get a text-decoration equal to ElementStyle.DEFAULT written when their
            // effective decoration has that value and nothing wrote it yet.
            if ("ins".equals(node.getTagName()) || "del".equals(node.getTagName())) {
                Declaration decoration = dynamicStyle.getProperty(
                        "text-decoration");
                if (decoration != null &&
                        decoration.getValue().matchesOther(ElementStyle.DEFAULT) &&
                        writer.get("text-decoration") == null) {
                    writer.append(new NamedItem("text-decoration",
                            ElementStyle.DEFAULT));
                }
            }

            // Tables get each side's border color from the effective style through addIfAbsent.
            if ("table".equals(node.getTagName())) {
                writer.addIfAbsent(
                    dynamicStyle.getProperty("border-top-color"));
                writer.addIfAbsent(
                    dynamicStyle.getProperty("border-right-color"));
                writer.addIfAbsent(
                    dynamicStyle.getProperty("border-bottom-color"));
                writer.addIfAbsent(
                    dynamicStyle.getProperty("border-left-color"));
            }

            // Margins are checked against the default style and the other rules against the
            // effective style. They run after the main loop, so their checks see what it wrote.
            applyMargins(node, writer, defaultStyle);
            applyHrStyle(node, writer, dynamicStyle);
            applyFontScale(writer, dynamicStyle, baseStyles);
            applyBorders(writer, dynamicStyle);
            node.getAttributes().findByName("style");
            // Pops the node pushed with the sheet, leaving only its ancestors on the stack for the
            // next call.
            this.popElement();
            return writer.snapshot();
        }
    }

    /**
     * flags is 2 when the list style option is 0 and 0 otherwise. The styler is built over the
     * tracker's styles.
     */
    StyleComputer(CssRuleCollection tracker, HtmlSaveOptions options) {
        this.scaleFontSize = options.isExportOfficeMath();
        int flags = options.getListStyle() == 0 ? 2 : 0;
        this.styler = (new ProcessorFactory(flags)).createRunLayout(tracker
                .getStyles());
    }
}
