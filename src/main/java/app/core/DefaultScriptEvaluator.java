package app.core;

import java.io.StringReader;

/**
 * Entity resolver that fetches nothing: every external entity or DTD is answered with empty text,
 * so a document that names one is read without going to the file system or the network.
 */
public final class DefaultScriptEvaluator implements ScriptEvaluator {

    @Override
    public Object evaluate(String publicId, String systemId, String baseUri) {
        org.xml.sax.InputSource empty = new org.xml.sax.InputSource(new StringReader(""));
        empty.setPublicId(publicId);
        empty.setSystemId(systemId);
        return empty;
    }
}
