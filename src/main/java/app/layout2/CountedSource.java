/*
 * Reports whether a source is active and gives its count.
 */
package app.layout2;

interface CountedSource {

  public boolean isActive();

  public int getCount();
}
