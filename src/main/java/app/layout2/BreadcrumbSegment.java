/*
 * A NamedHolder whose key and value are rebuilt from the host on each call: the host's key text
 * and value text, each prefixed with " > ". A host key text of Body gives the key " > Body".
 */
package app.layout2;

final class BreadcrumbSegment extends NamedHolder {
    public BreadcrumbSegment(FrameSource breadcrumbSource) {
        super(breadcrumbSource);
    }

    @Override // app.layout2.NamedHolder, app.layout2.FrameNode
    final String getKey() {
        String keyText = getHost().getKeyText();
        StringBuilder sb = new StringBuilder();
        sb.append(" > ");
        sb.append(keyText);
        return sb.toString();
    }

    @Override // app.layout2.NamedHolder, app.layout2.FrameNode
    final String getValue() {
        StringBuilder sb = new StringBuilder();
        sb.append(" > ");
        sb.append(getHost().getValueText());
        return sb.toString();
    }
}
