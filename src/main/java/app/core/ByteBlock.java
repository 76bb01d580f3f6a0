/*
 * Turns its stored encoded bytes into a path shape read from offset zero, placed by the device's
 * base transform.
 */
package app.core;

class ByteBlock extends IdentifiedNode {

  private byte[] encoded;

  public ByteBlock(byte[] encoded) {
    this.encoded = encoded;
  }

  @Override
  public Template createElement(DeviceContext deviceContext) {
    Page shapes = new PathShape(this.encoded, 0);
    shapes.setTransform(deviceContext.createBaseTransform());
    return shapes;
  }
}
