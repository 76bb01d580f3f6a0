/*
 * Counts list blocks in line-oriented text. matches bumps the inherited counter and returns true
 * when a line starts a new list, or when it changes quote depth or bullet character within the
 * current one. inList, listLevel and bulletChar carry over between calls, so lines must be fed in
 * document order.
 */
package app.layout2;

import app.core.Pattern2;
import app.core.RegexMatcher;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class ListItemMatcher extends IndexedCounter
{
    private boolean inList;
    private char bulletChar;
    private int listLevel;
    private Pattern2 pattern;
    
    ListItemMatcher() {
        // Matches an optional indent and '>' quote prefix, followed by a numbered marker such as
        // "12." or a bullet *, + or -.
        this.pattern = new Pattern2("(^(\\s{0,3}([>]+\\s{0,4})?)?) ((\\d+\\.|[*+-])$ | (\\d+\\.|[*+-])\\s+)", 4);
    }
    
    /**
     * Returns the first *, - or + in the matched text, or '1' when there is none, so every
     * numbered item shares one bullet kind. For example, "> 3. " gives '1' and "  - " gives '-'.
     */
    private static char bulletCharFor(final String s) {
        StringUtils3.isNotEmpty(s);
        final int indexOfAny = StringUtils2.indexOfAny(s, new char[] { '*', '-', '+' });
        return (indexOfAny == -1) ? '1' : s.charAt(indexOfAny);
    }
    
    @Override
    protected final int getTypeId() {
        return 5;
    }
    
    @Override
    protected final boolean matches(final LineReader lineReader) {
        // A missing previous line, or one containing a break, ends the current list, so the next
        // matching line counts as a new list.
        if (lineReader.getPreviousTokens() == null || LineReader.containsBreak(lineReader.getPreviousTokens())) {
            this.inList = false;
        }
        final RegexMatcher matcher = this.pattern.matcher(lineReader.getText());
        if (matcher.isFound()) {
            // The previous level and bullet are saved before being overwritten, so the new item
            // can be compared with the last one.
            final int listLevel = this.listLevel;
            this.listLevel = BlockQuoteRule.countQuoteMarkers(matcher.getGroup());
            final char bulletChar = this.bulletChar;
            this.bulletChar = bulletCharFor(matcher.getGroup());
            if (!this.inList) {
                this.setCount(this.getCount() + 1);
                this.inList = true;
                return true;
            }
            if (listLevel != this.listLevel) {
                this.setCount(this.getCount() + 1);
                return true;
            }
            if (bulletChar != this.bulletChar) {
                this.setCount(this.getCount() + 1);
                return true;
            }
        }
        return false;
    }
    
    @Override
    protected final int getMultiplier() {
        return 2;
    }
}
