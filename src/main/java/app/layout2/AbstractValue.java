package app.layout2;

/**
 * Every instance reports type id 13.
 */
final class AbstractValue extends CloneableValue {

    @Override
    final int typeId() {
        return 13;
    }
}
