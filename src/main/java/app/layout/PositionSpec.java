/*
 * Plain holder for placement settings, with alignment defaulting to topLeft and offset to 0.
 */
package app.layout;

class PositionSpec
{
	String align = "topLeft";
	String relativeTo = null;
	int offset = 0;
	String anchor = null;
}
