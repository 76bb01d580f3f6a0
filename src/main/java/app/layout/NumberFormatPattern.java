/*
 * Holds a number format's pattern, code, locale tag and default flag on top of NumberFormat3,
 * reports kind 4, and derives a precision from the formatted string.
 */
package app.layout;

class NumberFormatPattern extends NumberFormat3 {
  private String pattern;
  private String code;
  private boolean defaultFormat = false;
  private String localeTag;

  @Override
  public int getKind() {
    return 4;
  }

  @Override
  public int getPrecision() {
    int i;

    // Precision is 0 only when pattern, code and the default flag are all unset and the formatted
    // string is null, empty or made only of '#', '.' and '0'. For example, "#0.00" gives 0, "0%"
    // gives -1, and any set field gives -1.
    if (!defaultFormat && pattern == null && code == null) {
      String s = getFormatted();
      if (s == null)
        return 0;
      for (i = s.length() - 1; i > -1; i--) {
        char c = s.charAt(i);
        if (c != '#' && c != '.' && c != '0') {
          return -1;
        }
      }
      return 0;
    }
    return -1;
  }

  @Override
  void reset() {
    // Clears the base state first, then returns all four fields to their starting values.
    super.reset();
    code = null;
    pattern = null;
    localeTag = null;
    defaultFormat = false;
  }

  public boolean isDefaultFormat() {
    return defaultFormat;
  }

  void setDefaultFormat(boolean value) {
    defaultFormat = value;
  }

  public String getLocaleTag() {
    return localeTag;
  }

  void setCode(String string) {
    code = string;
  }

  void setPattern(String string) {
    pattern = string;
  }

  void setLocaleTag(String value) {
    localeTag = value;
  }

  public String getCode() {
    return code;
  }

  public String getPattern() {
    return pattern;
  }

}
