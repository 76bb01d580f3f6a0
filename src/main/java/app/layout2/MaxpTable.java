package app.layout2;

/**
 * A field option of the document's field settings (FieldSettings.getTheme) that has a shared
 * default, as AuthorityCategories has for the TOA categories: getThemeOrDefault falls back to the
 * shared instance when the document sets none. Not the TrueType 'maxp' table (app.core.MaxpTable).
 */
public class MaxpTable {
  /**
   * Shared instance. The constructor is public, so separate instances can also be built.
   */
  private static MaxpTable INSTANCE = new MaxpTable();

  public MaxpTable() {
  }

  public static MaxpTable getInstance() {
    return INSTANCE;
  }
}
