package app.layout2;

/**
 * The CSS :lang() pseudo-class. An element's language is the lang attribute of the nearest
 * element, from itself upwards, that has one; it matches when it equals the given language or
 * starts with it followed by "-", ignoring case ("en" matches "en" and "en-US").
 */
final class LangSelector extends SpacingBase {
    private final String language;

    LangSelector(String language) {
        this.language = language;
    }

    @Override
    protected final String getName() {
        return "lang(" + this.language + ")";
    }

    @Override
    final String toSelectorText() {
        return ":lang(" + this.language + ")";
    }

    @Override
    final boolean matches(NamedNode node, final int index) {
        for (NamedNode n = node; n != null; n = n.getParent()) {
            if (n instanceof ViewState) {
                String lang = ((ViewState) n).getAttribute("lang");
                if (lang != null) {
                    return lang.equalsIgnoreCase(this.language)
                            || lang.regionMatches(true, 0, this.language + "-", 0, this.language.length() + 1);
                }
            }
        }
        return false;
    }
}
