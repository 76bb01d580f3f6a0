/*
 * Page-break field: lookupIndex returns 1 only when formFeedPattern's indexOf on the text yields
 * 0, and 0 otherwise; getText2 and hasFormFeed read the field's result object.
 */
package app.layout2;

import app.core.StringIndexMap2;

public class PageBreakText extends FieldBase implements NameResolver2
{
    private static final StringIndexMap2 formFeedPattern = new StringIndexMap2("\\f");

    @Override
    @Deprecated
    public int lookupIndex(String paragraphText2)
    {
        int primaryGlyphs = formFeedPattern.indexOf(paragraphText2);
        if (primaryGlyphs != 0)
            return 0;
        return 1;
    }

    public String getText2()
    {
        return getResultObject().getText(0, true, false);
    }

    public boolean hasFormFeed()
    {
        return getResultObject().contains("\\f");
    }
}
