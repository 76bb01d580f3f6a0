/*
 * A LabeledEntry whose value text is the second string given at construction.
 */
package app.layout2;

final class NamedEntry2 extends LabeledEntry {
    private String name2;

    NamedEntry2(String name, String name2) {
        super(name);
        this.name2 = name2;
    }

    @Override
    final String getValueText() {
        return this.name2;
    }
}
