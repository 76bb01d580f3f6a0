package app.layout2;

import app.core.StringIndexMap2;

public class TextCodeChecker extends FieldBase implements NameResolver2 {
  private static final StringIndexMap2 CODE_MAP = new StringIndexMap2("\\d", "\\l", "\\r", "\\u", "\\x", "\\y");

  @Override
  @Deprecated
  public int lookupIndex(String text) {
    int idx = CODE_MAP.indexOf(text);

    // Each of the six codes in CODE_MAP yields 2. Any other index, including one for unknown text,
    // yields 0.
    switch (idx) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
        return 2;
      default:
        return 0;
    }
  }

}
