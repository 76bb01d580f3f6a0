/*
 * Holds a document theme: color scheme, major and minor font sets, a style set, theme font
 * languages, the raw theme part and extra parts. It answers font-name and style lookups through
 * deprecated interface methods. getBuiltIn loads one shared theme from an embedded resource
 * document on first call, under double-checked locking. copy gives the clone its own copy of each
 * sub-object and points the copied color scheme at the clone; toThemeOverride builds on copy.
 * Color map, color scheme and style set are created on first get, so those getters never return
 * null.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.ByteSink2;
import app.core.ChildList;
import app.core.FontLoader;
import app.core.MapUtil;
import app.core.ObjectUtils;
import app.core.OpcPart;
import app.core.Preconditions;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TokenReader;
import app.core.XmlWriter2;
import java.util.HashMap;
import java.util.Map;

public class Theme implements ColumnSource, ItemHolder, Cloneable {
   /**
    * Guards the one-time creation of sharedTheme.
    */
   private static Object lock = new Object();
   private String themeLabel;
   private String namespaceUri;
   private ThemeFonts colorMap;
   private PageStyleSet fontScheme;
   private PropertyStore majorFont;
   private PropertyStore minorFont;
   private String themeName;
   private ColorScheme colorScheme;
   private FontRefs extensions;
   private ChildList<DocumentPart> customData;
   private Document themeDocument;
   private OpcPart partStore;
   /**
    * Extra parts keyed by string; copy gives the clone its own map of copied parts.
    */
   private HashMap<String, OpcPart> extraParts = new HashMap();
   /**
    * volatile, so a thread passing the unlocked check in getBuiltIn sees a fully built theme.
    */
   private static volatile Theme sharedTheme;

   static Theme getBuiltIn() {
      // The unlocked check skips the lock once the theme is loaded. The second check, inside the
      // lock, stops a thread that waited from loading a second theme.
      if (sharedTheme == null) {
         synchronized(lock) {
            if (sharedTheme == null) {
               sharedTheme = loadBuiltIn();
            }
         }
      }

      return sharedTheme;
   }

   /**
    * Rewrites the font references under keys 230, 235, 240 and 270 in effective as plain font
    * names resolved against source, and removes key 500 when present. New values go into a
    * separate set that is copied in after the loop, so effective is not changed while it is being
    * indexed.
    */
   static void filterThemeProperties(Theme source, RunSource effective) {
      PropertySet4 filtered = new RunSource();
      boolean hasTheme = false;

      for(int i = 0; i < effective.getCount(); ++i) {
         int key = effective.keyAt(i);
         Object value = effective.getValue(i);
         switch (key) {
            case 230:
            case 235:
            case 240:
            case 270:
               filtered.setValue2(key, FontRef.ofFontName(FontRef.resolveFont((FontRef) value, source)));
               break;
            case 500:
               hasTheme = true;
         }
      }

      filtered.copyAllInto(effective);
      if (hasTheme) {
         effective.delete(500);
      }

   }

   private static boolean isTraditionalLocale(int locale) {
      return locale == 3076 || locale == 1028 || locale == 5124;
   }

   /**
    * Maps the low byte of a locale id to a four-letter script code, or to null when the byte has
    * no entry. Example: 1028 is 0x0404, with low byte 4, and is in the traditional list, so it
    * gives Hant. 2052 is 0x0804, also low byte 4, so it gives Hans.
    */
   private static String scriptName(int localeId) {
      switch (localeId & 255) {
         case 1:
            return "Arab";
         case 2:
         case 3:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         case 10:
         case 11:
         case 12:
         case 14:
         case 15:
         case 16:
         case 19:
         case 20:
         case 21:
         case 22:
         case 23:
         case 24:
         case 25:
         case 26:
         case 27:
         case 28:
         case 29:
         case 31:
         case 32:
         case 33:
         case 34:
         case 35:
         case 36:
         case 37:
         case 38:
         case 39:
         case 40:
         case 41:
         case 43:
         case 44:
         case 45:
         case 46:
         case 47:
         case 48:
         case 49:
         case 50:
         case 51:
         case 52:
         case 53:
         case 54:
         case 55:
         case 56:
         case 58:
         case 59:
         case 60:
         case 61:
         case 62:
         case 63:
         case 64:
         case 65:
         case 66:
         case 67:
         case 68:
         case 77:
         case 78:
         case 79:
         case 82:
         case 85:
         case 86:
         case 87:
         case 88:
         case 94:
         case 95:
         case 96:
         case 97:
         case 98:
         case 99:
         case 100:
         case 102:
         case 103:
         case 104:
         case 105:
         case 106:
         case 107:
         case 108:
         case 109:
         case 110:
         case 111:
         case 112:
         case 113:
         case 114:
         default:
            return null;
         case 4:
            return isTraditionalLocale(localeId) ? "Hant" : "Hans";
         case 13:
            return "Hebr";
         case 17:
            return "Jpan";
         case 18:
            return "Hang";
         case 30:
            return "Thai";
         case 42:
            return "Viet";
         case 57:
            return "Deva";
         case 69:
            return "Beng";
         case 70:
            return "Guru";
         case 71:
            return "Gujr";
         case 72:
            return "Orya";
         case 73:
            return "Taml";
         case 74:
            return "Telu";
         case 75:
            return "Knda";
         case 76:
            return "Mlym";
         case 80:
            return "Mong";
         case 81:
            return "Tibt";
         case 83:
            return "Khmr";
         case 84:
            return "Laoo";
         case 89:
            return "Deva";
         case 90:
            return "Syrc";
         case 91:
            return "Sing";
         case 92:
            return "Cher";
         case 93:
            return "Cans";
         case 101:
            return "Thaa";
         case 115:
            return "Ethi";
         case 120:
            return "Yiii";
      }
   }

   static boolean isEquivalent(Theme x, Theme y) {
      if (ObjectUtils.isSameObject(x, y)) {
         return true;
      } else {
         // The same reference counts as equal and exactly one null does not; otherwise themes
         // compare only by their color schemes' identity.
         return Preconditions.exactlyOneNull(x, y) ? false : x.getColorScheme().getIdentity() == y.getColorScheme().getIdentity();
      }
   }

   static boolean isEquivalentStyle(Theme x, Theme y) {
      if (ObjectUtils.isSameObject(x, y)) {
         return true;
      } else if (ObjectUtils.isSameObject(null, x)) {
         return false;
      } else if (ObjectUtils.isSameObject(null, y)) {
         return false;
      } else {
         // Compares, null-safely, the font name each theme returns for every code in
         // RunSource.codes; the first difference makes them unequal.
         for (int code : RunSource.codes) {
            if (!StringUtils2.equalsNullSafe(x.getName(code), y.getName(code))) {
               return false;
            }
         }

         return true;
      }
   }

   private static Theme loadBuiltIn() {
      // Reads the embedded resource as a document and takes its theme, closing the stream whether
      // or not loading succeeds. Any failure becomes an IllegalStateException.
      try {
         ByteSink2 stream = FontLoader.loadStreamFor("Aspose.Words.Resources.AllStyles2007.docx", Document.class);

         try {
            return new Document(stream, null, false).getLayoutEngine();
         } finally {
            if (stream != null) {
               stream.close();
            }

         }
      } catch (Exception e) {
         throw new IllegalStateException("Cannot load built in theme from an embedded resource.", e);
      }
   }

   private void releaseDocument() {
      // Hands the owning document to ColorSchemeResolver; setThemeDocument calls this only while
      // the color scheme is dirty.
      if (this.themeDocument != null) {
         ColorSchemeResolver.resolveDocument(this.themeDocument);
      }

   }

   final String getThemeName() {
      return this.themeName;
   }

   @Override
   @Deprecated
   public void setItems(ChildList<DocumentPart> value) {
      this.customData = value;
   }

   final String getNamespaceUri() {
      return this.namespaceUri;
   }

   final OpcPart getPartStore() {
      return this.partStore;
   }

   @Override
   @Deprecated
   public ChildList<DocumentPart> getItems() {
      return this.customData;
   }

   final Theme toThemeOverride() {
      // Returns a copy whose part content is replaced by an a:themeOverride element, in this
      // theme's namespace, that holds each child of this theme's themeElements. Any failure is
      // rethrown wrapped in a RuntimeException.
      try {
         Theme res = this.copy();
         // Rewinds the source stream so repeated calls read the theme from its start.
         this.partStore.getRelationships().setPosition(0L);
         TokenReader r = new TokenReader(this.partStore.getRelationships());
         Buffer2 ms = new Buffer2();
         XmlWriter2 w = new XmlWriter2(ms, false);
         w.writeStartElement("a:themeOverride");
         w.setAttribute("xmlns:a", res.namespaceUri);
         r.readStartElement("theme");
         r.readStartElement("themeElements");

         // Each readOuterXml consumes one child, moving on until the themeElements end tag.
         while(!r.isEndElement("themeElements")) {
            w.writeXml(r.readOuterXml());
         }

         w.finishDocument();
         // The new content is rewound before it is stored, so readers start at its beginning.
         ms.setPosition(0L);
         res.partStore.setRelationships(ms);
         return res;
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   final Theme copy() {
      // Shallow clone first; then each non-null sub-object gets its own copy, so later edits to
      // the clone leave this theme alone. Custom data goes through ListHolder.copyItems.
      Theme cloned = (Theme)this.cloneObject();
      cloned.initPart(this.partStore.copy(), this.namespaceUri);
      ColorScheme color = this.colorScheme;
      if (color != null) {
         (cloned.colorScheme = color.copy()).setTheme(cloned);
      }

      ThemeFonts sizes = this.colorMap;
      if (sizes != null) {
         cloned.colorMap = sizes.copy();
      }

      PropertyStore major = this.majorFont;
      if (major != null) {
         cloned.majorFont = major.copy();
      }

      PropertyStore minor = this.minorFont;
      if (minor != null) {
         cloned.minorFont = minor.copy();
      }

      if (this.extraParts != null) {
         // A new map is needed because the shallow clone still shares this theme's map.
         cloned.extraParts = new HashMap<>();
         for (Map.Entry<String, OpcPart> entry : this.extraParts.entrySet()) {
            MapUtil.add(cloned.extraParts, entry.getKey(), entry.getValue().copy());
         }
      }

      PageStyleSet format = this.fontScheme;
      if (format != null) {
         cloned.fontScheme = format.copy();
      }

      cloned.customData = ListHolder.copyItems(this.customData);
      return cloned;
   }

   final void setExtensions(FontRefs value) {
      this.extensions = value;
   }

   final void setFontScheme(PageStyleSet value) {
      this.fontScheme = value;
   }

   final HashMap<String, OpcPart> getExtraParts() {
      return this.extraParts;
   }

   @Override
   @Deprecated
   public String getName(int fontId) {
      // the high word selects the major or the minor font set
      PropertyStore fonts;
      // Example: fontId 65538 (0x10002) masks to 0x10000, so it uses the major set with slot 2,
      // taking its locale from sizeY and its fallback font from secondaryText.
      if ((0xff0000 & fontId) == 65536) {
         fonts = this.majorFont;
      } else {
         fonts = this.minorFont;
      }

      if (fonts == null) {
         return null;
      }

      int locale;
      Profile font;
      // Slots 1 and 4 share the Latin font. Any other slot gives locale 1024, whose low byte 0
      // maps to no script, so the result is null. The locales are the theme font languages
      // (w:themeFontLang) held in the color map.
      switch (fontId & 0xffff) {
         case 1:
         case 4:
            locale = this.getColorMap().sizeX;
            font = fonts.tertiaryText;
            break;
         case 2:
            locale = this.getColorMap().sizeY;
            font = fonts.secondaryText;
            break;
         case 3:
            locale = this.getColorMap().sizeZ;
            font = fonts.primaryText;
            break;
         default:
            locale = 1024;
            font = null;
      }

      // A non-empty supplemental font for the locale's script wins over the slot's own font.
      String script = scriptName(locale);
      if (StringUtils3.isNotEmpty(script)) {
         NamePair2 supplemental = fonts.getEntries().get(script);
         if (supplemental != null && StringUtils3.isNotEmpty(supplemental.getSecond())) {
            return supplemental.getSecond();
         }
      }

      if (font != null) {
         return font.getName();
      }

      return null;
   }

   @Override
   @Deprecated
   public ChartProperties getRowStyle(int index) {
      // These lookups go through getFontScheme or getColorScheme, which create the set on first
      // call, so they never meet a null scheme.
      return this.getFontScheme().getMarker(index);
   }

   @Override
   @Deprecated
   public ResourceSnapshot getCellStyle(int index) {
      return this.getFontScheme().getTextStyle(index);
   }

   @Override
   @Deprecated
   public LayoutBox3 getHeader(int index) {
      return this.getFontScheme().getLineStyle(index);
   }

   @Override
   @Deprecated
   public Color3 getFormat(int index) {
      return this.getColorScheme().getColor(index);
   }

   @Override
   @Deprecated
   public LayoutBox3 getFooter(int index) {
      return this.getFontScheme().getFillStyle(index);
   }

   public PropertyStore getMajorFont() {
      return this.majorFont;
   }

   public PropertyStore getMinorFont() {
      return this.minorFont;
   }

   final String getThemeLabel() {
      return this.themeLabel;
   }

   protected Object cloneObject() {
      // Theme implements Cloneable, so clone does not throw here; the catch only satisfies the
      // checked exception.
      try {
         return this.clone();
      } catch (CloneNotSupportedException e) {
         throw new IllegalStateException(e);
      }
   }

   final void setThemeLabel(String value) {
      this.themeLabel = value;
   }

   final void setThemeDocument(Document document) {
      // The field is set before the dirty check because releaseDocument reads it.
      this.themeDocument = document;
      ColorScheme color = this.colorScheme;
      if (color != null && color.isDirty()) {
         this.releaseDocument();
      }
   }

   final void setThemeName(String value) {
      this.themeName = value;
   }

   final void setMinorFont(PropertyStore value) {
      this.minorFont = value;
   }

   final void initPart(OpcPart value, String ns) {
      this.partStore = value;
      this.namespaceUri = ns;
   }

   final void setMajorFont(PropertyStore value) {
      this.majorFont = value;
   }

   final boolean isModified() {
      // Reads the fields directly rather than through the lazy getters, so majorFont, minorFont
      // and colorScheme must all be set before this is called.
      return this.majorFont.isDirty() || this.minorFont.isDirty() || this.colorScheme.isDirty();
   }

   final FontRefs getExtensions() {
      return this.extensions;
   }

   /**
    * The theme font languages, shared with the document settings that hold them.
    */
   final void setColorMap(ThemeFonts value) {
      this.colorMap = value;
   }

   final ThemeFonts getColorMap() {
      // getName relies on this never returning null.
      if (this.colorMap == null) {
         this.colorMap = new ThemeFonts();
      }

      return this.colorMap;
   }

   final ColorScheme getColorScheme() {
      if (this.colorScheme == null) {
         this.colorScheme = new ColorScheme(this);
      }

      return this.colorScheme;
   }

   final PageStyleSet getFontScheme() {
      if (this.fontScheme == null) {
         this.fontScheme = new PageStyleSet();
      }

      return this.fontScheme;
   }
}
