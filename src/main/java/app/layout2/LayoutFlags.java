/*
 * A property set of kind 4 that holds eight boolean flags, each under its own fixed key with a
 * setter and a getter. Layout code reads these flags when it draws an enclosure's edges and cross
 * lines (see LayoutNode2). Each setter passes its value twice to setOrRemove. Each getter unboxes
 * the stored or default value.
 */
package app.layout2;

final class LayoutFlags extends PropertyDefaults {
    @Override
    final int getKind() {
        return 4;
    }

    final void setTopBorder(boolean topBorder) {
        setOrRemove(15110, topBorder, topBorder);
    }

    final void setBottomBorder(boolean bottomBorder) {
        setOrRemove(15120, bottomBorder, bottomBorder);
    }

    final void setLeftBorder(boolean leftBorder) {
        setOrRemove(15100, leftBorder, leftBorder);
    }

    final void setRightBorder(boolean rightBorder) {
        setOrRemove(15090, rightBorder, rightBorder);
    }

    final void setDiagonalDown(boolean diagonalDown) {
        setOrRemove(15080, diagonalDown, diagonalDown);
    }

    final void setDiagonalUp(boolean diagonalUp) {
        setOrRemove(15070, diagonalUp, diagonalUp);
    }

    final void setInsideH(boolean insideH) {
        setOrRemove(15060, insideH, insideH);
    }

    final void setInsideV(boolean insideV) {
        setOrRemove(15050, insideV, insideV);
    }

    /**
     * Unboxes whatever getOrDefault returns for the key, so the stored or default value must be a
     * non-null Boolean.
     */
    final boolean isTopBorder() {
        return (Boolean) getOrDefault(15110);
    }

    final boolean isBottomBorder() {
        return (Boolean) getOrDefault(15120);
    }

    final boolean isLeftBorder() {
        return (Boolean) getOrDefault(15100);
    }

    final boolean isRightBorder() {
        return (Boolean) getOrDefault(15090);
    }

    final boolean isDiagonalDown() {
        return (Boolean) getOrDefault(15080);
    }

    final boolean isDiagonalUp() {
        return (Boolean) getOrDefault(15070);
    }

    final boolean isInsideH() {
        return (Boolean) getOrDefault(15060);
    }

    final boolean isInsideV() {
        return (Boolean) getOrDefault(15050);
    }
}
