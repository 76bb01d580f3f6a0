/*
 * Callback interface for text, tags and end of input, layered over XmlWriter.
 */
package app.core;

public interface LineListener extends XmlWriter
{

  public abstract void onText(String s);

  public abstract void onTag(String s, String s1, String s2, String s3);

  public abstract void onEnd();
}
