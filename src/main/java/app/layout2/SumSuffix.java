package app.layout2;

/**
 * Puts " + " in front of both texts of the wrapped encoding, so "x" becomes " + x".
 */
final class SumSuffix extends SuffixEncoding
{
    public SumSuffix(final AbstractEncoding encoding) {
        super(encoding);
    }
    
    @Override
    final String getText() {
        return " + " + this.getEncoding().getText();
    }
    
    @Override
    final String getAlternateText() {
        return " + " + this.getEncoding().getAlternateText();
    }
}
