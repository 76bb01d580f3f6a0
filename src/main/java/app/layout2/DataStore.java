/*
 * Contract for an object with a replaceable name and byte payload, plus a flag telling whether it
 * is loaded.
 */
package app.layout2;

// Named binary data store
interface DataStore
{
  public abstract String getName();

  public abstract byte[] getData();

  public abstract void setData(byte[] data);

  public abstract void setName(String value);

  public abstract boolean isLoaded();
}
