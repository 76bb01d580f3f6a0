package app.core;

final class VisitorAdapter extends AbstractVisitor {
    
    /**
     * Does nothing; the transform is ignored.
     */
    final void accept (AffineTransform transform) {
    }
}
