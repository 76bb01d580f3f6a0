/*
 * Supplies OpenXPS namespace URIs to MarkupNamespaces; core, markup and package return one shared
 * base URI, while the resource-dictionary key and document-structure namespaces extend it with a
 * path suffix.
 */
package app.core;

final class OxpsNamespaces2 extends MarkupNamespaces {
    @Override
    public final String resourceDictionaryKeyNamespace() {
        return "http://schemas.openxps.org/oxps/v1.0/resourcedictionary-key";
    }

    @Override
    public final String coreNamespace() {
        return "http://schemas.openxps.org/oxps/v1.0";
    }

    @Override
    public final String markupNamespace() {
        return "http://schemas.openxps.org/oxps/v1.0";
    }

    @Override
    public final String packageNamespace() {
        return "http://schemas.openxps.org/oxps/v1.0";
    }

    @Override
    public final String documentStructureNamespace() {
        // The two literals join into one constant string.
        return "http://schemas.openxps.org/oxps/v1.0/documentstru" +
                "cture";
    }
}
