/*
 * Imports an ODF list or outline style element into a list definition with per-level formats and
 * registers it as a style rule. createListStyle makes the state and a new list, reads the style's
 * own attributes, then reads each level-style child through readLevel, which picks the number,
 * bullet or image reader. Afterwards it applies the text styles named by the levels and adds the
 * rule to the style container. Level readers record each level's style-name in the state's names
 * and applyLevelStyles reads them, so it must run after all levels are read.
 */
package app.layout2;

import app.core.Casts;
import app.layout2.NumberFormatHelper;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TokenReader;

final class ListLevelStyleReader
{
    /**
     * Element and attribute local names share one index space used by the switches, e.g. level 6,
     * num-format 7, style-name 9, bullet-char 14, binary-data 16.
     */
    private static final StringIndexMap2 ATTR_NAMES = new StringIndexMap2(
            "outline-level-style",
            "list-level-style-number",
            "list-level-style-bullet",
            "list-level-style-image",
            "list-level-properties",
            "text-properties",
            "level",
            "num-format",
            "display-levels",
            "style-name",
            "start-value",
            "num-suffix",
            "num-prefix",
            "num-letter-sync",
            "bullet-char",
            "bullet-relative-size",
            "binary-data");

    /**
     * Matches exactly the names at positions 0 to 3 of ATTR_NAMES, the ones readLevel dispatches
     * on.
     */
    private static boolean isLevelStyleTag(String tagName)
    {
        return "outline-level-style".equals(tagName)
                || "list-level-style-number".equals(tagName)
                || "list-level-style-bullet".equals(tagName)
                || "list-level-style-image".equals(tagName);
    }

    private static void readImageLevel(OdtImportContext context, ParagraphFormat level)
    {
        TokenReader reader = context.getCurrentElement();
        // Picture levels use the same kind value as bullet levels.
        level.setKind(23);
        ChartPart picture = new ChartPart(context.getDocument(), 75);
        picture.setWrapType(0);
        ObjectConverter.convertWithoutStyle(context, picture, "list-level-style-image");
        level.setName(StringUtils2.repeat('\uf0b7', 1));
        // The picture bullet is kept by the document's lists; the level refers to it by index.
        level.setListId(context.getDocument().getLists().addPictureBullet(picture));

        // This reader handles the element's children itself, which is why readLevel does not call
        // readLevelProperties for images; binary-data is reported as unsupported and other
        // children are skipped.
        while (reader.isNextElement("list-level-style-image"))
        {
            switch (ATTR_NAMES.indexOf(reader.getLocalName()))
            {
                case 4:
                    ListLevelReader.readListLevel(context, level);
                    break;
                case 16:
                    context.reportUnsupportedNode(256, true, "text:list-level-style-image");
                    break;
                default:
                    reader.skip();
            }
        }
    }

    private static void readLevel(OdtImportContext context, ExtendedStyleState state)
    {
        TokenReader reader = context.getCurrentElement();
        // The attribute is one-based and the index zero-based: level="3" gives 2 and a missing
        // level gives 0.
        int levelIndex = NumberFormatHelper.parseIntSafe(reader.getAttribute("level", "1")) - 1;
        reader.moveToElement();
        // An out-of-range level leaves the element unread by this method.
        if (ParagraphFormat.isValidListLevel(levelIndex))
        {
            ParagraphFormat level = (state.getCurrent()).getOwnerScope().get(levelIndex);
            String tagName;

            switch (ATTR_NAMES.indexOf(reader.getLocalName()))
            {
                case 0:
                    tagName = "outline-level-style";
                    // Outline and number levels share the number reader; bullets have their own
                    // reader.
                    readNumberLevel(context, state, level, tagName);
                    readLevelProperties(context, state, level, tagName);
                    break;
                case 1:
                    tagName = "list-level-style-number";
                    readNumberLevel(context, state, level, tagName);
                    readLevelProperties(context, state, level, tagName);
                    break;
                case 2:
                    readBulletLevel(context, state, level);
                    tagName = "list-level-style-bullet";
                    readLevelProperties(context, state, level, tagName);
                    break;
                case 3:
                    readImageLevel(context, level);
                    break;
                default:
                    // Only names accepted by isLevelStyleTag, positions 0 to 3, reach this switch,
                    // so the throw fires only if that method and ATTR_NAMES disagree.
                    throw new IllegalStateException(StringUtils2.format("Unknown list level style: '{0}'", reader.getLocalName()));
            }

            // The state's property set, when present, is copied into the level's tab stops after
            // the level itself has been read.
            if (state.getPropertySet() != null)
            {
                state.getPropertySet().copyAllInto(level.getTabStops());
            }
        }
    }

    private static void applyLevelStyles(OdtImportContext context, ExtendedStyleState state)
    {
        // For each of the nine levels the recorded name is looked up, and only a ListLevelRule
        // with a non-empty content style is copied into that level's tab stops.
        for (int levelIndex = 0; levelIndex < 9; levelIndex++)
        {
            RuleEntry style = context.getStyleContainer()
                    .findRule((String) state.getNames().get(levelIndex), null, context.isFirstPageFlag());
            if (style instanceof ListLevelRule)
            {
                PropertySet4 contentStyle = Casts.cast(style, ListLevelRule.class).getContentStyle();
                if (contentStyle != null && contentStyle.getCount() > 0)
                {
                    contentStyle.copyAllInto(state.getCurrent().getOwnerScope().get(levelIndex).getTabStops());
                }
            }
        }
    }

    private static void readNumberLevel(OdtImportContext context, ExtendedStyleState state, ParagraphFormat level, String tagName)
    {
        TokenReader reader = context.getCurrentElement();
        // Kind 255 stays unless num-format is present; start value and display levels default to
        // 1, prefix and suffix to empty.
        level.setKind(255);
        int startValue = 1;
        String prefix = "";
        String suffix = "";
        int displayLevels = 1;

        while (reader.moveToNextAttribute())
        {
            String text = reader.getText();
            switch (ATTR_NAMES.indexOf(reader.getLocalName()))
            {
                case 6:
                    // level was already read by readLevel.
                    break;
                case 7:
                    level.setKind(NumberingFormats.findIndex(text));
                    break;
                case 8:
                    displayLevels = reader.getIntValue();
                    break;
                case 9:
                    // Recorded per numbering level for applyLevelStyles.
                    state.getNames().set(level.getNumberingLevel(), OdfStyleUtil.normalizeName(text));
                    break;
                case 10:
                    startValue = reader.getIntValue();
                    break;
                case 11:
                    suffix = text;
                    break;
                case 12:
                    prefix = text;
                    break;
                case 13:
                    context.reportUnsupportedNode(256, false, tagName);
                    break;
                default:
                    context.reportUnexpectedAttribute(tagName, reader.getLocalName());
            }
        }

        // The start value is stored through setLineSpacing.
        level.setLineSpacing(startValue);
        level.setName(buildNumberFormat(prefix, suffix, level.getNumberingLevel(), displayLevels, context));
    }

    private static void readListStyle(OdtImportContext context, String tagName, ExtendedStyleState state)
    {
        TokenReader reader = context.getCurrentElement();
        // Level 0 starts at 1 before the children are read, so a first-level element with
        // start-value overrides it.
        reader.moveToElement();
        (state.getCurrent()).getOwnerScope().get(0).setLineSpacing(1);

        while (reader.isNextElement(tagName))
        {
            if (isLevelStyleTag(reader.getLocalName()))
            {
                readLevel(context, state);
            }
            else
            {
                reader.skip();
            }
        }
    }

    static RuleEntry createListStyle(OdtImportContext context, String tagName, boolean flag)
    {
        ExtendedStyleState state = new ExtendedStyleState();
        // Only the list-style tag marks the state as a list style; any other tag leaves the flag
        // false.
        state.setListStyle("list-style".equals(tagName));
        state.setCurrent(context.getDocument().getLists().createList(1));
        // Style attributes are read before the level children, and the state registered as the
        // rule is the object returned.
        checkConsecutiveNumbering(context, tagName, state);
        readListStyle(context, tagName, state);
        applyLevelStyles(context, state);
        context.getStyleContainer().addRule(state, context.isFirstPageFlag(), flag);
        return state;
    }

    /**
     * Builds prefix, then one character per shown level whose code is that level's index,
     * dot-separated, then suffix. E.g. levelIndex 2 with displayLevels 2 runs current over 1 and
     * 2, giving prefix, (char) 1, '.', (char) 2, suffix; displayLevels 0 gives only prefix and
     * suffix.
     */
    private static String buildNumberFormat(String prefix, String suffix, int levelIndex, int displayLevels, OdtImportContext context)
    {
        String result = StringUtils2.concatNullSafe("", prefix);

        // one placeholder character per displayed level, separated by dots
        for (int current = levelIndex + 1 - displayLevels; current <= levelIndex; current++)
        {
            result = StringUtils2.appendChar(result, (char) current);
            if (current != levelIndex)
            {
                result = StringUtils2.appendChar(result, '.');
            }
        }

        result = StringUtils2.concatNullSafe(result, suffix);
        // Results over 31 characters are reported and passed to StringUtils2.prefix with 31.
        if (result.length() > 31)
        {
            context.reportUnsupported(
                    65536,
                    "Acme.Docs model only support 30 symbols or less in NumberFormat. Excessive symbols will be truncated.");
            result = StringUtils2.prefix(result, 31);
        }

        return result;
    }

    private static void readBulletLevel(OdtImportContext context, ExtendedStyleState state, ParagraphFormat level)
    {
        TokenReader reader = context.getCurrentElement();
        level.setKind(23);
        String bullet = "";

        while (reader.moveToNextAttribute())
        {
            switch (ATTR_NAMES.indexOf(reader.getLocalName()))
            {
                case 6:
                    break;
                case 9:
                    state.getNames().set(level.getNumberingLevel(), OdfStyleUtil.normalizeName(reader.getText()));
                    break;
                // num-suffix, num-prefix and bullet-relative-size are reported as unsupported, not
                // applied.
                case 11:
                case 12:
                case 15:
                    context.reportUnsupportedNode(256, false, "text:list-level-style-bullet");
                    break;
                case 14:
                    bullet = reader.getText();
                    break;
                default:
                    context.reportUnexpectedAttribute("list-level-style-bullet", reader.getLocalName());
            }
        }

        level.setName(bullet);
    }

    private static void readLevelProperties(OdtImportContext context, ExtendedStyleState state, ParagraphFormat level, String tagName)
    {
        TokenReader reader = context.getCurrentElement();

        // list-level-properties goes to ListLevelReader; text-properties becomes a property set
        // copied into the tab stops only when non-empty; other children are skipped.
        while (reader.isNextElement(tagName))
        {
            switch (ATTR_NAMES.indexOf(reader.getLocalName()))
            {
                case 4:
                    ListLevelReader.readListLevel(context, level);
                    break;
                case 5:
                    PropertySet4 properties = ListPropertyBuilder.build(context, state);
                    if (properties.getCount() > 0)
                    {
                        properties.copyAllInto(level.getTabStops());
                    }
                    break;
                default:
                    reader.skip();
            }
        }
    }

    private static void checkConsecutiveNumbering(OdtImportContext context, String tagName, ExtendedStyleState state)
    {
        ValueReader reader = context.getCurrentElement();
        reader.moveToElement();

        while (reader.moveToNextAttribute())
        {
            // parseStyleName sees every attribute first; only consecutive-numbering attributes it
            // does not take are reported.
            if (!OdtImportContext.parseStyleName(reader, state) && "consecutive-numbering".equals(reader.getLocalName()))
            {
                context.reportUnsupportedNode(256, false, StringUtils2.format("text:{0}", tagName));
            }
        }

        // An outline style that got no name from its attributes is named Outline.
        if (!StringUtils3.isNotEmpty(state.getName()) && "outline-style".equals(tagName))
        {
            state.setName("Outline");
        }
    }
}
