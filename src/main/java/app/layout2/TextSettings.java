/*
 * Holds a text with its prefix, suffix, separator, fill character and two boolean flags, which are
 * read and written as a bit mask. The strings start empty, the fill character starts as '\0', and
 * both flags start set.
 */
package app.layout2;

final class TextSettings
{
    private boolean leadingFlag;
    private boolean trailingFlag;
    private String text;
    private String prefix;
    private String suffix;
    private String separator;
    private char fillChar;
    
    TextSettings(final String text) {
        this.leadingFlag = true;
        this.trailingFlag = true;
        this.prefix = "";
        this.suffix = "";
        this.separator = "";
        this.fillChar = '\0';
        this.text = text;
    }
    
    final String getText() {
        return this.text;
    }
    
    final String getSuffix() {
        return this.suffix;
    }
    
    final String getSeparator() {
        return this.separator;
    }
    
    final void setText(final String text) {
        this.text = text;
    }
    
    final void setSuffix(final String suffix) {
        this.suffix = suffix;
    }
    
    final void setSeparator(final String separator) {
        this.separator = separator;
    }
    
    final void setPrefix(final String prefix) {
        this.prefix = prefix;
    }
    
    final void setFillChar(final char fillChar) {
        this.fillChar = fillChar;
    }
    
    final char getFillChar() {
        return this.fillChar;
    }
    
    final String getPrefix() {
        return this.prefix;
    }
    
    /**
     * Bit 1 is the leading flag and bit 2 the trailing flag, so the defaults give 3.
     */
    final int getFlags() {
        int result = this.leadingFlag ? 1 : 0;
        result |= (this.trailingFlag ? 2 : 0);
        return result;
    }
    
    /**
     * Other bits are ignored; for example, setFlags(6) clears the leading flag and sets the
     * trailing one, after which getFlags returns 2.
     */
    final void setFlags(final int value) {
        this.leadingFlag = ((value & 0x1) != 0x0);
        this.trailingFlag = ((value & 0x2) != 0x0);
    }
}
