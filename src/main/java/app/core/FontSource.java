package app.core;

/**
 * Supplies FontFace instances by name and style, or derived from another face.
 */
public interface FontSource
{
   FontFace findFont(String fontName, int style);

   FontFace deriveFont(FontFace fontFace, int fontType, boolean embed);

   FontFace loadFont(String fontName, int style);
}
