/*
 * Copies what a LevelNode2 field holds at construction time into fields that the getters return
 * unchanged: its content range, text, level, locked flag, and the arguments after the first.
 */
package app.layout2;

import app.core.StringBuilders;

final class FieldInfo
{
    private boolean locked;
    private String arguments;
    private String name;
    private int level;
    private NodeRange fieldType;

    FieldInfo(LevelNode2 field)
    {
        this.fieldType = field.getContent();
        this.name = field.getFormatText();
        this.level = field.getLevel();
        // The \n switch (no page number) makes the entry the RTF \tcn kind.
        this.locked = field.isVisible();
        java.util.ArrayList<FieldValueHolder> items = field.getResultObject().getSections();
        int argLen = items.size();
        this.arguments = null;
        // A field with only its first section leaves arguments null rather than empty.
        if (argLen > 1)
        {
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i < items.size(); ++i)
            {
                // Each further section adds a space before its formatted name, so sections X, a, b
                // give " a b" with a leading space; a null name still leaves its space.
                sb.append(' ');
                StringBuilders.appendIfNotNull(sb, items.get(i).formatName(true));
            }

            this.arguments = sb.toString();
        }

    }

    final int getLevel()
    {
        return this.level;
    }

    final boolean isLocked()
    {
        return this.locked;
    }

    final String getName()
    {
        return this.name;
    }

    final String getArguments()
    {
        return this.arguments;
    }

    final NodeRange getFieldType()
    {
        return this.fieldType;
    }
}
