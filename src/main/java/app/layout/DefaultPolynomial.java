/*
 * Adds nothing to PolynomialBase; all behaviour is inherited.
 */
package app.layout;

class DefaultPolynomial extends PolynomialBase {
} // DefaultPolynomial
