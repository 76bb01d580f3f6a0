/*
 * A reusable record of a name's namespace, local name and prefix, plus text cut lazily from a
 * source string at start. reset refills the record and clears the cached text and prefix. toName
 * builds a javax.xml QName. matches compares a local name and a prefix.
 */
package app.core;

import javax.xml.namespace.QName;

final class QualifiedName2 {

    protected String localName;
    protected String namespace;
    protected String prefix;
    protected String text;
    protected int start;

    public QualifiedName2(String namespace, String localName, int start) {
        this.localName = localName;
        this.namespace = namespace;
        this.start = start;
    }

    /**
     * The first call caches the result, so later calls return it whatever string they pass. A
     * start of 0 uses the whole string as it is.
     */
    public final String resolve(String whole) {
        if (text == null) {
            text = (start == 0) ? whole : whole.substring(start);
        }

        return text;
    }

    public final void setText(String value) {
        this.text = value;
    }

    public final void reset(String namespace, String localName, int start) {
        this.localName = localName;
        this.namespace = namespace;
        this.start = start;
        this.prefix = this.text = null;
    }

    public final QName toName() {
        String nss = namespace;

        if (nss == null) {
            String pfx = this.prefix;

            // Without a namespace, a prefix still yields a QName with an empty namespace URI.
            return (pfx == null) ? new QName(localName)
                    : new QName("", localName, pfx);
        }

        String pfx = this.prefix;
        return new QName(nss, localName, pfx == null ? "" : pfx);
    }

    protected final boolean matches(String pre, String local) {
        /* Matches when the local names are equal and the prefixes are */
        /* equal or both empty. */
        String twoPrefix = prefix;

        // The reference comparison is a shortcut before equals.
        if (local == localName || local.equals(localName)) {
            if (pre == twoPrefix) {
                return true;
            }

            // a null prefix counts as the empty prefix (i.e. "")
            if (pre == null) {
                // For example, a null pre matches a stored prefix of "".
                return twoPrefix == null || twoPrefix.length() == 0;
            }

            return twoPrefix != null && pre.equals(twoPrefix);
        }

        return false;
    }

    /**
     * Cached in the same text field as resolve, so whichever of the two runs first decides the
     * text.
     */
    public final String resolveRange(String source, int end) {
        if (text == null) {
            text = source.substring(start, end);
        }

        return text;
    }
}
