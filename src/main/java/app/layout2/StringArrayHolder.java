/*
 * Exposes a private string array through getNames, returned without copying.
 */
package app.layout2;

public class StringArrayHolder
{
  public StringArrayHolder()
  {
    super();
  }

  private String[] names;

  public String[] getNames()
  {
    return names;
  }
}
