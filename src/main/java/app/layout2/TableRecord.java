package app.layout2;

/**
 * The options of one bar code field (the switches of a DISPLAYBARCODE or MERGEBARCODE field),
 * handed to the BitmapSource that draws the bar code.
 */
public class TableRecord {

    private String prefix;
    private String suffix;
    private String marker;
    private String quote;
    private String boundary;
    private String level2;
    private String space;
    private String hyphen;
    private String code;
    private String font;
    private boolean tab;
    private boolean digit;
    private boolean hex;
    private String firstFlag;
    private boolean backspace;
    private String formFeed;
    private boolean unicode;

    /** The second positional argument of the field. */
    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String value) {
        prefix = value;
    }

    /** The first positional argument of the field. */
    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String value) {
        suffix = value;
    }

    /** Switch \h. */
    public String getMarker() {
        return marker;
    }

    public void setMarker(String value) {
        marker = value;
    }

    /** Switch \f. */
    public String getQuote() {
        return quote;
    }

    public void setQuote(String value) {
        quote = value;
    }

    /** Switch \b. */
    public String getBoundary() {
        return boundary;
    }

    public void setBoundary(String value) {
        boundary = value;
    }

    /** Switch \r. */
    public String getLevel2() {
        return level2;
    }

    public void setLevel2(String value) {
        level2 = value;
    }

    /** Switch \s. */
    public String getSpace() {
        return space;
    }

    public void setSpace(String value) {
        space = value;
    }

    /** Switch \p. */
    public String getHyphen() {
        return hyphen;
    }

    public void setHyphen(String value) {
        hyphen = value;
    }

    /** Switch \c. */
    public String getCode() {
        return code;
    }

    public void setCode(String value) {
        code = value;
    }

    /** Switch \q. */
    public String getFont() {
        return font;
    }

    public void setFont(String value) {
        font = value;
    }

    /** Switch \t present. */
    public boolean isTab() {
        return tab;
    }

    public void setTab(boolean value) {
        tab = value;
    }

    /** Switch \d present. */
    public boolean isDigit() {
        return digit;
    }

    public void setDigit(boolean value) {
        digit = value;
    }

    /** Switch \x present. */
    public boolean isHex() {
        return hex;
    }

    public void setHex(boolean value) {
        hex = value;
    }

    /** The first argument of a field that writes escape options. */
    public String getFirstFlag() {
        return firstFlag;
    }

    public void setFirstFlag(String value) {
        firstFlag = value;
    }

    /** Switch \b present (escape options). */
    public boolean isBackspace() {
        return backspace;
    }

    public void setBackspace(boolean value) {
        backspace = value;
    }

    /** Switch \f (escape options). */
    public String getFormFeed() {
        return formFeed;
    }

    public void setFormFeed(String value) {
        formFeed = value;
    }

    /** The u switch present (escape options). */
    public boolean isUnicode() {
        return unicode;
    }

    public void setUnicode(boolean value) {
        unicode = value;
    }
}
