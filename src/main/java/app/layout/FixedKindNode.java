/*
 * A FontFace whose getFamilyClass always reports family class 3.
 */
package app.layout;

class FixedKindNode extends FontFace {

    @Override
    int getFamilyClass() {
        return 3;
    }
}
