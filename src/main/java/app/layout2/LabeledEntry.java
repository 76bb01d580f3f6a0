/*
 * Base for named entries: subclasses supply getValueText, and writeTo sends the name with that
 * text to a BinaryXmlWriter.
 */
package app.layout2;

import app.core.StringUtils3;

abstract class LabeledEntry
{
    protected LabeledEntry(String name)
    {
        StringUtils3.isNotEmpty(name);
        this.name = name;
    }

    private String name;

    final String getName()
    {
        return name;
    }

    abstract String getValueText();

    void writeTo(BinaryXmlWriter w)
    {
        w.writeEntry(name, getValueText());
    }
}
