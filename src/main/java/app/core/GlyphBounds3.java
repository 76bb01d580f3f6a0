/*
 * Computes the bounding rectangle of everything a metafile draws. computeBounds builds a draw
 * state with the default font factory and a no-op logger, hands this handler to a RecordReader and
 * runs readAll. processRecord then inspects the reader's current record, widens the running
 * min/max edges with its points, rectangles, paths or text corners, and applies the record to the
 * source context. Points are mapped through the context's transform and padded by half the stroke
 * width, except text corners, which are added as they are.
 */
package app.core;

final class GlyphBounds3 implements RecordHandler {
   private SourceContext state;
   private RecordReader reader;
   private float minX;
   private float minY;
   private float maxX;
   private float maxY;

   private GlyphBounds3(DrawState2 drawState) {
      super();
      // Starting at plus and minus Float.MAX_VALUE lets the first point replace both edges; if no
      // record adds a point, computeBounds passes these untouched values to Rectangle.fromEdges.
      this.minX = 3.4028235E38F;
      this.minY = 3.4028235E38F;
      this.maxX = -3.4028235E38F;
      this.maxY = -3.4028235E38F;
      this.reader = new RecordReader(drawState.getOwner(), this);
      this.state = new SourceContext(drawState);
   }

   private void includePoints(long[] points) {
      float halfWidth = this.getStrokeWidth();
      // The transform is applied to the array passed in, and the mapped values are then read back
      // from it; callers pass record arrays such as getCoords() directly, not copies.
      this.getFontState().getTransform().mapPackedPoints(points);
      long[] values = points;
      int count = points.length;

      for(int index = 0; index < count; ++index) {
         long point = values[index];
         this.extendBounds(point, halfWidth);
      }

   }

   private SourceContext getFontState() {
      return this.state;
   }

   /**
    * Adds points with neither transform nor padding; used for the text corners from TextRenderer3.
    */
   private void includeRawPoints(long[] points) {
      long[] values = points;
      int count = points.length;

      for(int index = 0; index < count; ++index) {
         long point = values[index];
         this.extendBounds(point, 0.0F);
      }

   }

   private void includeComponent(int index) {
      this.includeRect(((MetafileRegion)this.state.getObjectTable().get(index)).getBounds());
   }

   private void extendBounds(long point, float padding) {
      // The low 32 bits of a packed point hold the x coordinate as float bits.
      int xBits = (int)point;
      // Padding widens both sides: point (10, 4) with padding 1.5 tests 8.5 and 2.5 against the
      // minimums and 11.5 and 5.5 against the maximums.
      this.minX = Math.min(this.minX, Float.intBitsToFloat(xBits) - padding);
      this.minY = Math.min(this.minY, PackedPoint.getY(point) - padding);
      this.maxX = Math.max(this.maxX, Float.intBitsToFloat(xBits) + padding);
      this.maxY = Math.max(this.maxY, PackedPoint.getY(point) + padding);
   }

   private void includePoint(long point) {
      // Wrapped in a one-element array because the transform maps arrays; the mapped point is read
      // back from index 0.
      long[] points = new long[]{point};
      this.getFontState().getTransform().mapPackedPoints(points);
      this.extendBounds(points[0], this.getStrokeWidth());
   }

   public static Rectangle computeBounds(Metafile metafile, long origin) {
      DrawState2 drawState = new DrawState2(metafile, DefaultFontFactory.getInstance(), NoOpLogger.INSTANCE, false, origin);
      GlyphBounds3 bounds = new GlyphBounds3(drawState);
      bounds.reader.readAll();
      return Rectangle.fromEdges(bounds.minX, bounds.minY, bounds.maxX, bounds.maxY);
   }

   private void applyTransform(long position, TextRunLayout layout, PathSegments path, boolean hasWidths) {
      // Text starts at the context's current position when the context says to use it, otherwise
      // at the position stored in the record.
      long start = this.getFontState().usesCurrentPosition() ? this.getFontState().getCurrentPosition() : position;
      TextRenderer3 renderer = TextRenderer3.create(this.state, layout, start, hasWidths, path);
      this.includeRawPoints(renderer.corners());
   }

   private void applyOffset(WmfTextOutRecord record) {
      TextRunLayout layout = record.layout(this.getFontState().getEncoding(), this.getFontState().getFont(), this.getFontState().getCharacterSpacing(), this.state.getSettings().getSettings());
      this.applyTransform(record.getPosition(), layout, null, false);
   }

   private void visitPoint(SnapshotNode node) {
      this.includePoint(node.getTimestamp());
   }

   private void visitLine(CounterLoader line) {
      // The line runs from the current position, which state.apply has not yet changed for this
      // record, to the record's point.
      this.includePoint(this.getFontState().getCurrentPosition());
      this.includePoint(line.getValue());
   }

   private void visitShape(GlyphData glyph) {
      // When isItalic() is true, a path built from the getScale() rectangle is passed to the
      // renderer; otherwise none is.
      PathSegments path = glyph.isItalic() ? PathSegments.fromRect(glyph.getScale()) : null;
      TextRunLayout layout = glyph.layout(this.getFontState().getEncoding(), this.getFontState().getFont(), this.getFontState().getCharacterSpacing(), this.state.getSettings().getSettings());
      this.applyTransform(glyph.getPosition(), layout, path, glyph.getWidths() != null);
   }

   private void includeContours(long[][] contours) {
      long[][] values = contours;
      int count = contours.length;

      for(int index = 0; index < count; ++index) {
         long[] contour = values[index];
         this.includePoints(contour);
      }

   }

   private void includeRect(Rectangle rect) {
      // Only the top-left corner and the corner at x + width, y + height are added, each
      // transformed and padded by the stroke.
      this.includePoints(new long[]{PackedPoint.pack(rect.getX(), rect.getY()), PackedPoint.pack(rect.getX() + rect.getWidth(), rect.getY() + rect.getHeight())});
   }

   private float getStrokeWidth() {
      StrokeStyle stroke = this.getFontState().getStroke();
      // For example, width 3 pads each side by 1.5; a null stroke gives no padding.
      return stroke != null ? stroke.getWidth() / 2.0F : 0.0F;
   }

   private void includePath(PathSegments path) {
      Rectangle bounds = BoundsCalculator.getBounds(path);
      this.includeRect(bounds);
   }

   @Override
   public final boolean processRecord() {
      Rectangle bounds;
      // Record types not listed here only update the context at the end of this method.
      switch (this.reader.current().getType()) {
         case 298:
            this.includeComponent(((IndexRecord)this.reader.current().getData()).getIndex());
            break;
         case 299:
            this.includeComponent(((UnsignedShortField)this.reader.current().getData()).getValue());
            break;
         case 524:
            CachedSizeState size = (CachedSizeState)this.reader.current().getData();
            // A nonzero size overrides everything gathered so far: the bounds become 0, 0 to the
            // absolute low and high floats of the packed value, and returning false here also
            // skips state.apply.
            if (!FloatPacker.isZeroBits(size.getValue())) {
               this.minX = 0.0F;
               this.minY = 0.0F;
               this.maxX = Math.abs(Float.intBitsToFloat((int)size.getValue()));
               this.maxY = Math.abs(FloatPacker.highFloat(size.getValue()));
               return false;
            }
            break;
         case 531:
            this.visitLine((CounterLoader)this.reader.current().getData());
            break;
         case 552:
            this.includeComponent(((DimensionRecord)this.reader.current().getData()).getHeight());
            break;
         case 804:
            this.includePoints(((SimpleGlyph2)this.reader.current().getData()).getCoords());
            break;
         case 805:
            this.includePoints(((PointValues)this.reader.current().getData()).getValues());
            break;
         case 1048:
            bounds = ((BoundsLayer)this.reader.current().getData()).getBounds();
            this.includeRect(bounds);
            break;
         case 1051:
            bounds = ((BoundsLayer)this.reader.current().getData()).getBounds();
            this.includeRect(bounds);
            break;
         case 1055:
            this.visitPoint((SnapshotNode)this.reader.current().getData());
            break;
         case 1065:
            this.includeComponent(((BitmapHeader)this.reader.current().getData()).getPlanes());
            break;
         case 1313:
            this.applyOffset((WmfTextOutRecord)this.reader.current().getData());
            break;
         case 1336:
            this.includeContours(((LongMatrixHolder)this.reader.current().getData()).getRanges());
            break;
         case 1564:
            bounds = ((FontInitializer)this.reader.current().getData()).getFont();
            this.includeRect(bounds);
            break;
         case 1565:
            bounds = ((ResolutionState)this.reader.current().getData()).getBounds();
            this.includeRect(bounds);
            break;
         case 2071:
         case 2074:
         case 2096:
            this.includePath(((PaintRecord)this.reader.current().getData()).getBrush());
            break;
         case 2368:
         case 2881:
         case 3907:
            bounds = Rectangle.fromIntRect(((AreaRecord)this.reader.current().getData()).getArea());
            this.includeRect(bounds);
            break;
         case 2610:
            this.visitShape((GlyphData)this.reader.current().getData());
      }

      // Applied after measuring, so each record is measured against the state left by earlier
      // records.
      this.state.apply(this.reader.current());
      return true;
   }
}
