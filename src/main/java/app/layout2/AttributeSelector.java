package app.layout2;

import app.core.StringUtils3;

/**
 * An attribute selector that checks the existence of an attribute or compares
 * its value using an operator.
 */
abstract class AttributeSelector extends BaseNodeAdapter {

  /**
   * The specificity of an attribute selector.
   */
  private static SortKey specificity = new SortKey(0, 1, 0);

  /** The name of the attribute to be matched. */
  private String attrName;

  /**
   * The matching operator. If empty, only the existence of the attribute is
   * checked.
   */
  private String operator;

  /** The associated namespace. */
  private KeyProvider namespace;

  /**
   * The raw value, possibly empty.
   */
  private String rawValue;

  /**
   * Constructs an attribute selector for the attribute with the given
   * <tt>attrName</tt>, the given <tt>operator</tt> and <tt>rawValue</tt>.
   */
  protected AttributeSelector(KeyProvider namespace, String attrName, String operator,
          String rawValue) {
    StringUtils3.isNotEmpty(attrName);
    StringUtils3.hasNoUpperCase(attrName);
    StringUtils3.isNotEmpty(operator);
    this.namespace = namespace;
    this.attrName = attrName;
    this.operator = operator;
    this.rawValue = rawValue;
  }

  /** Returns the attribute name. */
  protected final String getAttrName() {
    return this.attrName;
  }

  /** Returns the namespace. */
  protected final KeyProvider getNamespace() {
    return namespace;
  }

  /** Returns the raw value. */
  protected final String getRawValue() {
    return this.rawValue;
  }

  @Override
  final SortKey getSortKey() {
    // One shared SortKey (0, 1, 0) is returned for every attribute selector, so it must not be
    // mutated.
    return specificity;
  }

  @Override
  protected final String getName() {
    // With an operator, the text is name, operator and raw value unquoted, as in lang=en. Without
    // one, it is the name alone.
    if (StringUtils3.isNotEmpty(operator)) {
      return attrName + operator + rawValue;
    }
    return attrName;
  }

  @Override
  final String toSelectorText() {
    // Unlike getName, this escapes the name, qualifies it through the namespace and
    // double-quotes the escaped value.
    String name = RtfEscaper.escapeName(attrName);
    String full = namespace.qualify(name);
    if (StringUtils3.isNotEmpty(operator)) {
      String value = RtfEscaper.escapeDoubleQuoted(rawValue);
      return "[" + full + operator + "\"" + value + "\"]";
    }
    return "[" + full + "]";
  }
}
