/*
 * Prefixes the host's key text and value text with " + ", so a key text of x gives " + x".
 */
package app.layout2;

final class SumSuffix extends NamedHolder
{
    public SumSuffix(final FrameSource encoding) {
        super(encoding);
    }
    
    @Override
    final String getKey() {
        return " + " + this.getHost().getKeyText();
    }
    
    @Override
    final String getValue() {
        return " + " + this.getHost().getValueText();
    }
}
