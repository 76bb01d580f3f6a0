/*
 * Exposes a field's switches and positional arguments as typed getters, and copies them all into a
 * TableRecord. Each getter reads the parsed result object again on every call, so nothing is
 * cached here. Index lookup and the result range are handed to static BarcodeCommand helpers.
 */
package app.layout2;

public class ControlWordTable extends FieldBase implements NameResolver2
{
    @Override
    @Deprecated
    public int lookupIndex(String name) {
        return BarcodeCommand.categoryOf(name);
    }

    @Override
    final NodeRange getRangeOverride() {
        return BarcodeCommand.createBarcodeResult(this);
    }

    /**
     * Presence getters like this return whether a switch appears at all. The *Mark getters return
     * the text that follows a switch.
     */
    public boolean isDigitFlag() {
        return getResultObject().contains("\\d");
    }

    public String getBoundaryMark() {
        return getResultObject().getValue("\\b", false);
    }

    /**
     * Second positional argument of the field body; getLevelZero returns the first one.
     */
    public String getLevelOne() {
        return getResultObject().nameAt(1);
    }

    public String getLevelZero() {
        return getResultObject().nameAt(0);
    }

    public String getCodeMark() {
        return getResultObject().getValue("\\c", false);
    }

    public boolean isTabFlag() {
        return getResultObject().contains("\\t");
    }

    public String getQuoteMark() {
        return getResultObject().getValue("\\q", false);
    }

    public boolean isHexFlag() {
        return getResultObject().contains("\\x");
    }

    public String getFontMark() {
        return getResultObject().getValue("\\f", false);
    }

    public String getPageMark() {
        return getResultObject().getValue("\\p", false);
    }

    public String getSpaceMark() {
        return getResultObject().getValue("\\s", false);
    }

    public String getHyphenMark() {
        return getResultObject().getValue("\\h", false);
    }

    public String getRowMark() {
        return getResultObject().getValue("\\r", false);
    }

    /**
     * Evaluates every getter once, so the record gets the result object's values as they stand at
     * copy time. The two positional arguments go first, the three presence flags last.
     */
    final void copyTo(TableRecord record) {
        record.setPrefix(getLevelOne());
        record.setSuffix(getLevelZero());
        record.setMarker(getHyphenMark());
        record.setQuote(getFontMark());
        record.setBoundary(getBoundaryMark());
        record.setLevel2(getRowMark());
        record.setSpace(getSpaceMark());
        record.setHyphen(getPageMark());
        record.setCode(getCodeMark());
        record.setFont(getQuoteMark());
        record.setTab(isTabFlag());
        record.setDigit(isDigitFlag());
        record.setHex(isHexFlag());
    }
}
