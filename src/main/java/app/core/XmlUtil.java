/*
 * Collects XML helpers: a name sanitizer, builders for the parser configuration, a DOM loader
 * whose DocumentBuilderFactory refuses DOCTYPE declarations and external entities, and XPath node
 * selection. The static block first sets the DTM manager system property, then prepares a
 * per-thread XPathFactory that getXPathFactory and selectNodes draw from. load and selectNodes log
 * failures and return null or an empty list instead of throwing checked exceptions.
 */
package app.core;

import javax.xml.xpath.XPathFactory;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public final class XmlUtil {

    /**
     * One XPathFactory per thread, since an XPathFactory instance is not meant to be shared across
     * threads; each is created on first use in a thread.
     */
    private static final ThreadLocal<XPathFactory> factories;
    /**
     * Set once configureDtmManager completes; later calls then return at once.
     */
    private static volatile boolean configured = false;

    private static boolean isXmlNameChar(char c) { // returns true if the char is legal in an XML name
        return c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c >= '0' && c <= '9' || c == '-' || c == '.' || c == ':';
    }

    /**
     * Each char that isXmlNameChar rejects becomes one '_', non-ASCII letters included. The
     * builder is created only at the first illegal char, copying the prefix before it, so a name
     * with no illegal chars is returned as the same instance. Example: "a b/c" becomes "a_b_c".
     */
    public static String sanitizeXmlName(String name) { // replaces all illegal chars of name with _
        if (name.length() == 0) {
            return name;
        }
        StringBuilder n = null;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!isXmlNameChar(c)) {
                if (n == null) {
                    n = new StringBuilder();
                    n.append(name.substring(0, i));
                }
                n.append("_");
            } else {
                if (n != null) {
                    n.append(c);
                }
            }
        }
        if (n != null) {
            return n.toString();
        }
        return name;
    }

    /**
     * The property is set only when the JDK-internal default DTM manager class loads and the
     * property is not already set, so an explicit setting wins. A missing class is logged and
     * leaves the property alone.
     */
    private static void configureDtmManager() {
        if (configured) {
            return;
        }
        boolean hasDefault = false;
        try {
            Class.forName("com.sun.org.apache.xml.internal.dtm.ref.DTMManagerDefault");
            hasDefault = true;
        } catch (ClassNotFoundException e) {
            LogConfig.logWarningError(e);
        }
        boolean hasProperty = System.getProperty("com.sun.org.apache.xml.internal.dtm.DTMManager") != null;
        if (hasDefault && !hasProperty) {
            System.setProperty("com.sun.org.apache.xml.internal.dtm.DTMManager", "com.sun.org.apache.xml.internal.dtm.ref.DTMManagerDefault");
        }

        configured = true;
    }

    /**
     * Starts from a non-validating, non-coalescing, lenient context without scripting. incremental
     * installs a DefaultScriptEvaluator; otherwise the context is buffered. A non-null
     * eventHandler then overrides both: scripting on, buffered, eventHandler as evaluator and a
     * DefaultScriptEvaluator as fallback. The size limit of 16777216 is applied after refresh().
     */
    public static ParserFacade newConfig(boolean disableCompression, boolean incremental, ScriptEvaluator eventHandler) {
        ParserFacade config = new ParserFacade();
        config.reset();
        config.getContext().setValidating(false);
        config.getContext().setCoalescing(false);
        config.getContext().setScriptingEnabled(false);
        config.getContext().setCompressionEnabled(!disableCompression);
        config.getContext().setLenient(true);
        if (incremental) {
            config.getContext().setScriptEvaluator(new DefaultScriptEvaluator());
        } else {
            config.getContext().setBuffered(true);
        }

        if (eventHandler != null) {
            config.getContext().setScriptingEnabled(true);
            config.getContext().setBuffered(true);
            config.getContext().setCoalescing(false);
            config.getContext().setScriptEvaluator(eventHandler);
            config.getContext().setFallbackEvaluator(new DefaultScriptEvaluator());
        }

        config.getContext().refresh();
        config.getContext().setMaxSize(16777216);
        return config;
    }

    /**
     * Compression on, incremental, no event handler.
     */
    public static ParserFacade defaultConfig() {
        return newConfig(false, true, null);
    }

    /**
     * Each feature is set in its own try, so a parser lacking one still gets the others. The outer
     * catch swallows anything thrown by the remaining setters, and the factory is returned even
     * then, possibly with fewer settings applied.
     */
    public static DocumentBuilderFactory newSecureParser() {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        try {
            // 0. 禁止 DOCTYPE 声明
            try {
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignore) {
            }

            // 1. 关闭外部实体（防 XXE）
            try {
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignore) {
            }

            // 2. 禁止 XInclude / 实体处理
            dbf.setXIncludeAware(false);
            dbf.setExpandEntityReferences(false);
        } catch (Throwable ignore) {
        }
        return dbf;
    }

    static {
        configureDtmManager();
        factories = new ThreadLocal<XPathFactory>() {
            @Override
            protected final XPathFactory initialValue() {
                return XPathFactory.newInstance();
            }
        };
    }

    /**
     * Parses the XML read from the stream's current position into a DOM document; null (after a
     * logged warning) when the text is not well-formed XML.
     *
     * @param namespaceAware whether names are bound to their namespaces
     */
    public static org.w3c.dom.Document load(ByteSink2 stream, boolean namespaceAware) {
        // A new factory per call, so the namespaceAware setting never carries over between calls.
        DocumentBuilderFactory factory = newSecureParser();
        factory.setNamespaceAware(namespaceAware);
        try {
            return factory.newDocumentBuilder().parse(new StreamAdapter(stream));
        } catch (Exception e) {
            LogConfig.logWarningError(e);
            return null;
        }
    }

    public static XPathFactory getXPathFactory() {
        return factories.get();
    }

    /**
     * The nodes the XPath expression selects from context, with the prefixes of the map bound to
     * their namespace URIs; an empty list when the expression selects nothing or is not valid.
     */
    public static java.util.ArrayList<org.w3c.dom.Node> selectNodes(org.w3c.dom.Node context, String xpath,
            final java.util.Map<String, String> prefixToNamespace) {
        java.util.ArrayList<org.w3c.dom.Node> result = new java.util.ArrayList<org.w3c.dom.Node>();
        try {
            // A new XPath object per call; only the factory is reused within the thread.
            javax.xml.xpath.XPath path = getXPathFactory().newXPath();
            if (prefixToNamespace != null) {
                path.setNamespaceContext(new javax.xml.namespace.NamespaceContext() {
                    @Override
                    public String getNamespaceURI(String prefix) {
                        // Unmapped prefixes resolve to NULL_NS_URI rather than null.
                        String uri = prefixToNamespace.get(prefix);
                        return uri == null ? javax.xml.XMLConstants.NULL_NS_URI : uri;
                    }

                    @Override
                    public String getPrefix(String namespaceURI) {
                        // When several prefixes share the URI, the first one in the map's
                        // iteration order is returned.
                        for (java.util.Map.Entry<String, String> entry : prefixToNamespace.entrySet()) {
                            if (entry.getValue().equals(namespaceURI)) {
                                return entry.getKey();
                            }
                        }
                        return null;
                    }

                    @Override
                    public java.util.Iterator<String> getPrefixes(String namespaceURI) {
                        java.util.ArrayList<String> prefixes = new java.util.ArrayList<String>();
                        for (java.util.Map.Entry<String, String> entry : prefixToNamespace.entrySet()) {
                            if (entry.getValue().equals(namespaceURI)) {
                                prefixes.add(entry.getKey());
                            }
                        }
                        return prefixes.iterator();
                    }
                });
            }
            // Exceptions other than XPathExpressionException are not caught here and reach the
            // caller.
            org.w3c.dom.NodeList nodes = (org.w3c.dom.NodeList) path.evaluate(xpath, context, javax.xml.xpath.XPathConstants.NODESET);
            for (int i = 0; i < nodes.getLength(); i++) {
                result.add(nodes.item(i));
            }
        } catch (javax.xml.xpath.XPathExpressionException e) {
            // an invalid expression selects nothing
            LogConfig.logWarningError(e);
        }
        return result;
    }
}
