package app.layout;

import java.util.ArrayList;

/**
 * A plain data holder. items is a raw list, so readers must cast its elements.
 */
class LayoutNode2
{
    String text = null;

    float value = 0;

    int count = 0;

    TextRun run = null;
    ArrayList items = new ArrayList();


}
