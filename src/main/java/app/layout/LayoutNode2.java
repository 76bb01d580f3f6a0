/*
 * Plain data holder: label, weight, count, text style and an untyped children list.
 */
package app.layout;

import java.util.ArrayList;

class LayoutNode2
{
    String label = null;

    float weight = 0;

    int count = 0;

    TextRun style = null;
    ArrayList children = new ArrayList();


}
