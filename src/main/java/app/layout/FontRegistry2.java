package app.layout;

import java.util.ArrayList;

class FontRegistry2 {

  /**
   * One list is shared by all instances. Changes made through getDefaultFonts affect every
   * registry built afterwards.
   */
  private static ArrayList DEFAULT_FONTS = createDefaultFonts();

  // Font name to font entry; entries start out as null.
  private java.util.HashMap fontMap;

  /**
   * Stays 0 until setScale is called.
   */
  private float fontSize;

  public FontRegistry2() {
    fontMap = new java.util.HashMap<>();

    // Each default name is present as a key with a null value, so containsKey is true while get
    // returns null.
    for (String key : (ArrayList<String>) getDefaultFonts()) {
      // Initialize with null, so it's non-loaded by default.
      getFontMap().put(key, null);
    }
  }


// -----------------------------------------------------------------------------
// Construction & Initialization
// -----------------------------------------------------------------------------

  private static ArrayList createDefaultFonts() {
    ArrayList fonts = new ArrayList();
    ListUtil.add(fonts, "Arial");
    ListUtil.add(fonts, "Times");
    ListUtil.add(fonts, "Courier");
    return fonts;
  }


// -------------------------------------------------------------------------
// Getters & Setters.
// -------------------------------------------------------------------------

  public static ArrayList getDefaultFonts() {
    return DEFAULT_FONTS;
  }

  /**
   * Sets a scale factor on fonts.
   */
  public void setScale(float scale0) {
    fontSize = scale0;
  }

  public java.util.HashMap getFontMap() {
    return fontMap;
  }

  public float getScale() {
    return fontSize;
  }

  /**
   * A font of the named family at size points with the style bits (1 bold, 2 italic), the size
   * multiplied by the scale when setScale gave one.
   */
  public app.font.cff.TextFont getFont(String name, float size, int style) {
    float scaled = getScale() > 0 ? size * getScale() : size;
    return new app.font.cff.TextFont(name, scaled, style);
  }
}
