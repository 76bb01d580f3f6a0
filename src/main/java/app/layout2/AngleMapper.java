/*
 * Maps integer mode numbers to a code (2 gives 1; 4, 5 and 7 give 2; others 0) and to an angle of
 * 0, 90, 180 or 270.
 */
package app.layout2;

final class AngleMapper {

  static int toModeCode(int mode) {
    switch (mode) {
      case 2:
        return 1;
      case 4:
      case 5:
      case 7: {
        return 2;
      }
    }

    return 0;
  }

  static double toAngle(int mode) {
    switch (mode) {
      case 3:
        return 180.00000000;
      case 5:
      case 6:
        return 90.00000000;
      case 7:
      case 8:
        return 270.00000000;
    }

    return 0.00000000;
  }

}
