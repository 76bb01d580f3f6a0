/*
 * Holds the four entries of a two-by-two matrix of doubles, writable inside the package and read
 * through getters; one constructor zeroes them, the other copies another matrix.
 */
package app.layout;

public class Matrix2 {
  double m00;
  double m01;
  double m10;
  double m11;

  Matrix2() {
      m00=0.0;
      m01=0.0;
      m10=0.0;
      m11=0.0;
  }

  Matrix2(Matrix2 m) {
        m00=m.getM00();
        m01=m.getM01();
        m10=m.getM10();
        m11=m.getM11();
  }
  
  public double getM11() {
	return m11;
}

public double getM10() {
	return m10;
}

public double getM00() {
	return m00;
}

public double getM01() {
	return m01;
}

}
