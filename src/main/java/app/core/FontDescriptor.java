/*
 * Read-only view of a font's layout source, style, primary and fallback colors and load state.
 */
package app.core;

public interface FontDescriptor {

    FontLayout getSource();

    TextStyle getStyle();

    Color2 getPrimary();

    boolean isLoaded();

    Color2 getFallback();

}
