/*
 * Plays metafile records into an ArrowBuilder, turning text, region, paint and bitmap records into
 * output nodes and logging types it does not draw. buildResult creates the SourceContext and
 * ArrowBuilder, then has the RecordReader, which was built with this renderer as its handler, read
 * the records. processRecord dispatches the reader's current record, then hands it to the
 * SourceContext. A raster operation that neither RecordDispatch nor the font source accepts, or an
 * unsupported flag on the output, marks the run failed.
 */
package app.core;

final class MetafileRenderer2 extends MetafileProcessor implements RecordHandler {
   /**
    * Created in buildResult; handlers write nodes here, and getState and getObjectTable reach the
    * device state and object table through its reader.
    */
   private ArrowBuilder output;
   /**
    * Created from the processor's context in buildResult and passed into the ArrowBuilder.
    */
   private SourceContext recordHandler;
   private FontSource2 fontSource;
   private RecordReader recordReader;
   /** The number of the record being played (1 for the first); raster tiles are keyed by it. */
   private int recordIndex;

   public MetafileRenderer2(DrawState2 state, FontSource2 fontSource, boolean flag) {
      super(state, flag);
      this.fontSource = fontSource;
      // The reader is given the owner of the state and this renderer as its RecordHandler.
      this.recordReader = new RecordReader(state.getOwner(), this);
   }

   /**
    * A raster operation RecordDispatch knows is written as a conditional record with the payload
    * scaled by the device scales. Otherwise setFlag on the font source decides: false logs the
    * operation, marks failure and still writes the scaled payload as a plain record, and true
    * draws a glyph keyed by the current record number.
    */
   private void drawBitmap(AbstractHeaderLoader record) {
      if (RecordDispatch.isKnownTag(record.getRasterOperation())) {
         byte[] node = record.getPayload(this.getState().getHorizontalScale(), this.getState().getVerticalScale());
         RecordDispatch.writeConditionalRecord(record, this.output, node);
      } else if (!this.fontSource.setFlag(record.getRasterOperation(), record.getMode())) {
         this.reportUnsupportedRop(record.getRasterOperation());
         byte[] node = record.getPayload(this.getState().getHorizontalScale(), this.getState().getVerticalScale());
         RecordDispatch.writeRecord(record, this.output, node);
      } else {
         PairedBytes glyph = new PairedBytes(record, this.getState().getHorizontalScale(), this.getState().getVerticalScale());
         int header = this.recordIndex;
         this.output.drawGlyph(glyph, header);
      }
   }

   private GdiObjectTable getObjectTable() {
      return this.output.getReader().getObjects();
   }

   private SourceContext getState() {
      return this.output.getReader().getDevice();
   }

   /**
    * Unlike the other reports, this one sets the failed flag as well as logging.
    */
   private void reportUnsupportedRop(int rasterOperation) {
      this.getLogger().log(2, 3, "{0} raster operation is not supported.", GdiNames.rasterOp3Name(rasterOperation));
      this.setFailed(true);
   }

   /**
    * Logs only, leaving the failed flag untouched.
    */
   private void reportUnsupportedRecord(int type) {
      this.getLogger().log(2, 3, "Record with '{0}' type is not supported.", type);
   }

   private void reportUnsupportedRecordNamed(int type) {
      String name = GdiNames.wmfRecordName(type);
      this.getLogger().log(2, 3, "'{0}' record is not supported.", name);
   }

   /**
    * If the device state uses the current position, that position replaces the record's own as the
    * start; the text renderer's node is then added to the output as is.
    */
   private void applyDrawCommand(long position, TextRunLayout layout, PathSegments clip, boolean hasWidths) {
      long start = !this.getState().usesCurrentPosition() ? position : this.getState().getCurrentPosition();
      TextRenderer3 renderer = TextRenderer3.create(this.output.getReader().getDevice(), layout, start, hasWidths, clip);
      Options node = renderer.render();
      renderer.corners();
      this.output.addNodeRaw(node);
   }

   /**
    * Lays out with the device's encoding, font and character spacing plus the context settings,
    * with no clip and no per-character widths.
    */
   private void handleTextRecord(WmfTextOutRecord record) {
      this.applyDrawCommand(
         record.getPosition(),
         record.layout(this.getState().getEncoding(), this.getState().getFont(), this.getState().getCharacterSpacing(), this.getContext().getSettings()),
         null,
         false
      );
   }

   private void handleSetWindowRecord(SnapshotNode record) {
      this.output.drawMarker(record.getTimestamp(), record.getCanvasState());
   }

   /**
    * Empty records draw nothing; otherwise the brush path is emitted with the record's opacity.
    */
   private void handlePaintRecord(PaintRecord record) {
      if (!record.isEmpty()) {
         this.output.emit(record.getBrush(), true, record.isOpaque());
      }
   }

   private void handleSelectRecord(ResolutionState record) {
      // Only a sample count other than 11141161 draws at the record's bounds.
      if (record.getSampleCount() != 11141161) {
         this.output.drawAtSimple(record.getBounds());
      }
   }

   private void handleBrushRecord(UnsignedShortField record) {
      // The record's value indexes the object table, and the cast throws ClassCastException if
      // that entry is not a MetafileRegion. The region is filled with the current color and given
      // a null stroke.
      MetafileRegion region = (MetafileRegion)this.getObjectTable().get(record.getValue());
      this.output.drawShape(region, null, this.getState().getCurrentColor());
   }

   private void handleClipRecord(CounterLoader record) {
      this.output.emit(PathSegments.fromPoint(this.getState().getCurrentPosition(), record.getValue()), true, false);
   }

   private void handleFontRecord(IndexRecord record) {
      // Same lookup by index, but the region gets a Color2.DEFAULT stroke and a null fill.
      MetafileRegion region = (MetafileRegion)this.getObjectTable().get(record.getIndex());
      this.output.drawShape(region, new StrokeStyle(Color2.DEFAULT), null);
   }

   private void handleEllipseRecord(BitmapHeader record) {
      // The height field gives the color, resolved by the device state, the width field gives the
      // stroke width, and the planes field gives the region index.
      StrokeStyle stroke = new StrokeStyle(this.getState().resolveColor(record.getHeight()), record.getWidth());
      MetafileRegion region = (MetafileRegion)this.getObjectTable().get(record.getPlanes());
      this.output.drawShape(region, stroke, null);
   }

   private void handleFillRecord(DimensionRecord record) {
      // Here the height field is the region index and the width field is the fill color.
      MetafileRegion region = (MetafileRegion)this.getObjectTable().get(record.getHeight());
      this.output.drawShape(region, null, this.getState().resolveColor(record.getWidth()));
   }

   private void handleStretchRecord(GlyphData record) {
      // Vertical records first draw at the record's scale; italic records clip the text to that
      // scale's rectangle, and widths are used only when the record has a widths array.
      if (record.isVertical()) {
         this.output.drawAt(record.getScale());
      }

      PathSegments clip = record.isItalic() ? PathSegments.fromRect(record.getScale()) : null;
      this.applyDrawCommand(
         record.getPosition(),
         record.layout(this.getState().getEncoding(), this.getState().getFont(), this.getState().getCharacterSpacing(), this.getContext().getSettings()),
         clip,
         record.getWidths() != null
      );
   }

   @Override
   public final boolean processRecord() {
      // Incremented before dispatch so that drawBitmap's glyph key is this record's number.
      this.recordIndex++;
      // Types 804, 805, 1048, 1051, 1336, 1564, 2071, 2074 and 2096 go to handlePaintRecord. Types
      // 532, 1045, 1046 and each type in an empty case group are skipped silently. Types 1049 and
      // 1352 are logged by name, and any type not matched anywhere is logged by number.
      int type = this.recordReader.current().getType();
      if (type == 531) {
         this.handleClipRecord((CounterLoader)this.recordReader.current().getData());
      } else if (type != 532) {
         if (type != 804 && type != 805) {
            if (type != 1045 && type != 1046) {
               if (type != 1048) {
                  if (type != 1049) {
                     if (type == 1564) {
                        this.handlePaintRecord((PaintRecord)this.recordReader.current().getData());
                     } else if (type == 1565) {
                        this.handleSelectRecord((ResolutionState)this.recordReader.current().getData());
                     } else {
                        switch (type) {
                           case 30:
                           case 53:
                           case 55:
                           case 247:
                           case 295:
                           case 313:
                           case 322:
                           case 329:
                           case 496:
                           case 505:
                           case 513:
                           case 529:
                           case 544:
                           case 561:
                           case 564:
                           case 1040:
                           case 1042:
                           case 1078:
                           case 1574:
                           case 1791:
                           case 3379:
                              break;
                           case 552:
                              this.handleFillRecord((DimensionRecord)this.recordReader.current().getData());
                              break;
                           case 1051:
                           case 1336:
                           case 2071:
                           case 2074:
                           case 2096:
                              this.handlePaintRecord((PaintRecord)this.recordReader.current().getData());
                              break;
                           case 1055:
                              this.handleSetWindowRecord((SnapshotNode)this.recordReader.current().getData());
                              break;
                           case 1065:
                              this.handleEllipseRecord((BitmapHeader)this.recordReader.current().getData());
                              break;
                           case 1313:
                              this.handleTextRecord((WmfTextOutRecord)this.recordReader.current().getData());
                              break;
                           case 1352:
                              this.reportUnsupportedRecordNamed(this.recordReader.current().getType());
                              break;
                           case 2368:
                           case 2881:
                           case 3907:
                              this.drawBitmap(((AreaRecord)this.recordReader.current().getData()).toBlit());
                              break;
                           case 2610:
                              this.handleStretchRecord((GlyphData)this.recordReader.current().getData());
                              break;
                           default:
                              switch (type) {
                                 case 258:
                                 case 259:
                                 case 260:
                                 case 261:
                                 case 262:
                                 case 263:
                                 case 264:
                                    break;
                                 default:
                                    switch (type) {
                                       case 298:
                                          this.handleFontRecord((IndexRecord)this.recordReader.current().getData());
                                          break;
                                       case 299:
                                          this.handleBrushRecord((UnsignedShortField)this.recordReader.current().getData());
                                          break;
                                       case 300:
                                       case 301:
                                       case 302:
                                          break;
                                       default:
                                          switch (type) {
                                             case 521:
                                             case 522:
                                             case 523:
                                             case 524:
                                             case 525:
                                             case 526:
                                             case 527:
                                                break;
                                             default:
                                                switch (type) {
                                                   case 762:
                                                   case 763:
                                                   case 764:
                                                      break;
                                                   default:
                                                      this.reportUnsupportedRecord(this.recordReader.current().getType());
                                                }
                                          }
                                    }
                              }
                        }
                     }
                  } else {
                     this.reportUnsupportedRecordNamed(this.recordReader.current().getType());
                  }
               } else {
                  this.handlePaintRecord((PaintRecord)this.recordReader.current().getData());
               }
            }
         } else {
            this.handlePaintRecord((PaintRecord)this.recordReader.current().getData());
         }
      }

      // Every record reaches the SourceContext after the handlers run, whether it was drawn,
      // skipped or reported.
      this.recordHandler.apply(this.recordReader.current());
      if (this.output.isUnsupported()) {
         this.setFailed(true);
      }

      // Returns false only when enabled and failed; a failed run with enabled false still returns
      // true.
      return !this.getEnabled() || !this.getFailed();
   }

   @Override
   protected final Options buildResult() {
      // Both fields must exist before readAll, since processRecord and the handlers dereference
      // them; the result node is read from the builder after readAll returns.
      this.recordHandler = new SourceContext(this.getContext());
      this.output = new ArrowBuilder(this.recordHandler, this.fontSource);
      this.recordReader.readAll();
      return this.output.getNode();
   }
}
