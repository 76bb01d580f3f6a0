package app.core;

/**
 * The constructor passes the id and enum value straight to ScopedEnumKey.
 */
public final class NamedEnumValue extends ScopedEnumKey implements KeyParameters{

  /**
   * links a string id to an enum value
   *
   * @param id
   * a String
   * @param value
   * an Enum
   */
  NamedEnumValue(String id, Enum value){
    super(id, value);
  }
}
