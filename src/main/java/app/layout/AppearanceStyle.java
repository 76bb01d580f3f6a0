/*
 * Holds four double values, each set to zero on construction, read and replaced only through
 * package-private getters and setters that apply no checks and keep no derived state.
 */
package app.layout;

class AppearanceStyle {

  private double first;
  private double second;
  private double third;
  private double fourth;

  AppearanceStyle() {
  	first  = 0.0;
    second = 0.0;
    third  = 0.0;
    fourth = 0.0;
  }

  double getFirst() {
  	return first;
  }

  void setFirst(double xSecond) {
    first = xSecond;
  }

  double getSecond() {
    return second;
  }

  void setSecond(double xThird) {
    second = xThird;
  }

  double getThird() {
    return third;
  }

  void setThird(double xFourth) {
    third = xFourth;
  }

  double getFourth() {
    return fourth;
  }

  void setFourth(double h) {
    fourth = h;
  }
} // AppearanceStyle
