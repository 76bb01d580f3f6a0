/*
 * Compares and matches text against one fixed string, with an ignoreCase setting chosen at
 * construction. compare and indexOf both call StringUtil.compare with the default codec registry
 * and pass the negated ignoreCase flag.
 */
package app.layout;

import app.text.codec.StringUtils;

class StringMatcher implements Matcher2
{
    private final String text;
    private final boolean ignoreCase;
    
    StringMatcher(final EmptyValue stringValue) {
        super();
        this.text = stringValue.getText();
        this.ignoreCase = false;
    }
    
    StringMatcher(final String text) {
        super();
        this.text = text;
        this.ignoreCase = false;
    }
    
    StringMatcher(final String text, final boolean ignoreCase) {
        super();
        this.text = text;
        this.ignoreCase = ignoreCase;
    }
    
    /**
     * A matcher built on any string, even an empty one, never counts as empty.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }
    
    @Override
    public String getName() {
        return this.text;
    }
    
    @Override
    public int compare(final EmptyValue stringValue) {
        return StringUtil.compare(this.text, stringValue.getText(), !this.ignoreCase, CodecRegistry.getDefault());
    }
    
    @Override
    public boolean matches(final EmptyValue stringValue) {
        return this.ignoreCase ? this.text.equals(stringValue.getText()) : StringUtils.equalsIgnoreCase(this.text, stringValue.getText());
    }
    
    @Override
    public boolean matches(final String s) {
        return this.ignoreCase ? this.text.equals(s) : StringUtils.equalsIgnoreCase(this.text, s);
    }
    
    /**
     * Returns the same ordering result as compare, not a position in s.
     */
    @Override
    public int indexOf(final String s) {
        return StringUtil.compare(this.text, s, !this.ignoreCase, CodecRegistry.getDefault());
    }
}
