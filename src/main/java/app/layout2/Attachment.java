/*
 * Holds an attachment's raw bytes, its name and a property list. copy clones the object, which
 * shares the data array reference, and gives the clone the result of properties.copy(). isValid
 * checks whether the bytes can be read to the end as XML.
 */
package app.layout2;

public class Attachment implements Cloneable {

  /**
   * Starts as an empty array, so isValid returns true until data is set.
   */
  private byte[] data = app.core.ArrayOps.EMPTY_BYTES;

  private String name = "";

  private app.layout2.StringList properties = new app.layout2.StringList();

  public app.layout2.Attachment copy() {
    app.layout2.Attachment c = (app.layout2.Attachment) cloneRaw();
    c.properties = properties.copy();
    return c;
  }

  public byte[] getData() {
    return data;
  }

  public String getName() {
    return name;
  }

  public app.layout2.StringList getProperties() {
    return properties;
  }

  protected Object cloneRaw() {
    try {
      return clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  public void setData(byte[] newData) {
    // Null is rejected, so getData stays non-null for the length check in isValid.
    app.core.Preconditions.requireNonNull(newData, "data");
    data = newData;
  }

  public void setName(String newName) {
    app.core.Preconditions.requireNonNull(newName, "");
    name = newName;
  }

  /**
   * Returns whether {@link #getData()} can be read through to its end without an error.
   */
  final boolean isValid() {
    boolean valid = true;
    // Empty data is not parsed and counts as valid.
    if (getData().length > 0) {
      app.core.Buffer2 b = new app.core.Buffer2(getData());
      try {
        app.core.XmlTextReader t = app.core.XmlReaderFactory.create(b);
        while (t.hasNext()) {
          // Iterate over the stream while ignoring its contents.
        }
      } catch (IllegalStateException e) {
        // Only an IllegalStateException from the reader marks the data invalid; any other
        // exception propagates, and the buffer is still closed.
        valid = false;
      } finally {
        b.close();
      }
    }
    return valid;
  }

}
