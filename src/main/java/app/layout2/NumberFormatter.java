/*
 * Builds number format patterns of the #,##0.00 kind from digit counts, and joins conditional
 * sections into a positive;negative;zero pattern. buildNumberPattern lays out integer digits,
 * optional grouping commas and decimals; buildScientificPattern appends an exponent;
 * buildConditionalFormat takes section texts from named rules chosen by their VALUE() conditions.
 */
package app.layout2;

import app.core.Casts;
import app.core.StringBuilders;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.ArrayList;

final class NumberFormatter
{
    static String[] conditionNames = { "VALUE()>0", "VALUE()>=0", "VALUE()<0" };

    static String buildNumberPattern(int intLength, int decimalLength, boolean hasGrouping)
    {
        StringBuilder pattern = new StringBuilder();
        if (hasGrouping)
        {
            // Digits that do not fill a group of three lead, e.g. 5 integer digits give 2 leading
            // zeros.
            int leadingCount = intLength % 3;
            // A short integer part gets a #-prefixed group so a comma still shows: 2 digits give
            // #,# then 00, making #,#00.
            if (intLength <= 3)
            {
                StringBuilders.appendIfNotNull(pattern, "#");
                if (intLength < 3)
                {
                    StringBuilders.appendIfNotNull(pattern, ",");
                    StringBuilders.appendIfNotNull(pattern, StringUtils2.repeat('#', 3 - intLength));
                }
            }
            StringBuilders.appendIfNotNull(pattern, StringUtils2.repeat('0', leadingCount));
            // The remaining digits go in groups of three, each after a comma unless the pattern is
            // still empty: 5 digits give 00,000.
            for (int i = intLength - leadingCount; i > 0; i -= 3)
            {
                if (pattern.length() > 0)
                    StringBuilders.appendIfNotNull(pattern, ",");
                StringBuilders.appendIfNotNull(pattern, StringUtils2.repeat('0', 3));
            }
        }
        else if (intLength > 0)
        {
            StringBuilders.appendIfNotNull(pattern, StringUtils2.repeat('0', intLength));
        }
        else
        {
            // With no integer digits and no grouping, a single # stands for the integer part.
            pattern.append('#');
        }
        // e.g. 4 integer and 2 decimal digits without grouping give 0000.00.
        if (decimalLength > 0)
        {
            StringBuilders.appendIfNotNull(pattern, ".");
            StringBuilders.appendIfNotNull(pattern, StringUtils2.repeat('0', decimalLength));
        }
        return pattern.toString();
    }

    static String buildScientificPattern(int intLength, int exponentLength, int decimalLength, boolean hasGrouping)
    {
        // e.g. (1, 2, 3, false) gives 0.000E+00; an exponent length of 0 writes E+#.
        return new StringBuilder().append(buildNumberPattern(intLength, decimalLength, hasGrouping))
            .append("E+")
            .append(exponentLength > 0 ? StringUtils2.repeat('0', exponentLength) : "#")
            .toString();
    }

    private static String findValueByCondition(ArrayList<NamePair3> entries, String... conditions)
    {
        if (entries == null) {
            return null;
        }
        // Entries are the outer loop, so the first matching entry wins whatever the order of the
        // conditions; a condition matches as a prefix of the entry's stored text.
        for (NamePair3 entry : entries) {
            for (String condition : conditions) {
                if (StringUtils3.startsWith(entry.getSecond(), condition)) {
                    return entry.getFirst();
                }
            }
        }
        return null;
    }

    private static String resolveConditionText(String s, RuleIndex zo)
    {
        NamedEntry4 rule =
            (FormulaTextRenderer) Casts.tryCast(zo.findRuleAny(s, null), FormulaTextRenderer.class);
        // Gives an empty section when the lookup yields no FormulaTextRenderer.
        return rule != null ? rule.getText() : "";
    }

    // Builds "positive;negative[;zero]" sections from the conditional attributes
    static String buildConditionalFormat(String basePattern, ArrayList<NamePair3> attrs, RuleIndex zo)
    {
        // With no attributes the base pattern is returned unchanged, without sections.
        if (attrs == null) {
            return basePattern;
        }
        StringBuilder pattern = new StringBuilder();
        String positive = findValueByCondition(attrs, "VALUE()>0", "VALUE()>=0");
        StringBuilders.appendIfNotNull(pattern, positive != null ?
            resolveConditionText(positive, zo) : basePattern);
        StringBuilders.appendIfNotNull(pattern, ";");
        String negative = findValueByCondition(attrs, "VALUE()<0");
        StringBuilders.appendIfNotNull(pattern, negative != null ?
            resolveConditionText(negative, zo) : basePattern);
        // The base pattern becomes the third (zero) section only when both conditions were found:
        // both give P;N;base, while one or neither gives two sections such as base;N.
        if (positive != null && negative != null)
        {
            StringBuilders.appendIfNotNull(pattern, ";");
            StringBuilders.appendIfNotNull(pattern, basePattern);
        }
        return pattern.toString();
    }

}
