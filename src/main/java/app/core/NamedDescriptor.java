/*
 * Declares string getters for a label, alias, kind, path, source and name.
 */
package app.core;

public interface NamedDescriptor extends ContentHolder {
    String getLabel();

    String getAlias();

    String getKind();

    String getPath();

    String getSource();

    String getName();
}
