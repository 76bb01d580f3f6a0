package app.core;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

/**
 * <p>
 * A DTD subset: entity, element and attribute declarations.
 * </p>
 */
public final class DtdSubset extends FontContainer {
    /*
     * document type declaration helper fields
     */
    final boolean standalone;
    final boolean validating;                                                // Do readers created from this subset validate?

    /*
     * declaration object fields
     */

    /* Entity declaration map. */
    final HashMap<String, UrlResource> generalEntities;
    final Set<String> generalEntityNames;
    final HashMap<String, UrlResource> parameterEntities;
    final Set<String> parameterEntityNames;
    /* Element declaration map. */
    final HashMap<String, NamedResource> elements;
    /* Attribute declaration map. */
    final HashMap<QualifiedName, FontFeature> attributeDefs;
    final boolean hasExternalRefs;                                            // Does any attribute declaration report isExtended()?

    /**
     * Constructs a DTD subset.
     *
     * @param entryActiveState the standalone flag
     * @param styleBlobBuilder the general entity declarations
     * @param mtxToken         the general entity names
     * @param gidLookup        the parameter entity declarations
     * @param mtxBearRecord    the parameter entity names
     * @param varStore         the element declarations
     * @param fontAttributes   the attribute declarations
     * @param flags            whether created readers validate
     */
    private DtdSubset(final boolean entryActiveState, final HashMap<String, UrlResource> styleBlobBuilder, final Set<String> mtxToken, final HashMap<String, UrlResource> gidLookup, final Set<String> mtxBearRecord, final HashMap<String, NamedResource> varStore, final HashMap<QualifiedName, FontFeature> fontAttributes, final boolean flags) {
        standalone = entryActiveState;
        generalEntities = styleBlobBuilder;
        generalEntityNames = mtxToken;
        parameterEntities = gidLookup;
        parameterEntityNames = mtxBearRecord;
        elements = varStore;
        attributeDefs = fontAttributes;
        validating = flags;
        hasExternalRefs = attributeDefs != null && attributeDefs.values().stream().anyMatch(FontFeature::isExtended);
    }

    /**
     * Creates a DTD subset.
     *
     * @param entryActiveState the standalone flag
     * @param styleBlobBuilder the general entity declarations
     * @param mtxToken         the general entity names
     * @param gidLookup        the parameter entity declarations
     * @param mtxBearRecord    the parameter entity names
     * @param varStore         the element declarations
     * @param fontAttributes   the attribute declarations
     * @param flags            whether created readers validate
     * @return the subset
     */
    public static DtdSubset create(final boolean entryActiveState, final HashMap<String, UrlResource> styleBlobBuilder, final Set<String> mtxToken, final HashMap<String, UrlResource> gidLookup, final Set<String> mtxBearRecord, final HashMap<String, NamedResource> varStore, final HashMap<QualifiedName, FontFeature> fontAttributes, final boolean flags) {
        return new DtdSubset(entryActiveState, styleBlobBuilder, mtxToken, gidLookup, mtxBearRecord, varStore, fontAttributes, flags);
    }

    /**
     * Creates a validating reader when this subset is validating, a non-validating one otherwise.
     *
     * @return the newly-created reader
     */
    @Override
    public final KeyValueStore createEntityReader(final ConfigSource configSource) {
        return validating ? new ValidatingEntityReader(this, configSource, hasExternalRefs, attributeDefs, generalEntities) : new NonValidatingEntityReader(
            this,
            configSource,
            hasExternalRefs,
            attributeDefs,
            generalEntities
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final HashMap<QualifiedName, FontFeature> getEntryMap() {
        return attributeDefs;
    }

    transient volatile List<UrlResource> entries = null;
    transient List<NamedResource> elementList = null;

    /**
     * {@inheritDoc}
     */
    @Override
    public final synchronized List<NamedResource> getTables() {
        if (elementList == null)
            elementList = elements == null || elements.size() == 0 ? Collections.emptyList() : Collections.unmodifiableList(
                new ArrayList<>(elements.values())
            );

        return elementList;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final HashMap<String, NamedResource> getTableMap() {
        return elements;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final HashMap<String, UrlResource> getNameMap() {
        return parameterEntities;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final List<UrlResource> getEntries() {
        if (entries == null)
            entries = generalEntities == null || generalEntities.size() == 0 ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(generalEntities.values()));

        return entries;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final HashMap<String, UrlResource> getStyleMap() {
        return generalEntities;
    }

    /**
     * Returns the standalone flag this subset was created with.
     *
     * @return the standalone flag
     */
    @Override
    public final boolean isValid() {
        return standalone;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final FontContainer mergeWith(final FontBuilder metrics, final FontContainer resolver) {
        // Merge in general entity references.
        HashMap entityMap = null;
        final HashMap subsetEntityMap = generalEntities;
        final HashMap resolverEntityMap = resolver.getStyleMap();

        if (subsetEntityMap == null || subsetEntityMap.isEmpty()) entityMap = resolverEntityMap;
        else {
            if (resolverEntityMap != null && !resolverEntityMap.isEmpty()) {
                final Iterator entityIterator = resolverEntityMap.entrySet().iterator();

                while (entityIterator.hasNext()) {
                    final Map.Entry entry = (Map.Entry) entityIterator.next();
                    final Object boundKey = entry.getKey();
                    final Object assignedValue = entry.getValue();
                    final Object priorValue = subsetEntityMap.put(boundKey, assignedValue);

                    if (priorValue != null) subsetEntityMap.put(boundKey, priorValue);  // Put the old value back.
                }
            }

            entityMap = subsetEntityMap;
        }

        // Merge in element declarations.
        HashMap elementMap = null;
        final HashMap subsetElementMap = elements;
        final HashMap resolverElementMap = resolver.getTableMap();

        if (subsetElementMap == null || subsetElementMap.isEmpty()) { elementMap = resolverElementMap; }
        else {
            if (resolverElementMap != null && !resolverElementMap.isEmpty()) {
                checkDuplicateElements(subsetElementMap, resolverElementMap);

                // Actually do the merge after all elements have been validated.
                putAllKeepingFirst(subsetElementMap, resolverElementMap);
            }

            elementMap = subsetElementMap;
        }

        /*
         * Merge in attribute declarations.
         */
        HashMap attributeMap = null;
        final HashMap subsetAttributeMap = attributeDefs;
        final HashMap<QualifiedName, FontFeature> resolverAttributeMap = resolver.getEntryMap();

        if (subsetAttributeMap == null || subsetAttributeMap.isEmpty()) { attributeMap = resolverAttributeMap; }
        else {
            if (resolverAttributeMap != null && !resolverAttributeMap.isEmpty()) {
                mergeAttributes(metrics, subsetAttributeMap, resolverAttributeMap);
            }

            attributeMap = subsetAttributeMap;
        }

        // Return the new merged document type definition.
        return create(false, entityMap, null, null, null, elementMap, attributeMap, validating);
    }

    private void mergeAttributes(final FontBuilder errors, final HashMap<QualifiedName, FontFeature> attrMap, final HashMap<QualifiedName, FontFeature> resolverAttrMap) {
        for (final Map.Entry<QualifiedName, FontFeature> stringFontFeatureEntry : resolverAttrMap.entrySet()) {
            final Map.Entry resolvedEntry = stringFontFeatureEntry;
            final QualifiedName attributeName = (QualifiedName) resolvedEntry.getKey();
            final FontFeature resolverAttrDef = (FontFeature) resolvedEntry.getValue();
            final FontFeature subsetAttrDef = attrMap.get(attributeName);

            // If no existing definition, add the resolved defs and move on.
            if (subsetAttrDef == null) {
                // The Attribute Definition is being added.
                attrMap.put(attributeName, resolverAttrDef);
            }
            else {
                if (resolverAttrDef.isMergeable()) {
                    // Both definitions are mergeable: report a duplicate.
                    if (subsetAttrDef.isMergeable()) { throwDuplicateAttribute(subsetAttrDef, resolverAttrDef.location); }
                    else {
                        subsetAttrDef.mergeStrict(errors, resolverAttrDef, validating);
                    }
                }
                else {
                    // Neither definition is mergeable: report an error; otherwise merge leniently.
                    if (!subsetAttrDef.isMergeable()) {
                        errors.addError(
                            subsetAttrDef.location,
                            ErrorMessages.ATTRIBUTE_CATEGORY,
                            ErrorMessages.ATTRIBUTE_REDECLARED,
                            resolverAttrDef.name.toString(),
                            null
                        );
                    }
                    else {
                        subsetAttrDef.mergeLenient(errors, resolverAttrDef, validating);
                    }
                }
            }
        }
    }

    /**
     * @param firstaddedConstraint:  The attribute that was already defined
     * @param secondaddedConstraint: The location of the attribute that was being added
     */
    @SneakyThrows
    public static void throwDuplicateAttribute(final FontFeature firstaddedConstraint, final FontMetrics secondaddedConstraint) {
        throw new DtdParseException(
            MessageFormat.format(
                ErrorMessages.DUPLICATE_ATTRIBUTE,
                firstaddedConstraint.name.toString(),
                firstaddedConstraint.location.toString()
            ),
            secondaddedConstraint
        );
    }

    @SneakyThrows
    public static void throwDuplicateElement(final NamedResource firstaddedConstraint, final NamedResource secondaddedConstraint) {
        throw new DtdParseException(
            MessageFormat.format(
                ErrorMessages.DUPLICATE_ELEMENT,
                secondaddedConstraint.getName(),
                firstaddedConstraint.getLocation().toString()
            ),
            secondaddedConstraint.getLocation()
        );
    }

    private static void checkDuplicateElements(final HashMap elementDefs, final HashMap resolvedElementDefs) {
        Iterator iterator = resolvedElementDefs.entrySet().iterator();

        while (iterator.hasNext()) {
            final Map.Entry resolvedElement = (Map.Entry) iterator.next();

            if (elementDefs.containsKey(resolvedElement.getKey())) {
                final NamedResource elementDef = (NamedResource) elementDefs.get(resolvedElement.getKey());

                throwDuplicateElement(elementDef, (NamedResource) resolvedElement.getValue());
            }
        }
    }

    /**
     * Adds the elements of the source map into the destination map,
     * but only if the destination does not have corresponding values for their keys.
     *
     * @param dest   the destination HashMap to insert values into
     * @param source the HashMap to insert values from
     * @param <K>    type of the HashMap key
     * @param <V>    type of the HashMap value
     */
    private static <K, V> void putAllKeepingFirst(final Map<K, V> dest, final Map<K, V> source) {
        for (final Map.Entry<K, V> entry : source.entrySet()) {
            final K key = entry.getKey();
            final V value = entry.getValue();
            final V oldValue = dest.put(key, value);

            if (oldValue != null) dest.put(key, oldValue);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean isCompatibleWith(final FontContainer resolver) {
        // Compatibility of parameter entities.
        Set<String> subsetEntityNames = parameterEntityNames;
        HashMap<String, UrlResource> resolverEntityNames = resolver.getNameMap();

        if (subsetEntityNames != null && subsetEntityNames.size() > 0 && resolverEntityNames != null && resolverEntityNames.size() > 0) {
            if (Predicate2.containsAny(subsetEntityNames, resolverEntityNames.keySet())) return false;
        }

        // Compatibility of general entities.
        subsetEntityNames = generalEntityNames;
        resolverEntityNames = resolver.getStyleMap();

        if (subsetEntityNames != null && subsetEntityNames.size() > 0 && resolverEntityNames != null && resolverEntityNames.size() > 0) {
            if (Predicate2.containsAny(subsetEntityNames, resolverEntityNames.keySet())) return false;
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String toString() { return "[DTDSubset: " + generalEntityCount() + " general entities]"; }

    private int generalEntityCount() { return generalEntities == null ? 0 : generalEntities.size(); }
}
