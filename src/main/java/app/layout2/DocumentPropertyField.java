/*
 * Shows a named document property as field text. The name is looked up first in the writer
 * helper's properties, which count as built-in, and then in the document properties; an empty name
 * or a failed lookup yields an error text instead. Type 1 values are formatted as dates, type 2
 * values become numbers, and anything else is shown as its toString text.
 */
package app.layout2;

import app.core.DateTimeFormatter;
import app.core.CalendarDate;
import app.core.CultureInfo;
import app.layout2.NumberFormatHelper;
import app.core.Pattern2;
import app.core.RegexMatcher;
import app.core.StringUtils2;
import app.core.StringUtils3;

public class DocumentPropertyField extends FieldBase
{
    /**
     * Finds the first h or H outside quoted text, doubled when the pattern doubles it; group 2
     * holds that hour token.
     */
    private static Pattern2 hourPattern = new Pattern2("\\A([^']*'[^']*')*?[^']*?((h|H)\\3?)", 0);
    /**
     * Rewrites a y run outside quoted text: one y becomes yy and two or more become yyyy, so
     * M/d/yy turns into M/d/yyyy.
     */
    private static Pattern2 yearPattern = new Pattern2("\\G(([^']*'[^']*')*?[^']*?)y(y?)y*", 0);

    private String getPropertyName()
    {
        return this.getResultObject().nameAt(0);
    }

    private String formatDate(NamedProperty property, boolean isBuiltIn)
    {
        property.getType();
        CultureInfo ci = this.getStartNode().requireMainDocument().getTableHelper().getFont();
        CalendarDate cd = CalendarDate.fromDate((java.util.Date)property.getValue());
        String shortTimePattern = ci.getCompareInfo().getShortDatePattern();
        shortTimePattern = yearPattern.replaceWith(shortTimePattern, "$1yy$3$3");
        if (isBuiltIn)
        {
            return DateTimeFormatter.format(cd, shortTimePattern);
        }
        else
        {
            String shortDatePattern = ci.getCompareInfo().getShortTimePattern();
            String hour = null;
            RegexMatcher hourMatcher = hourPattern.match(shortDatePattern);
            if (hourMatcher.isFound())
            {
                // Reuses the culture's own hour token, such as h or HH, for the time part.
                hour = hourMatcher.groups().getAt(2).getGroup();
            }
            else
            {
                hour = "H";
            }

            String timeSeparator = ci.getCompareInfo().getTimeSeparator();
            // A missing or multi-character separator falls back to a colon.
            if (timeSeparator == null || timeSeparator.length() != 1)
            {
                timeSeparator = ":";
            }

            // For date pattern M/d/yyyy, hour token h and separator : this gives M/d/yyyy h':'mm;
            // the quotes make the separator print as literal text.
            return DateTimeFormatter.format(cd, StringUtils2.format("{0} {1}'{2}'mm", shortTimePattern, hour, timeSeparator));
        }
    }

    private AbstractEncoding createValueNode(NamedProperty property, boolean isBuiltIn)
    {
        int propertyType = property.getType();
        Object node;
        switch (propertyType)
        {
            case 1:
                node = new FontRef2(this.formatDate(property, isBuiltIn));
                break;
            case 2:
                node = new CurrencyValue(property.getDouble());
                break;
            default:
                node = new FontRef2(property.toString());
        }

        return (AbstractEncoding)node;
    }

    @Override
    final Evaluator createFieldHandle()
    {
        // Any name that StringUtils3.isNotEmpty rejects takes this error path.
        if (!StringUtils3.isNotEmpty(this.getPropertyName()))
        {
            return new TextUpdateCommand(this, "Error! No property name supplied.");
        }
        else
        {
            Document main = this.getStartNode().requireMainDocument();
            boolean isBuiltIn = true;
            NamedProperty prop = main.getWriterHelper().find(this.getPropertyName());
            // Only a name missing from the writer helper is searched in the document properties,
            // and a hit there is not built-in, so its dates also get the time part.
            if (prop == null)
            {
                isBuiltIn = false;
                prop = main.getDocumentProps().find(this.getPropertyName());
            }

            if (prop == null)
            {
                return new TextUpdateCommand(this, "Error! Unknown document property name.");
            }
            else
            {
                return new TextRunBuilder(this, this.createValueNode(prop, isBuiltIn));
            }
        }
    }
}
