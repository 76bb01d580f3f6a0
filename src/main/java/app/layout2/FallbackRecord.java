/*
 * Adds nothing to BorderSpec4; it only gives that type a final, distinct class.
 */
package app.layout2;

final class FallbackRecord extends BorderSpec4
{
}
