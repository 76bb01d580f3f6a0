/*
 * Exposes typed values of a type-12 layout helper, each read from getSettings() under a fixed
 * integer key and cast to its type. Each cast assumes the entry holds that type; a value of
 * another type throws ClassCastException.
 */
package app.layout2;

final class ModelSlots extends BaseLayoutHelper {

    @Override
    final int getType() {
        return 12;
    }

    final int getLevelCount() {
        return ((Integer) getSettings().get(11)).intValue();
    }

    final FormatState2 getMatrix() {
        return (FormatState2) getSettings().get(8);
    }

    final int getSlotCount() {
        return ((Integer) getSettings().get(29)).intValue();
    }

    final int[] getIndexArray() {
        return (int[]) getSettings().get(27);
    }

    final double getScale() {
        return ((Double) getSettings().get(30)).doubleValue();
    }

    final int getMaxDepth() {
        return ((Integer) getSettings().get(31)).intValue();
    }

    final int getPriority() {
        return ((Integer) getSettings().get(28)).intValue();
    }
}
