/*
 * Holds a token's name, index and offset; copyFrom copies all three, and by default a token
 * reports itself terminal and neither operator nor function.
 */
package app.layout;

class FormulaToken2 {

    int offset;
    String name;
    int index;

    FormulaToken2() {
    }

    FormulaToken2(String tokenName, int tokenIndex) {
        name = tokenName;
        index = tokenIndex;
    }

    void copyFrom(FormulaToken2 other) {
        name = other.name;
        index = other.index;
        offset = other.offset;
    }

    boolean isOperator() {
        return false;
    }

    boolean isFunction() {
        return false;
    }

    boolean isTerminal() {
        return true;
    }
}
