/*
 * A Sized2 whose base constructor always receives the fixed value 4.
 */
package app.layout2;

final class Level4Element extends Sized2 {
    Level4Element() {
        super(4);
    }
}
