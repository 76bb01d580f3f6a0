package app.core;

import java.util.HashMap;

/**
 * The non-validating DTD reader: it only types and normalizes attribute values by their
 * declarations; problems are not reported.
 */
final class NonValidatingEntityReader extends EntityReaderBase {

    NonValidatingEntityReader(DtdSubset schema, ConfigSource context, boolean hasNamespaceDefaults,
            HashMap<QualifiedName, FontFeature> elements, HashMap<String, UrlResource> entities) {
        super(schema, context, hasNamespaceDefaults, elements, entities);
    }

    /** Not validating: a problem leaves the value as it is and is not reported. */
    @Override
    public final void reportProblem(String message) {
    }
}
