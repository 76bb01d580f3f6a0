/*
 * Chooses theme font and line references for a sheet by its type, and turns them into a cached
 * text run and a line width. The constructor fills the four references once; getFont builds its
 * run on the first call only, so later changes to the references do not reach a run already built.
 */
package app.layout;


class FontInfo {
  private SheetContext sheet;
  TextRun cachedRun;

  ThemeFontRef majorAlt;
  ThemeFontRef minor;
  ThemeFontRef minorAlt;

  private final static AttributeIndex attributeIndex = new AttributeIndex("major", "minor");
  ThemeFontRef major;

  FontInfo(SheetContext d) {
    sheet = d;
    // Type 5 gets the same plain references as type 2107, with no modes set.
    if (d != null && d.getType() == 5) {
      initDefaults();
    } else {
      initFromType();
    }
  }

  private void initDefaults() {
    major = new ThemeFontRef("0");
    majorAlt = new ThemeFontRef("0");
    minorAlt = new ThemeFontRef("0");
    minor = new ThemeFontRef("minor");
  }

  /**
   * A null sheet leaves all four references null.
   */
  private void initFromType() {
    if (sheet == null)
      return;
    switch (sheet.getType()) {
      case 19:
      case 20:
      case 32:
      case 85:
      case 86:
      case 87:
      case 88:
      case 185:
      case 186:
        major = new ThemeFontRef("1");
        major.props.setMode(4, 4);
        majorAlt = new ThemeFontRef("0");
        majorAlt.props.setMode(4, 4);
        minorAlt = new ThemeFontRef("0");
        minorAlt.props.setMode(4, 4);
        minor = new ThemeFontRef("minor");
        minor.props.setMode(4, 1);
        break;
      case 2107:
        major = new ThemeFontRef("0");
        majorAlt = new ThemeFontRef("0");
        minorAlt = new ThemeFontRef("0");
        minor = new ThemeFontRef("minor");
        break;
      // Other types set major to "2" with an added property entry (1, 50000), and majorAlt to "1".
      default:
        major = new ThemeFontRef("2");
        major.props.setMode(4, 4);
        major.props.ensureProperties().addEntry(1, 50000);
        majorAlt = new ThemeFontRef("1");
        majorAlt.props.setMode(4, 4);
        minorAlt = new ThemeFontRef("0");
        minorAlt.props.setMode(4, 4);
        minor = new ThemeFontRef("minor");
        minor.props.setMode(4, 1);
        break;
    }
  }

  TextRun getFont() {
    if (cachedRun != null)
      return cachedRun;

    TextRun font = cachedRun = new TextRun(sheet.getDocument(), sheet, true);
    if (minor != null) {
      Context2 ctx = sheet.getDocument().getContext();
      // idx is 1 when minor's key sits at position 0 of the major/minor index, 2 at position 1,
      // and stays 0 for any other or null key.
      int idx = 0;
      if (minor.key != null) {
        int val = attributeIndex.indexOf(minor.key);
        if (val == 0) {
          idx = 1;
        } else if (val == 1) {
          idx = 2;
        }
      }

      boolean isMajor = "major".equals(minor.key);
      String face = ctx.getTheme().resolveFace(ctx.getSettings().getLanguage(), isMajor);
      // Falls back to Calibri when the theme gives no face for the language.
      if (face == null) {
        face = "Calibri";
      }
      cachedRun.setFont(face, minor.key == null ? false
          : true,
          idx);
      cachedRun.setFont(face, minor.key == null ? false
          : true,
          idx);
      if (minor.props != null) {
        cachedRun.applyProperties(minor.props);
      }
    } else {
      font.setFont("Calibri", false, 0);
    }
    return cachedRun;
  }

  void copyFrom(FontInfo s, ReferenceMapper m) {
    major.copyFrom(s.major);
    minor.copyFrom(s.minor);

    majorAlt.copyFrom(s.majorAlt);
    minorAlt.copyFrom(s.minorAlt);

  }

  /**
   * Reads the width of the theme line style at major's index (1-based), multiplied by 12700 and
   * rounded; an index of 0 gives 0.
   */
  int getFontSize() {
    int index = ColorFormat.parseIndex(major.key);
    if (index == 0)
      return 0;
    DocumentTheme t = sheet.getDocument().getContext().getTheme();
    if (t != null) {
      if (t.lineStyles != null) {
        if (index <= t.getLineStyleList().size()) {
          CellFormat6 fmt = (CellFormat6) t.getLineStyleList().get(index - 1);
          if (fmt.isSet(0)) {
            return (int) Math.round(fmt.getWidth() * 12700);
          }
        }
      }
    }

    // Without a usable theme style, index 1 gives 9525 and higher indexes 25400, the same factor
    // applied to widths 0.75 and 2.
    if (index == 0) {
      return 0;
    } else if (index > 1) {
      return 25400;
    } else {
      return 9525;
    }
  }
}
