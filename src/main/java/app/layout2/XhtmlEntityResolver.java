/*
 * Resolves the standard XHTML DTD system identifiers to a bundled entity DTD resource and returns
 * a SAX InputSource that keeps the requested system and public ids. Any other identifier, or any
 * request while the mode flag is set, yields null.
 */
package app.layout2;

import app.core.FontLoader;
import app.core.ScriptEvaluator;
import app.core.SequenceConstants;
import app.core.StringUtils2;
import java.io.InputStream;

final class XhtmlEntityResolver implements ScriptEvaluator {
    private boolean mode;

    @Override
    public final Object evaluate(String returnType, String script, String accessMode) {
        if (this.mode) {
            return null;
        }
        if ("http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd".equals(script) || "http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd".equals(script) || "http://www.w3.org/TR/xhtml1/DTD/xhtml1-frameset.dtd".equals(script) || "http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd".equals(script) || "http://www.w3.org/TR/xhtml-basic/xhtml-basic11.dtd".equals(script)) {
            InputStream resIn = FontLoader.openResource("Aspose.Words.Resources.XhtmlEntities.dtd", Document.class);
            org.xml.sax.InputSource data = new org.xml.sax.InputSource(resIn);
            data.setSystemId(script);
            data.setPublicId(returnType);
            return data;
        }
        StringUtils2.indexOfMode(script, "-/W3C/DTD XHTML", SequenceConstants.FIVE);
        return null;
    }

    /**
     * Only 1 sets the flag; any other value clears it.
     */
    final void setMode(int i) {
        this.mode = i == 1;
    }
}
