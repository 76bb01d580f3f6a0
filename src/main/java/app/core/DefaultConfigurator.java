/*
 * On init, stores a new ItemTable as the held object.
 */
package app.core;

final class DefaultConfigurator extends ObjectHolder {

    @Override
    protected final void init() {
        setObject(new ItemTable());
    }
}
