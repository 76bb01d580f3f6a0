/*
 * Holds five SlotRef references with dirty and locked flags, both starting false.
 */
package app.layout;

class SlotRefs
{
  SlotRef primaryRef, secondaryRef, thirdRef, fourthRef, fifthRef;

  boolean dirty = false;

  boolean locked = false;
}
