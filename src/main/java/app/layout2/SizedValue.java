/*
 * Mutable holder pairing an int count with a double ratio; both start at zero and the setters do
 * no checks.
 */
package app.layout2;

final class SizedValue {
  private int count;
  
  private double ratio;
  
  final double getRatio() {
    return this.ratio;
  }
  
  final void setRatio(double ratio) {
    this.ratio = ratio;
  }
  
  final void setCount(int count) {
    this.count = count;
  }
  
  final int getCount() {
    return this.count;
  }
}
