package app.layout2;

/**
 * Gives the key prefix a CSS @namespace rule binds, so that the rules of several style sheets of
 * one document agree on their namespaces: CssRuleParser asks it for every @namespace rule it reads.
 */
interface NamespaceResolver {
    /**
     * The key for uri when the rule's prefix was bound before (in this sheet) to the namespace whose
     * key is previousKey.
     */
    String resolve(String previousKey, String uri);

    /**
     * The key for uri bound under the written prefix (empty for the default namespace) when the
     * prefix was not bound before.
     */
    String resolveDefault(String uri, String prefix);
}
