/*
 * Wraps a java.util.regex.Matcher and records whether the last search found a match, so that after
 * a failed search length, getGroup and toString return 0 or an empty string instead of throwing.
 * Each match method resets or repositions the matcher and then searches once.
 */
package app.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexMatcher {
    private app.core.RegexGroups result;
    private Matcher matcher;
    private boolean found;

    RegexMatcher(Pattern pattern) {
        this.matcher = pattern.matcher(StringUtils2.EMPTY);
    }

    RegexMatcher(Pattern pattern, String input, int offset) {
        this.matcher = pattern.matcher(input);
        // With the default region bounds, ^ matches at offset and lookbehind cannot see text
        // before it, unlike in the constructor that takes a Matcher.
        matcher.region(offset, input.length());
        found = matcher.find();
    }

    /**
     * Finds the first match at or after offset with the whole input in view, so ^ and lookbehind
     * see the text before offset.
     */
    RegexMatcher(Matcher matcher, int offset) {
        this.matcher = matcher;
        found = matcher.find(offset);
    }

    public final int start() {
        // Unlike length, this is not guarded by found: Matcher.start throws IllegalStateException
        // when the last search failed.
        return matcher.start();
    }

    public final int length() {
        return found ? matcher.end() - matcher.start() : 0;
    }

    public final String getGroup() {
        return found ? matcher.group() : "";
    }

    public final String replaceAll(String input, String replacement) {
        matchFrom(input);
        // Matcher.replaceAll resets the matcher first, so every match in the input is replaced,
        // not only those after the find above.
        return matcher.replaceAll(replacement);
    }

    public final RegexMatcher matchRegion(String input, int offset, int end) {
        matcher.reset(input);
        // The third argument acts as a length: offset 2 and end 5 search the region from 2 to 7.
        matcher.region(offset, end + offset);
        found = matcher.find();
        return this;
    }

    public final RegexMatcher matchFrom(String input) {
        matcher.reset(input);
        found = matcher.find();
        return this;
    }

    public final Matcher getMatcher() {
        return matcher;
    }

    public final app.core.RegexGroups groups() {
        // Created once and cached, so later searches return the same RegexGroups object.
        if (result == null) result = new app.core.RegexGroups(this);
        return result;
    }

    public final RegexMatcher findNext() {
        found = matcher.find();
        return this;
    }

    /** Same as {@link #groups()}. */
    public final app.core.RegexGroups getGroups() {
        return groups();
    }

    /** Same as {@link #getGroup()}: the matched text. */
    public final String getValue() {
        return getGroup();
    }

    /** Same as {@link #isFound()}. */
    public final boolean isSuccess() {
        return isFound();
    }

    public final boolean isFound() {
        return found;
    }

    public final RegexMatcher matchAt(String input, int offset) {
        matcher.reset(input);
        matcher.region(offset, input.length());
        found = matcher.find();
        return this;
    }

    @Override
    public final String toString() {
        return getGroup();
    }
}
