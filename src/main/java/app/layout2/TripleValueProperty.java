package app.layout2;

import app.core.StringUtils3;

abstract class TripleValueProperty extends IndexedElement {

  /** The name of the first (left-most) CSS property. */
  private String firstName;
  private String secondName;
  private String thirdName;
  private SourceHandle[] cachedProperties;

  /** Constructor. */
  protected TripleValueProperty(String n1, String n2, String n3, String n4) {
    // n1 names this property itself; n2, n3 and n4 name the three component properties in order.
    super(n1, false);

    StringUtils3.isNotEmpty(n2);
    StringUtils3.isNotEmpty(n2);
    StringUtils3.isNotEmpty(n2);
    StringUtils3.hasNoUpperCase(n2);
    StringUtils3.hasNoUpperCase(n2);
    StringUtils3.hasNoUpperCase(n2);

    firstName = n2;
    secondName = n3;
    thirdName = n4;
  }

  @Override
  protected final SourceHandle[] getRules() {
    // Built once and then shared, so callers must not modify the returned array.
    if (cachedProperties != null) {
      return cachedProperties;
    }
    cachedProperties = new SourceHandle[3];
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

    // A missing declaration gives a null component, and only the first value of each declaration
    // is used.
    CssValue value1 = (d1 != null) ? d1.getValue().first() : null;
    CssValue value2 = (d2 != null) ? d2.getValue().first() : null;
    CssValue value3 = (d3 != null) ? d3.getValue().first() : null;

    return new CombinedStyle(value1, value2, value3);
  }
}
