package app.core;

/**
 * Supplies FontProgram instances by name and style, or derived from another face.
 */
public interface FontSource
{
   FontProgram findFont(String fontName, int style);

   FontProgram deriveFont(FontProgram fontFace, int fontType, boolean embed);

   FontProgram loadFont(String fontName, int style);
}
