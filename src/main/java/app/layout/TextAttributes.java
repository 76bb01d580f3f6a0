/*
 * Plain holder of a text block's font, fill and border names and styles, margins, paddings,
 * spacing and a hidden flag, with an untyped list of child entries.
 */
package app.layout;

import java.util.ArrayList;

class TextAttributes {
    String fontName;
    String fillName;
    String borderName;
    CellStyle2 fillStyle;
    CellStyle2 borderStyle;
    CellStyle2 strokeStyle;
    CellStyle2 shadow;
    float leftMargin;
    float topMargin;
    float rightMargin;
    float bottomMargin;
    float spacing;
    float lineWidth;
    boolean hidden;
    float paddingTop;
    float paddingBottom;
    float paddingLeft;
    float paddingRight;
    float indent;
    float tabWidth;
    ArrayList children = new ArrayList();
}
