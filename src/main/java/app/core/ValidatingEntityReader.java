package app.core;

import java.util.HashMap;

/**
 * The validating DTD reader: undeclared elements and invalid attribute values are reported to
 * the validation context as errors.
 */
final class ValidatingEntityReader extends EntityReaderBase {

    ValidatingEntityReader(DtdSubset schema, ConfigSource context, boolean hasNamespaceDefaults,
            HashMap<QualifiedName, FontFeature> elements, HashMap<String, UrlResource> entities) {
        super(schema, context, hasNamespaceDefaults, elements, entities);
    }

    @Override
    public final void reportProblem(String message) {
        context.apply(new NamedProperty(context.getState(), message, 2));
    }
}
