/*
 * Supplies the namespace and relationship URIs for the OXPS variant of NamespaceSet, with each
 * getter returning one fixed string. All getters except the core-properties one share a single
 * schema root; core properties use the package relationships root instead.
 */
package app.core;

public final class OxpsNamespaces extends NamespaceSet {
    @Override
    public final String getFixedRepresentationUri() {
        return "http://schemas.openxps.org/oxps/v1.0/fixedrepresentation";
    }

    @Override
    public final String getRestrictedFontUri() {
        return "http://schemas.openxps.org/oxps/v1.0/restricted-font";
    }

    @Override
    public final String getRequiredResourceUri() {
        return "http://schemas.openxps.org/oxps/v1.0/required-resource";
    }

    @Override
    public final String getPrintTicketUri() {
        return "http://schemas.openxps.org/oxps/v1.0/printticket";
    }

    @Override
    public final String getCorePropertiesUri() {
        return "http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties";
    }

    @Override
    public final String getDocumentStructureUri() {
        return "http://schemas.openxps.org/oxps/v1.0/documentstructure";
    }
}
