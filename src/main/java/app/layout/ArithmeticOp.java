package app.layout;

/**
 * A binary arithmetic operation on doubles together with its inverse (for example multiply and
 * divide), as the numeric functions apply it element by element.
 */
interface ArithmeticOp {

    double apply(double a, double b);

    /** Undoes apply: inverse(apply(a, b), b) gives a back. */
    double inverse(double a, double b);
}
