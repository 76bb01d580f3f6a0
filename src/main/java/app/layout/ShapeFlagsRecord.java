/*
 * Builds a four-byte record of type 4160: bit 1 of the first byte is set when the shape has
 * labels, bit 2 when it has a shadow, and the third byte is fixed at 18.
 */
package app.layout;

class ShapeFlagsRecord extends BiffRecord
{
  ShapeFlagsRecord(ShapeInfo shape)
  {
    setType(4160);

    setLength(4);

    data = new byte[4];

    if (shape.hasLabels())
      data[0] = 1;
    if (shape.isShadow()) {
      data[0] |= 2;
    }

    data[2] = 18;
  }
}
