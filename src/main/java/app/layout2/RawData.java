/*
 * Holds a byte array with an integer type tag; the no-argument constructor gives an empty array
 * and type 0.
 */
package app.layout2;

import app.core.ArrayOps;

final class RawData {

  byte[] data;
  int type;

  RawData() {
    this.data = ArrayOps.EMPTY_BYTES;
  }

  RawData(int type, byte[] data) {
    this.type = type;
    this.data = data;
  }
}
