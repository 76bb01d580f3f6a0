/*
 * Contract that maps a long array using a dpi value and a strict flag.
 */
package app.layout2;

interface ArrayTransform
{
	long[] transformLongs(long[] value, float dpi, boolean strict);
}
