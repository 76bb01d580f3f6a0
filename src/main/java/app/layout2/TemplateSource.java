/*
 * Field that yields the document's template name. The name is the stored template path, else the
 * built-in Template property, else "Normal.dotm", reduced to its file name unless the field's
 * switches contain \p. createFieldHandle wraps the name in a TextRunBuilder, and TEMPLATE_FACTORY
 * wraps it in a FontRef2.
 */
package app.layout2;

import app.core.PathUtils;
import app.core.StringIndexMap2;
import app.core.StringUtils2;

public class TemplateSource extends FieldBase implements NameResolver2 {
    static ElementProcessor2 TEMPLATE_FACTORY = new PrefixProcessorFactory();

    private static final StringIndexMap2 PREFIX_MAP = new StringIndexMap2("\\p");

    /**
     * Returns 1 only when PREFIX_MAP gives index 0 for prefix, else 0; lookupIndex passes through
     * to this.
     */
    static int prefixCode(String prefix) {
        return PREFIX_MAP.indexOf(prefix) == 0 ? 1 : 0;
    }

    /**
     * Falls back from the template path to the built-in Template property, then to "Normal.dotm". Without
     * the \p entry, only the file name is kept.
     */
    private static String resolveTemplateName(Document m, NameTable2 xh) {
        String path = m.getTemplatePath();

        if (StringUtils2.isEmpty(path)) {
            // The document-properties value is consulted only when the template path is empty.
            path = m.getDocumentProps().getTemplate();
        }

        if (StringUtils2.isEmpty(path)) {
            path = "Normal.dotm";
        }

        // The \p switch is checked on the field's own name table, so the same document can give a
        // full path or a bare file name depending on the field.
        if (!xh.contains("\\p")) {
            return PathUtils.getFileName(path);
        }

        return path;
    }

    @Override
    @Deprecated
    public int lookupIndex(String name) {
        return prefixCode(name);
    }

    @Override
    final Evaluator createFieldHandle() {
        // The main document is reached through the field's start node, so the field must already
        // sit in a document.
        Document m = getStartNode().getMainDocument();
        NameTable2 xh = getResultObject();
        String prefix = resolveTemplateName(m, xh);
        return new TextRunBuilder(this, prefix);
    }

    private static final class PrefixProcessorFactory implements ElementProcessor2 {
        @Override
        public final AbstractEncoding createProcessor(Document m, NameTable2 xh) {
            return new FontRef2(resolveTemplateName(m, xh));
        }
    }
}
