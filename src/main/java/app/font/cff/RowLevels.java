package app.font.cff;

import app.core.Color2;
import app.layout.ImageResource;

/**
 * A hatch brush: which of the 8 by 8 hatch patterns (PatternData) to fill with, the colour of its
 * set bits (foreground) and of its clear bits (background).
 */
public class RowLevels extends ImageResource {

    private final int patternIndex;

    private final Color2 foreground;

    private final Color2 background;

    public RowLevels(int patternIndex, Color2 foreground, Color2 background) {
        this.patternIndex = patternIndex;
        this.foreground = foreground;
        this.background = background;
    }

    public int getPatternIndex() {
        return patternIndex;
    }

    public Color2 getForeground() {
        return foreground;
    }

    public Color2 getBackground() {
        return background;
    }
}
