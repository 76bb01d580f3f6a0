package app.core;

import javax.xml.xpath.XPathFactory;

import ext.xml.binding.BindingContext;
import ext.xml.binding.handlers.SerializerHandler;
import ext.xml.binding.types.TypeKey;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import model.styles.core.AppearanceStyle;

public final class XmlUtil {

    private static final ThreadLocal<XPathFactory> factories;
    private static volatile boolean configured = false;

    private static boolean isXmlNameChar(char c) { // returns true if the char is legal in an XML name
        // Only ASCII letters, digits, '_', '-', '.' and ':' pass, so every non-ASCII char is
        // replaced.
        return c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c >= '0' && c <= '9' || c == '-' || c == '.' || c == ':';
    }

    public static String sanitizeXmlName(String name) { // replaces all illegal chars of name with _
        // An empty name returns as is. Null throws NullPointerException.
        if (name.length() == 0) {
            return name;
        }
        // The builder is created at the first illegal char. Example: "a b" gives "a_b". Without
        // changes the same instance is returned.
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
        // Set only when the class loads and no value exists yet, so an explicit property always
        // wins.
        if (hasDefault && !hasProperty) {
            System.setProperty("com.sun.org.apache.xml.internal.dtm.DTMManager", "com.sun.org.apache.xml.internal.dtm.ref.DTMManagerDefault");
        }

        configured = true;
    }

    public static ParserConfig newConfig(boolean disableCompression, boolean incremental, ScriptEvaluator eventHandler) {
        ParserConfig config = new ParserConfig();
        config.applyDefaults();
        config.getSettings().setValidating(false);
        config.getSettings().setCoalescing(false);
        config.getSettings().setScriptingEnabled(false);
        config.getSettings().setCompressionEnabled(!disableCompression);
        config.getSettings().setLenient(true);
        if (incremental) {
            config.getSettings().setScriptEvaluator(new DefaultScriptEvaluator());
        } else {
            config.getSettings().setBuffered(true);
        }

        // A handler overrides the incremental choice: scripting and buffering are on either way.
        if (eventHandler != null) {
            config.getSettings().setScriptingEnabled(true);
            config.getSettings().setBuffered(true);
            config.getSettings().setCoalescing(false);
            config.getSettings().setScriptEvaluator(eventHandler);
            config.getSettings().setFallbackEvaluator(new DefaultScriptEvaluator());
        }

        // The max size of 16777216 (2^24) is set after refresh.
        config.getSettings().refresh();
        config.getSettings().setMaxSize(16777216);
        return config;
    }

    public static ParserConfig defaultConfig() {
        // Compression on, incremental, no event handler.
        return newConfig(false, true, null);
    }

    public static DocumentBuilderFactory newSecureParser() {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        // Each feature sits in its own try, so an unsupported one does not skip the rest. Any
        // other failure returns the factory as configured so far.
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
        // Runs once, before the factories are created.
        configureDtmManager();
        // One XPathFactory per thread, since XPathFactory instances are not thread-safe.
        factories = new ThreadLocal<XPathFactory>() {
            @Override
            protected final XPathFactory initialValue() {
                return XPathFactory.newInstance();
            }
        };
    }

    public static XPathFactory getXPathFactory() {
        return factories.get();
    }

    public static void registerSerializer(AppearanceStyle type, ModelSerializer serializer) {
        try {
            BindingContext.getInstance().getRegistry().register(new TypeKey(type), new SerializerHandler(new StreamOutputAdapter(serializer)));
        } catch (Exception e) {
            // Registration failures are logged, not thrown.
            LogConfig.logWarningError(e);
        }
    }
}
