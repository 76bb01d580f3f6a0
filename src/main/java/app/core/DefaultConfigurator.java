package app.core;

final class DefaultConfigurator extends ConfiguratorBase {

    @Override
    protected final void configure() {
        // Installs a new ItemTable on every configure call.
        setTable(new ItemTable());
    }
}
