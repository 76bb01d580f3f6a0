/*
 * Builds one shared property set by applying copyInto from a fresh StyleDefaults onto it and then
 * overriding four numeric keys; getDefaults returns that same instance to every caller.
 */
package app.layout2;

final class DefaultTableStyle extends StyleDefaults {
  private static DefaultTableStyle INSTANCE = new DefaultTableStyle();

  @Override
  protected final PropertySet4 getDefaults() {
    return INSTANCE;
  }

  static {
    (new StyleDefaults()).copyInto(INSTANCE, true);
    INSTANCE.setValue2(31005, -2147483643);
    INSTANCE.setValue2(31000, -2147483640);
    INSTANCE.setValue2(31055, 2);
    INSTANCE.setValue2(31010, 746588187);
  }
}
