/*
 * Declares a settable integer length and an integer type code.
 */
package app.core;

interface SizedSlot
{

	int getLength();

	void setLength(int length);

	int getType();

}
