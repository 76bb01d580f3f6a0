/*
 * Merges consecutive text runs into one open render context at a time: process is called for each
 * run in order, and flush closes whatever context is still open at the end. The open context and
 * the last run seen are shared between the two calls, so flush must come after the final process
 * call and closes using that run's flags.
 */
package app.layout2;

import app.core.Color2;

final class BorderRunMerger
{
    private TextRunBase current;
    private RenderContext5 openRun = null;
    private Painter resolver;

    BorderRunMerger(Painter resolver)
    {
        this.resolver = resolver;
    }

    /**
     * Uses the highlight color, falling back to the resolver's color for the underline color only
     * when the highlight is transparent.
     */
    private Color2 resolveProperties(CharacterProperties properties)
    {
        Color2 color = properties.getHighlightColor();
        if (color.isTransparent())
            color = resolver.toColor(properties.getUnderlineColor());

        return color;
    }

    static boolean isEndMarker(int markerCode)
    {
        return markerCode == 11 || markerCode == 27 || markerCode == 43;
    }

    static boolean isStartMarker(int startCode)
    {
        // Code 43 is also accepted by isEndMarker.
        return startCode == 3 || startCode == 43;
    }

    final void process(TextRunBase textRunBase)
    {
        current = textRunBase;

        if (openRun == null)
        {
            if (textRunBase.getExtent() > 0 && (textRunBase.needsSpacing() || textRunBase.getFontInfo().isOutlineFlag()))
                openRun = new RenderContext5(textRunBase, resolveProperties(textRunBase.getFontInfo()));
        }
        else
        {
            Color2 resolved = resolveProperties(textRunBase.getFontInfo());
            boolean different = !openRun.matches(textRunBase);

            // A differing run that still needs spacing or has the outline flag keeps the current
            // context open, growing it only when canExtend allows. Otherwise the context closes,
            // and a new one opens only for a run that needs spacing.
            if (different && (textRunBase.getFontInfo().isOutlineFlag() || textRunBase.needsSpacing()))
            {
                if (openRun.canExtend(textRunBase, resolved))
                {
                    openRun.updateRun(textRunBase, false);
                    openRun.extendRun(textRunBase, resolved);
                }
            }
            else
            {
                openRun.closeRun(textRunBase, false, resolver);
                openRun = textRunBase.needsSpacing() ? new RenderContext5(textRunBase, resolved) : null;
            }
        }

        if (openRun != null)
            openRun.addRun(textRunBase);

        // A split run that needs spacing ends its context right after being added.
        if (openRun != null && textRunBase.needsSpacing() && textRunBase.isSplit())
        {
            openRun.closeRun(textRunBase, true, resolver);
            openRun = null;
        }
    }

    final boolean hasOpenRun()
    {
        return openRun != null;
    }

    final void flush()
    {
        if (!hasOpenRun())
            return;

        openRun.closeRun(current, current.needsSpacing()
            || current.getFontInfo().isOutlineFlag(), resolver);

        openRun = null;
    }
}
