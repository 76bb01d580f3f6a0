/*
 * Maps one property onto three named component properties. getRules exposes the three names as
 * SourceHandles, and createWrapper packs their first computed values into a CombinedStyle.
 */
package app.layout2;

import app.core.StringUtils3;

abstract class TripleValueProperty extends IndexedElement {

  /** The name of the first (left-most) CSS property. */
  private String firstName;
  private String secondName;
  private String thirdName;
  /**
   * Built on the first getRules call and returned unchanged on every later call.
   */
  private SourceHandle[] cachedProperties;

  /** Constructor. */
  protected TripleValueProperty(String propertyName, String first, String second, String third) {
    // propertyName names this property itself; first, second and third name its three components.
    super(propertyName, false);

    StringUtils3.isNotEmpty(first);
    StringUtils3.isNotEmpty(first);
    StringUtils3.isNotEmpty(first);
    StringUtils3.hasNoUpperCase(first);
    StringUtils3.hasNoUpperCase(first);
    StringUtils3.hasNoUpperCase(first);

    firstName = first;
    secondName = second;
    thirdName = third;
  }

  @Override
  protected final SourceHandle[] getRules() {
    if (cachedProperties != null) {
      return cachedProperties;
    }
    cachedProperties = new SourceHandle[3];
    // The handles follow the constructor order first, second, third, and each is created with
    // false.
    cachedProperties[0] = new SourceHandle(firstName, false);
    cachedProperties[1] = new SourceHandle(secondName, false);
    cachedProperties[2] = new SourceHandle(thirdName, false);
    return cachedProperties;
  }

  @Override
  protected final ValueList createWrapper(ComputedStyle style) {

    Declaration d1 = style.getProperty(firstName);
    Declaration d2 = style.getProperty(secondName);
    Declaration d3 = style.getProperty(thirdName);

    // A component without a declaration becomes null instead of failing; for a declared list only
    // the first value is used.
    CssValue value1 = (d1 != null) ? d1.getValue().first() : null;
    CssValue value2 = (d2 != null) ? d2.getValue().first() : null;
    CssValue value3 = (d3 != null) ? d3.getValue().first() : null;

    return new CombinedStyle(value1, value2, value3);
  }
}
