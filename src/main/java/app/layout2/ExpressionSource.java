/*
 * Supplies a label, string values, a Document, and a description built with a StringMapper.
 */
package app.layout2;

import app.core.ChildList;

interface ExpressionSource
{
    String describe(StringMapper mapper, FieldArgument context);

    String getLabel();

    ChildList<String> getValues();

    Document getStyle();
}
