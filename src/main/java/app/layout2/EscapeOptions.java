/*
 * A field whose range comes from BarcodeCommand.createBarcodeResult and whose switch flags, read
 * from the result object, are copied into a TableRecord by writeOptions.
 */
package app.layout2;

import app.core.StringIndexMap2;

public class EscapeOptions extends FieldBase implements NameResolver2
{

    private static final StringIndexMap2 escapes;

    @Override
    @Deprecated
    public int lookupIndex(String flag)
    {
        int flagIndex = escapes.indexOf(flag);
        if (flagIndex == 0 || flagIndex == 1)
            return 1;
        return 2 != flagIndex ? 0 : 2;
    }

    @Override
    final NodeRange getRangeOverride()
    {
        return BarcodeCommand.createBarcodeResult(this);
    }

    public String getFormFeedText()
    {
        return getResultObject().getValue("\\f", false);
    }

    public String getFirstFlag()
    {
        return getResultObject().nameAt(0);
    }

    public boolean hasBackspace()
    {
        return getResultObject().contains("\\b");
    }

    public boolean hasUnicode()
    {
        return getResultObject().contains("\\u");
    }

    final void writeOptions(TableRecord record)
    {
        record.setFirstFlag(getFirstFlag());
        record.setBackspace(hasBackspace());
        record.setFormFeed(getFormFeedText());
        record.setUnicode(hasUnicode());
    }

    public EscapeOptions()
    {
    }

    /**
     * The order of these entries fixes the values lookupIndex returns.
     */
    static
    {
        escapes = new StringIndexMap2(new String[] {
            "\\b", "\\u", "\\f"
        });
    }
}
