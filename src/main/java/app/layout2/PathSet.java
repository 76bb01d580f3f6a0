/*
 * Pairs a list of PathFactory2 entries with a ComputedStyle of declarations. describe renders them
 * as "paths { style }". rebase returns a copy in which each url value that isUriLike rejects is
 * resolved against a base URL; other declarations are left as they were.
 */
package app.layout2;

import app.core.Casts;
import app.core.StringBuilders;
import app.core.StringUtils3;
import app.core.UriUtils;

final class PathSet extends NumberedLevel
{
    private PathFactory2[] entries;
    private ComputedStyle tree;
    
    /**
     * The no-argument constructor leaves entries and tree null; the other constructors fill both
     * after chaining to it.
     */
    PathSet() {
        super(0);
    }
    
    private PathSet(final PathFactory2 entry, final ComputedStyle tree) {
        this(new PathFactory2[] { entry }, tree);
    }
    
    PathSet(final PathFactory2 entry, final CssStyleSheet2 builder) {
        this(entry, builder.build());
    }
    
    PathSet(final PathFactory2[] entries, final ComputedStyle tree) {
        this();
        this.entries = entries;
        this.tree = tree;
    }
    
    PathSet(final PathFactory2[] entries, final CssStyleSheet2 builder) {
        this(entries, builder.build());
    }
    
    /**
     * Returns true as soon as any declaration holds a UrlValue whose url isUriLike rejects; rebase
     * uses it to skip needless work.
     */
    private boolean hasNonBlankPath() {
        for (final Declaration declaration : this.tree) {
            for (int i = 0; i < declaration.getValue().getCount(); ++i) {
                final UrlValue value = Casts.<UrlValue>cast(declaration.getValue().get(i), UrlValue.class);
                if (value != null && !UriUtils.isUriLike(value.getUrl())) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Entry paths are joined with ", ", with the separator added only once something has been
     * written. The resolved style is then wrapped in braces, so paths a and b give "a, b { ... }".
     */
    final String describe() {
        final StringBuilder builder = new StringBuilder();
        final PathFactory2[] entries = this.entries;
        for (int length = entries.length, i = 0; i < length; ++i) {
            final PathFactory2 factory = entries[i];
            if (builder.length() > 0) {
                StringBuilders.appendIfNotNull(builder, ", ");
            }
            StringBuilders.appendIfNotNull(builder, factory.getPath());
        }
        StringBuilders.appendIfNotNull(builder, " { ");
        StringBuilders.appendIfNotNull(builder, this.tree.resolveStyle().describe());
        StringBuilders.appendIfNotNull(builder, " }");
        return builder.toString();
    }
    
    final PathSet rebase(final String baseUrl) {
        // Returns this unchanged for an empty base, the base ".", or a style with nothing to
        // resolve, so callers may get the same instance back.
        if (!StringUtils3.isNotEmpty(baseUrl) || ".".equals(baseUrl) || !this.hasNonBlankPath()) {
            return this;
        }
        // The map starts from the current tree. Only declarations with at least one rewritten url
        // are replaced, and they keep their name and important flag.
        final PropertyMap2 map = new PropertyMap2(this.tree);
        for (final Declaration declaration : this.tree) {
            final CssValueList list = new CssValueList();
            boolean modified = false;
            for (int i = 0; i < declaration.getValue().getCount(); ++i) {
                CssValue value = declaration.getValue().get(i);
                final UrlValue urlValue = Casts.<UrlValue>cast(value, UrlValue.class);
                if (urlValue != null && !UriUtils.isUriLike(urlValue.getUrl())) {
                    final String url = UriUtils.resolve(baseUrl, urlValue.getUrl());
                    value = new UrlValue(url);
                    modified = true;
                }
                // Every value is added in place, changed or not, so value order within a
                // declaration is kept.
                list.add(value);
            }
            if (modified) {
                map.setEntry(new NamedItem(declaration.getName(), new ValueList(list), declaration.isImportant()));
            }
        }
        // The new set shares the same entries array as this one.
        return new PathSet(this.entries, map.snapshot());
    }
    
    final PathFactory2[] getEntries() {
        return this.entries;
    }
    
    final ComputedStyle getTree() {
        return this.tree;
    }
}
