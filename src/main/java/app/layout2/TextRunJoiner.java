/*
 * buildStrings yields one string per run in order. buildListStrings does the same for type-21
 * nodes whose parent is the first paragraph met in a range. Both pass each run together with the
 * one before it to joinText, which applies the same-class and format test using sameFormat and
 * isSpecial.
 */
package app.layout2;

import app.core.Lists;
import app.core.ObjectUtils;
import java.util.ArrayList;

/**
 * Collects the texts of adjacent runs. Where two runs meet between characters of the same
 * class and differ in formatting, a zero-width non-joiner (U+200C) is put before the second.
 */
final class TextRunJoiner
{
    private static boolean isSpecial(TextRun2 run)
    {
        // A run is special when its parent node has type 28; two adjacent runs that differ here
        // also get a joiner.
        return run.getParentNode().getNodeType() == 28;
    }

    private static String joinText(TextRun2 run, TextRun2 previous, SourceData source)
    {
        String text = run.getText();

        // An empty text on either side skips the test, so no joiner is ever added next to an empty
        // run.
        if (previous != null && !"".equals(previous.getText()) && !"".equals(text))
        {
            char lastChar = previous.getText().charAt(previous.getText().length() - 1);
            char firstChar = text.charAt(0);

            if (CodePointProperties.classOf(lastChar) == 1098015074
                    && CodePointProperties.classOf(firstChar) == 1098015074)
            {
                if (!sameFormat(previous, run, source) || differsInSpecial(run, previous))
                {
                    // Only the current run gets the prefix; the previous run's string stays as it
                    // was stored.
                    return (char) 8204 + run.getText();
                }
            }
        }

        return text;
    }

    private static boolean differsInSpecial(TextRun2 run, TextRun2 previous)
    {
        return isSpecial(run) != isSpecial(previous);
    }

    private static boolean sameFormat(TextRun2 first, TextRun2 second, SourceData source)
    {
        RunSource firstProps = LayoutConverter.styleFor(first, source);
        RunSource secondProps = LayoutConverter.styleFor(second, source);

        // Only the font hint, property 270 (compared null-safely), line spacing and the two flag
        // fields are compared; runs differing in any other property still count as the same
        // format.
        return firstProps.getFontHint() == secondProps.getFontHint()
                && ObjectUtils.equalsNullSafe(firstProps.getProperty(270), secondProps.getProperty(270))
                && firstProps.getSpacingLine() == secondProps.getSpacingLine() && firstProps.getFlagsAt120() == secondProps.getFlagsAt120()
                && firstProps.getFlagsAt70() == secondProps.getFlagsAt70();
    }

    static String[] buildStrings(NodeCollection<TextRun2> runs, SourceData source)
    {
        String[] text = new String[runs.getCount()];

        TextRun2 previous = null;

        for (int i = 0; i < runs.getCount(); i++)
        {
            TextRun2 run = runs.get(i);

            if (previous != null)
            {
                // Both runs are prepared before their texts are compared; the first run is never
                // prepared here.
                run.prepare();
                previous.prepare();
            }

            text[i] = joinText(run, previous, source);

            previous = run;
        }

        return text;
    }

    static String[] buildListStrings(NodeRange range, SourceData source)
    {
        ArrayList<String> texts = new ArrayList<String>();
        TextRun2 previous = null;
        Node2 paragraph = null;

        for (Node2 node : range)
        {
            if (paragraph == null)
            {
                // The first node fixes the paragraph: the node itself when it has type 28, else
                // its parent.
                paragraph = (node.getNodeType() == 28) ? node : node.getParentNode();
            }

            // Skipped nodes do not become previous, so joins are tested only between the kept
            // runs.
            if (node.getNodeType() != 21 || node.getParentNode() != paragraph)
            {
                continue;
            }

            TextRun2 run = (TextRun2) node;
            Lists.addAndGetIndex(texts, joinText(run, previous, source));

            previous = run;
        }

        return texts.toArray(new String[0]);
    }
}
