package app.layout2;

/**
 * Each flag lives under its own property id. The getters unbox the stored value, so every id read
 * must hold a Boolean.
 */
final class LayoutFlags extends PropertyDefaults {
    @Override
    final int getKind() {
        return 4;
    }

    /**
     * The same value is passed as both arguments of setProperty.
     */
    final void setTopBorder(boolean z) {
        setOrRemove(15110, z, z);
    }

    final void setBottomBorder(boolean z) {
        setOrRemove(15120, z, z);
    }

    final void setLeftBorder(boolean z) {
        setOrRemove(15100, z, z);
    }

    final void setRightBorder(boolean z) {
        setOrRemove(15090, z, z);
    }

    final void setDiagonalDown(boolean z) {
        setOrRemove(15080, z, z);
    }

    final void setDiagonalUp(boolean z) {
        setOrRemove(15070, z, z);
    }

    final void setInsideH(boolean z) {
        setOrRemove(15060, z, z);
    }

    final void setInsideV(boolean z) {
        setOrRemove(15050, z, z);
    }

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
