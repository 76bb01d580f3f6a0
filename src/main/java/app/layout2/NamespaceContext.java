/*
 * Tracks which namespace prefixes are declared at each level of an element tree, so that prefixed
 * names can be checked. The constructor builds a root scope from the xmlns: attributes of the
 * anchor's owners and makes sure the xml prefix is bound. pushScope and popScope must be paired
 * around each element. Each pushed scope is a full copy of its parent's mappings with the
 * element's own declarations laid over it. declareXlink and isPrefixKnown both work on the top
 * pushed scope, so they need at least one pushScope first.
 */
package app.layout2;

import app.core.ReverseStack;
import app.core.SequenceConstants;
import app.core.StringKeyedMap;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class NamespaceContext
{
    private ReverseStack<StringKeyedMap<String>> scopes;
    private StringKeyedMap<String> rootScope;
    NamespaceContext(LayoutNode4 anchor)
    {
        scopes = new ReverseStack<StringKeyedMap<String>>();
        rootScope = new StringKeyedMap<String>(false);
        // Walks outward through the chain of owners. Because declarePrefixes is called here with
        // storeCopy false, the first declaration met for a prefix, the nearest one, wins over any
        // met further out.
        LayoutNode4 node = anchor;
        while (true)
        {
            HtmlElement owner = node.getOwner();
            node = owner;
            if (node == null)
            {
                break;
            }

            NamespaceContext.declarePrefixes(rootScope, owner.getAttributes(), false);
        }

        // The xml prefix is bound even when no owner declares it, unless an owner already maps it.
        if (rootScope.containsKey("xml") == false)
        {
            rootScope.add("xml", "http://www.w3.org/XML/1998/namespace");
        }
    }
    private StringKeyedMap<String> currentScope()
    {
        return scopes.peek();
    }
    private static void declarePrefixes(StringKeyedMap<String> target, AttributeMap5 attributes, boolean storeCopy)
    {
        AttributeMap5 attrs = attributes;
        for (Attribute item : attrs)
        {
            // if name starts with "xmlns:"
            if (StringUtils2.contains(item.getName(), "xmlns:", SequenceConstants.SIX))
            {
                // Drops the six characters of "xmlns:", so "xmlns:svg" stores the key "svg"; a
                // bare "xmlns:" leaves an empty name, which is skipped.
                String name = item.getName().substring(6);

                if (!StringUtils2.equalsNullSafe(name, "") && // avoid empty keys
                    (storeCopy || !target.containsKey(name)))
                {
                    target.put(name, item.getValue());
                }
            }
        }
    }
    final void pushScope(HtmlElement element)
    {
        // Copying instead of sharing keeps an element's declarations out of its parent's scope, so
        // popScope brings back the parent's mappings exactly.
        StringKeyedMap<String> entry = new StringKeyedMap<String>(false);
        if (scopes.size() != 0)
        {
            entry.putAll(currentScope());
        }
        else
        {
            entry.putAll(rootScope);
        }
        // With storeCopy true the element can redeclare a prefix it inherited from an outer scope.
        NamespaceContext.declarePrefixes(entry, element.getAttributes(), true);
        scopes.push(entry);
    }
    public final void declareXlink()
    {
        // The prefix is added to the top scope only, so it stays in force until that scope is
        // popped.
        StringKeyedMap<String> scope = currentScope();
        if (scope.containsKey("xlink") == false)
        {
            scope.add("xlink", "http://www.w3.org/1999/xlink");
        }
    }
    final void popScope()
    {
        scopes.size();
        scopes.pop();
    }
    final boolean isPrefixKnown(String name)
    {
        scopes.size();
        // A name without a colon is always accepted. Otherwise the part before the first colon
        // must be xmlns, in any case, or be mapped in the top scope: "xlink:href" passes only
        // after declareXlink or an xmlns:xlink declaration.
        int index = name.indexOf(':');
        if (index != -1)
        {
            String label = name.substring(0, index + 0);
            if (!StringUtils3.equalsIgnoreCase(label, "xmlns") &&
                !currentScope().containsKey(label))
            {
                return false;
            }
        }

        return true;
    }
}
