/*
 * A hyperlink field whose URL, anchor, tooltip, target and flags are read from switches in the
 * field's result object, and which chooses how the field result is produced. createFieldHandle
 * reuses nested content unless the raw text holds an error marker. Otherwise it shows text built
 * from the URL and anchor, and falls back to an error message when both are empty. When the field
 * has no owner, needsSeparatorUpdate turns on and getParserSource copies run formatting from range
 * 1 onto visited runs.
 */
package app.layout2;

import app.core.Casts;
import app.core.SequenceConstants;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.UriUtils;

public class HyperlinkField2 extends FieldBase implements ParserProvider, NameResolver2
{
    private static final StringIndexMap2 escapeMap;
    
    static {
        escapeMap = new StringIndexMap2("\\m", "\\n", "\\h", "\\l", "\\o", "\\t", "\\s");
    }
    
    /**
     * If value starts with prefix plus ':', drops the first prefix.length()+1 chars; for example,
     * "url:a.htm" with prefix "url" gives "a.htm". Empty values come back unchanged.
     */
    private static String stripPrefix(final String value, final String prefix) {
        if (StringUtils2.isEmpty(value)) {
            return value;
        }
        final String escaped = "" + prefix + ':';
        if (value.length() < escaped.length()
                || !StringUtils2.contains(value.substring(0, escaped.length()), escaped, SequenceConstants.FIVE)) {
            return value;
        }
        return StringUtils2.removeRange(value, 0, prefix.length() + 1);
    }
    
    private boolean isEmptyTarget() {
        // Having no owner is what turns on the separator refresh and the formatting-copy visitor
        // below.
        return this.getOwner2() == null;
    }
    
    private String getUrlText() {
        final String rawUrl = this.getUrl();
        return stripPrefix(rawUrl, "url");
    }
    
    private String buildDisplayText() {
        final String url = this.getUrlText();
        final String anchor = this.getSubAddress();
        String result = null;
        // For example, URL "url:a.htm" and anchor "top" give "a.htm - top". When both are empty,
        // the result stays null, which createFieldHandle turns into the error text.
        if (StringUtils3.isNotEmpty(url) && StringUtils3.isNotEmpty(anchor)) {
            result = StringUtils2.format("{0} - {1}", url, anchor);
        }
        else if (StringUtils3.isNotEmpty(url)) {
            result = url;
        }
        else if (StringUtils3.isNotEmpty(anchor)) {
            result = anchor;
        }
        return result;
    }
    
    private boolean isErrorText() {
        final String text = this.getRawText();
        return StringUtils2.contains(text, "Error!", SequenceConstants.FIVE);
    }
    
    @Deprecated
    @Override
    public int lookupIndex(final String argument) {
        int result = 0;
        // \m, \n and \h give 1, and \l, \o, \t and \s give 2; any argument not in the map gives 0.
        // Of these, \n and \h are read below with contains, and \o, \l, \t and \s with getValue.
        switch (HyperlinkField2.escapeMap.indexOf(argument)) {
            case 0:
            case 1:
            case 2: {
                result = 1;
                break;
            }
            case 3:
            case 4:
            case 5:
            case 6: {
                result = 2;
                break;
            }
        }
        return result;
    }
    
    @Override
    final Evaluator createFieldHandle() {
        // Nested content is reused only when the raw text lacks "Error!"; a field whose raw text
        // contains it is rebuilt from the URL and anchor instead.
        if (this.hasNestedContent() && !this.isErrorText()) {
            return new BlockElement(this);
        }
        final String displayText = this.buildDisplayText();
        if (displayText != null) {
            return new TextRunBuilder(this, displayText);
        }
        return new TextUpdateCommand(this, "Error! Hyperlink reference not valid.");
    }
    
    public String getUrl() {
        return this.getResultObject().getText(0, true, false);
    }
    
    final String getFullText() {
        // Uses the URL after any "url:" prefix has been removed.
        return UriUtils.joinFragment(this.getUrlText(), this.getSubAddress());
    }
    
    public boolean isNewWindow() {
        return this.getResultObject().contains("\\n");
    }
    
    public String getTooltip() {
        return this.getResultObject().getValue("\\o", false);
    }
    
    public String getSubAddress() {
        return this.getResultObject().getValue("\\l", false);
    }
    
    public String getTarget() {
        return this.getResultObject().getValue("\\t", false);
    }
    
    @Override
    protected boolean needsSeparatorUpdate() {
        return this.isEmptyTarget() || super.needsSeparatorUpdate();
    }
    
    @Deprecated
    @Override
    public NodeVisitor5 getParserSource() {
        if (this.isEmptyTarget()) {
            // The run properties come from the last text run found in range 1; if there is none,
            // the updater's visit changes nothing.
            return HyperlinkUpdater.createFrom(this);
        }
        return NoOpUpdater.INSTANCE;
    }
    
    final boolean hasHistoryFlag() {
        return this.getResultObject().contains("\\h");
    }
    
    final String getAnchor() {
        return this.getResultObject().getValue("\\s", false);
    }
    
    private static final class NoOpUpdater implements NodeVisitor5
    {
        static NoOpUpdater INSTANCE;
        
        static {
            NoOpUpdater.INSTANCE = new NoOpUpdater();
        }
        
        @Override
        public final void visit(final NodeRange nodeRange) {
            // Each text run in the range has its helper reset and then style id 85 applied; other
            // nodes are skipped.
            for (final Node2 node : nodeRange) {
                final TextRunBase2 textRun = Casts.castOrNull(node, TextRunBase2.class);
                if (textRun != null) {
                    textRun.getHelper().reset();
                    textRun.getHelper().applyStyleById(85);
                }
            }
        }
    }
    
    private static final class HyperlinkUpdater implements NodeVisitor5
    {
        private RunSource target;
        
        private HyperlinkUpdater(final RunSource target) {
            this.target = target;
        }
        
        static HyperlinkUpdater createFrom(final FieldBase source) {
            RunSource props = null;
            for (final Node2 node : source.getRangeFor(1)) {
                final TextRunBase2 textRun = Casts.castOrNull(node, TextRunBase2.class);
                if (textRun != null) {
                    props = textRun.getRunProps();
                }
            }
            return new HyperlinkUpdater(props);
        }
        
        @Override
        public final void visit(final NodeRange nodeRange) {
            if (this.target == null) {
                return;
            }
            for (final Node2 node : nodeRange) {
                final TextRunBase2 textRun = Casts.castOrNull(node, TextRunBase2.class);
                if (textRun != null) {
                    // copyResolved() is called again for every run rather than once per visit.
                    textRun.setRunProps((RunSource)this.target.copyResolved());
                }
            }
        }
    }
}
