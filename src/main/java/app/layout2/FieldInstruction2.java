/*
 * Holds a field name and its formatter, passing level 1 to NumberedLevel.
 */
package app.layout2;

import app.core.StringUtils3;

final class FieldInstruction2 extends NumberedLevel {

    private String name;
    private MediaQuery formatter;

    FieldInstruction2(String name, MediaQuery formatter) {
        super(1);
        StringUtils3.isNotEmpty(name);
        this.name = name;
        this.formatter = formatter;
    }

    final String getName() {
        return name;
    }

    final MediaQuery getFormatter() {
        return formatter;
    }
}
