package app.core;

final class VisitorAdapter extends AbstractVisitor {
    
    /**
     * Does nothing; the transform is ignored.
     */
    final void accept (AffineTransform transform) {
    }

    /** The mask region of the record (its bounds); the picture reader does not clip by it. */
    private Rectangle maskRegion = Rectangle.EMPTY;

    final void accept(Rectangle maskRegion) {
        this.maskRegion = maskRegion;
    }
}
