/*
 * A single shared encoding instance, reached through INSTANCE, whose kind is 0.
 */
package app.layout2;

final class EmptySingleton extends AbstractEncoding {
    static EmptySingleton INSTANCE = new EmptySingleton();

    private EmptySingleton() {
    }

    @Override
    final int kind() {
        return 0;
    }
}
