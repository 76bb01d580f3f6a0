/*
 * A PlcfStructure whose parent constructor always receives 0.
 */
package app.layout2;

final class ZeroValueRecord extends PlcfStructure {
	ZeroValueRecord() {
		super(0);
	}
}
