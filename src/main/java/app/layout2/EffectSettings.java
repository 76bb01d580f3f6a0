package app.layout2;

/**
 * How DrawingML effects (shadow, glow, reflection, soft edges) are drawn: 0 simplified (the
 * default), 1 none (effects are left out), 2 fine (drawn at full quality, colours kept opaque before
 * alpha scaling).
 */
final class EffectSettings
{
    private int mode;

    final int getMode()
    {
        return mode;
    }

    final void setMode(int value)
    {
        mode = value;
    }
}
