package app.core;

/**
 * A custom line end shape. Mode 0 is a path drawn at the end ({@link PathArrow}); mode 1 draws
 * nothing.
 */
public abstract class CapShape
{
    public abstract int getMode();
}
