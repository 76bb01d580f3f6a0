package app.layout2;

import java.util.Objects;

/**
 * One attribute of a smart tag or custom XML element: its name, its namespace URI and its value.
 * Entries are keyed by name.
 */
public class SmartTagEntry {
    private String name;
    private String namespaceUri;
    private String value;

    public SmartTagEntry(String name, String namespaceUri, String value) {
        this.name = name;
        this.namespaceUri = namespaceUri;
        this.value = value;
    }

    /**
     * The key the entry is stored under: its name.
     */
    public String getKey() {
        return this.name;
    }

    public String getName() {
        return this.name;
    }

    public String getNamespaceUri() {
        return this.namespaceUri;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    final SmartTagEntry copy() {
        return new SmartTagEntry(this.name, this.namespaceUri, this.value);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SmartTagEntry)) {
            return false;
        }
        SmartTagEntry other = (SmartTagEntry) o;
        return Objects.equals(this.name, other.name) && Objects.equals(this.namespaceUri, other.namespaceUri)
                && Objects.equals(this.value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.name, this.namespaceUri, this.value);
    }
}
