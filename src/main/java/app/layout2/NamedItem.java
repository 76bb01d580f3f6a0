/*
 * Declaration with a name fixed at construction; every constructor ends in the one taking a
 * ValueList and an important flag.
 */
package app.layout2;

import app.core.StringUtils2;
import app.core.StringUtils3;

class NamedItem extends Declaration {
    private String name;

    /**
     * Wraps the single value in a ValueList and marks it not important.
     */
    private NamedItem(String name, CssValue value) {
        this(name, new ValueList(value), false);
    }

    NamedItem(String name, CssValue value, byte flags) {
        this(name, value);
    }

    NamedItem(String name, ValueList part) {
        this(name, part, false);
    }

    NamedItem(String name, ValueList part, boolean important) {
        super(part, important);
        StringUtils3.isNotEmpty(name);
        StringUtils2.equalsNullSafe(name, StringUtils2.toUpperAscii(name));
        this.name = name;
    }

    @Override
    final String getName() {
        return name;
    }
}
