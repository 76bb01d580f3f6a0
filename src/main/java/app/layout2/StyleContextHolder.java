/*
 * Owns one StyleRegistry2, created with the holder and returned unchanged by getContext.
 */
package app.layout2;

final class StyleContextHolder
{
    private StyleRegistry2 context;

    StyleContextHolder()
    {
        this.context = new StyleRegistry2();
    }

    final StyleRegistry2 getContext()
    {
        return this.context;
    }
}
