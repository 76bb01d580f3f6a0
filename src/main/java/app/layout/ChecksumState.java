/*
 * Holds loaded, verified and dirty flags, a path and a Region2 digest that updateDigest or
 * getDigest create on first use; both count getters return zero while no digest exists.
 */
package app.layout;

class ChecksumState {

  boolean loaded  = false;
  boolean verified = false;
  boolean dirty    = false;

  Region2 digest      = null;
  String      path        = null;
  boolean     stored      = false;
  Region2 spareDigest = null;

  void updateDigest(int b) {
    if ( this.digest == null ) {
      this.digest = new Region2();
    }

    this.digest.append(b);
  }

  Region2 getDigest() {
    if ( this.digest == null ) {
      this.digest = new Region2();
    }

    return this.digest;
  }

  int getCheckedCount() {
    if ( this.digest == null ) {
      return 0;
    }

    int cc = this.digest.size();
    // A non-empty digest whose data array is exactly 20 long counts as zero checked items.
    if ( ( cc != 0 ) && ( this.digest.data.length == 20 ) ) {
      cc = 0;
    }

    return cc;
  }

  int getCount() {
    if ( this.digest == null ) {
      return 0;
    }

    return this.digest.size();
  }
}
