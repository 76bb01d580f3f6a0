/*
 * Builds a fixed twelve-byte record whose fifth byte holds the given column.
 */
package app.layout;

class BinaryRecord2 extends BiffRecord {

  BinaryRecord2() {
    setType( 2133 );
  }

  void setSpan(int col) {
    setLength( 12 );

    this.data = new byte[ 12 ];
    this.data[0] = 85;
    this.data[1] = 8;
    this.data[4] = ( (byte) col );
  }
}
