/*
 * Receives one element's content: style, title, typed attributes and link data, then endElement;
 * EmbeddedImage calls setStyle first and endElement last.
 */
package app.core;

public interface ElementWriter{

  public void setAttribute(String name, String value);


  public void setTitle(String value);

  public void setStyle(String value);

  public void setAttributeInt(String name, int value);


  public void setAttributeObject(String name, CalendarDate value);


  public void setLinkHref(String name, String value);

  public void setLinkTitle(String name, String value);

  public void endElement();
}
