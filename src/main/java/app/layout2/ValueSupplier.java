/*
 * Single-method source handing out a ShapeBase value on request.
 */
package app.layout2;

interface ValueSupplier {
	ShapeBase provideValue();
}
