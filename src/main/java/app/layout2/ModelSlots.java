package app.layout2;

/**
 * Typed reads of the property table at fixed keys. A missing or differently typed entry fails on
 * the cast or on unboxing.
 */
final class ModelSlots extends BaseLayoutHelper {

    @Override
    final int getKindCode() {
        return 12;
    }

    final int getLevelCount() {
        return ((Integer) getProperties().get(11)).intValue();
    }

    final FormatState2 getMatrix() {
        return (FormatState2) getProperties().get(8);
    }

    final int getSlotCount() {
        return ((Integer) getProperties().get(29)).intValue();
    }

    final int[] getIndexArray() {
        return (int[]) getProperties().get(27);
    }

    final double getScale() {
        return ((Double) getProperties().get(30)).doubleValue();
    }

    final int getMaxDepth() {
        return ((Integer) getProperties().get(31)).intValue();
    }

    final int getPriority() {
        return ((Integer) getProperties().get(28)).intValue();
    }
}
