package app.layout;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * One match of a Regex (or one captured group of it): whether it succeeded, where it starts in the
 * input and its text; getGroups lists the groups, group 0 being the whole match. An unsuccessful
 * match has index -1 and empty text.
 */
final class RegexMatch {
    private final boolean success;
    private final int index;
    private final String value;
    private final List<RegexMatch> groups;

    private RegexMatch(boolean success, int index, String value, List<RegexMatch> groups) {
        this.success = success;
        this.index = index;
        this.value = value;
        this.groups = groups;
    }

    /** The match the matcher stands on, with its groups. */
    static RegexMatch of(Matcher matcher) {
        List<RegexMatch> groups = new ArrayList<RegexMatch>();
        for (int g = 0; g <= matcher.groupCount(); g++) {
            String text = matcher.group(g);
            groups.add(text == null ? failed() : new RegexMatch(true, matcher.start(g), text, null));
        }
        return new RegexMatch(true, matcher.start(), matcher.group(), groups);
    }

    /** A match that did not succeed. */
    static RegexMatch failed() {
        return new RegexMatch(false, -1, "", null);
    }

    boolean isSuccess() {
        return this.success;
    }

    int getIndex() {
        return this.index;
    }

    String getValue() {
        return this.value;
    }

    String getText() {
        return this.value;
    }

    /** The groups, group 0 the whole match; a group's own list is empty. */
    List<RegexMatch> getGroups() {
        return this.groups == null ? new ArrayList<RegexMatch>() : this.groups;
    }
}
