package app.layout2;

import app.core.ArrayAccessor;
import app.core.Buffer2;
import app.core.DataReader;
import app.core.ImageFormats;
import app.core.ObjectUtils;
import app.core.PageBox;
import app.core.StringUtils2;
import app.core.TextEncoding;

final class DocumentRenderer2 {
   private int fieldDepth;
   private RunList2 runStack = new RunList2();
   private BulletPictureHandler footnotePos = new BulletPictureHandler();
   private PictureBulletHandler endnotePos = new PictureBulletHandler();
   private ItemIndexApplier headerPos = new ItemIndexApplier();
   private RecordApplier commentPos = new RecordApplier();
   private TextboxApplier textboxPos = new TextboxApplier();
   private SelectionReset textboxEndPos = new SelectionReset();
   private ListItemPainter annotationPos = new ListItemPainter();
   private SpanAppender annotationEndPos = new SpanAppender();
   private NoOpBorderVisitor shapeAnchorPos = new NoOpBorderVisitor();
   private NoOpBorderVisitor shapeAnchorEndPos = new NoOpBorderVisitor();
   private PictureApplier picturePos = new PictureApplier();
   private PropertyApplier drawingPos = new PropertyApplier();
   private int cachedCp = -1;
   private TextSlice cachedRun;
   private int stopCp;
   private DocumentReader document;
   private int storyType;
   private TableStateTracker tableState;
   private int sectionIndex;

   DocumentRenderer2(DocumentReader document) {
      this(document, 0);
   }

   private DocumentRenderer2(DocumentReader document, int storyType) {
      this.document = document;
      this.storyType = storyType;
      this.tableState = new TableStateTracker(document.getObjectPoolRef());
   }

   private void processShape(ShapeBase shape) {
      if(shape.isPlaceholder()) {
         GroupShape group = (GroupShape)shape;

         for(Node2 child = group.getLastChild(); child != null; child = child.getPreviousSibling()) {
            this.processShape((ShapeBase)child);
         }
      } else {
         SubDocEntry span = this.document.getSubDocTables(this.storyType).findEntry(shape.getShapeId());
         if(span != null && span.getLength() > 0) {
            ChartPart chart = (ChartPart)shape;
            this.document.getObjectPoolRef().writeNode(chart);
            DocumentRenderer2 renderer = new DocumentRenderer2(this.document, LanguageCodes.mapTextBoxSubdoc(this.storyType));
            renderer.renderRange(span.getStart(), span.getLength(), (RunScanner)null);
            this.document.getObjectPoolRef().end();
         }
      }

   }

   private boolean isFloatingShape(ShapeBase shape) {
      if(shape == null) {
         return false;
      } else if(!shape.isMovableX()) {
         return shape.getParentNode() != null;
      } else {
         ListCollection list = this.document.getDocument().getLists();

         for(int i = 0; i < list.getPictureBulletCount(); ++i) {
            if(ObjectUtils.isSameObject(shape, list.getPictureBullet(i))) {
               return true;
            }
         }

         return false;
      }
   }

   private void updateShapeLayout(ShapeBase shape) {
      if(this.document.isOverrideFlagSet()) {
         shape.setMovableXFlag(true);
      } else if(shape.isMovableX()) {
         shape.setMovableXFlag(false);
      }

   }

   private void updateCachedCp(int cp) {
      if(this.storyType == 0 || this.storyType == 2) {
         if(this.cachedCp < 0 || this.cachedCp < cp) {
            SubDocTables tables = this.document.getSubDocTables(this.storyType);
            int storyPos = Integer.MAX_VALUE;

            try {
               storyPos = this.document.getFib().toStoryOffset(cp);
            } catch (Exception ignored) {
               // an unmapped position keeps Integer.MAX_VALUE
            }

            int blockIndex = new PositionLookup(tables.getBlockMap(), storyPos).getValue();
            this.cachedCp = this.document.getFib().getSubdocStart(this.storyType, blockIndex);
         }

      }
   }

   private void updateAnchors(int cp) {
      FontTable ft = this.document.getStyleTable();
      this.footnotePos.apply(this.document, ft.getFontTable(), cp);
      this.endnotePos.apply(this.document, ft.getAltTable(), cp);
      BookmarkTable bt = this.document.getBookmarkTable();
      this.headerPos.apply(this.document, bt.getListEntries(), cp);
      this.commentPos.apply(this.document, bt.getOverrides(), cp);
      FactoidData factoidData = this.document.getFactoidData();
      this.textboxPos.apply(this.document, factoidData.getSmartTagLinks(), cp);
      this.textboxEndPos.apply(this.document, factoidData.getFactoidLinks(), cp);
      CommentSerializer comments = this.document.getComments();
      this.annotationPos.apply(this.document, comments.getAnchors(), cp);
      this.annotationEndPos.apply(this.document, comments.getRanges(), cp);
      StoryTable fni = this.document.getFootnoteIndex();
      StoryTable eni = this.document.getEndnoteIndex();
      this.shapeAnchorPos.apply(this.document, fni.getEntries(), cp);
      this.shapeAnchorEndPos.apply(this.document, eni.getEntries(), cp);
      this.picturePos.apply(this.document, this.document.getPictureAnchors(), 0);
      this.drawingPos.apply(this.document, this.document.getAttributeAnchors(), cp);
   }

   private void renderHeaderFor(int type) {
      Interval span = this.document.getStoryRanges().getRowBounds(this.sectionIndex);
      if(span != null && span.getLength() > 0) {
         DocumentRenderer2 renderer = new DocumentRenderer2(this.document, 2);
         this.document.getObjectPoolRef().writeInt(type);
         renderer.renderRange(span.getStart(), span.getLength(), (RunScanner)null);
         this.document.getObjectPoolRef().finish();
      }

      ++this.sectionIndex;
   }

   private void renderFooterFor(int type) {
      Interval span = this.document.getStoryRanges().getRowBounds(this.sectionIndex);
      if(span != null && span.getLength() > 0) {
         DocumentRenderer2 renderer = new DocumentRenderer2(this.document, 2);
         this.document.getObjectPoolRef().setIndent(type);
         renderer.renderRange(span.getStart(), span.getLength(), (RunScanner)null);
         this.document.getObjectPoolRef().endSubStory();
      }

      ++this.sectionIndex;
   }

   private void renderHeadersFooters(int hfd) {
      if((hfd & 1) != 0) {
         this.renderFooterFor(0);
      }

      if((hfd & 2) != 0) {
         this.renderFooterFor(1);
      }

      if((hfd & 4) != 0) {
         this.renderFooterFor(2);
      }

      if((hfd & 8) != 0) {
         this.renderFooterFor(3);
      }

      if((hfd & 16) != 0) {
         this.renderFooterFor(4);
      }

      if((hfd & 32) != 0) {
         this.renderFooterFor(5);
      }

   }

   private void emitTextRuns(DocumentProperties props) {
      this.document.getObjectPoolRef().reset();
      int runLength = this.runStack.getTotalLength();
      RunSource tokenRef = null;
      boolean hasError = false;

      for(int ri = 0; ri < this.runStack.size(); ++ri) {
         TextSlice run = this.runStack.get(ri);
         int ci = 0;

         while(ci < run.getChars().length) {
            int cp = run.toCharOffset(ci);
            ArrayAccessor runProps = new ArrayAccessor<>(tokenRef);
            ArrayAccessor token = new ArrayAccessor<>(null);
            int size = this.document.renderObject(cp, run.getSpan().getFragment().getPayload(), runProps, token);
            tokenRef = (RunSource)runProps.get();
            ParseToken pointer = (ParseToken)token.get();
            if(size == cp) {
               break;
            }

            size -= cp;
            if(size < (run.isRtl()?2:1)) {
               size = run.isRtl()?2:1;
               hasError = true;
            }

            size >>= run.isRtl()?1:0;
            size = Math.min(run.getChars().length - ci, size);
            this.renderCharacters(tokenRef, pointer, run, ci, size, runLength == size);
            ci += size;
            runLength -= size;
         }
      }

      if(hasError) {
         this.reportError(StringUtils2.format("File is corrupted, data loss at FC: 0x{0:x4}.", this.runStack.get(0).toCharOffset(0)));
      }

      this.document.getObjectPoolRef().writeSource(props, tokenRef);
   }

   private boolean isBackspaceField(char ch, int cp) {
      if(ch != 8) {
         return false;
      } else if(this.storyType == 0 || this.storyType == 2) {
         ShapeAnchor anchor = this.document.getSubDocTables(this.storyType).findBlock(this.document.getFib().toStoryOffset(cp));
         return anchor != null;
      } else {
         return false;
      }
   }

   private void reportWarning(int level, String text) {
      this.document.getObjectPoolRef().writeLabel(level, text);
   }

   private void reportError(String text) {
      this.reportWarning(16777216, text);
   }

   private void renderPicf(RunSource props, int fc) {
      this.document.getDataStream().getStream().seek(fc);
      PictureFormat picf = new PictureFormat(this.document.getDataStream());
      if((picf.cbHeader != 58 && picf.cbHeader != 68) || picf.lcb < picf.cbHeader || (long)picf.lcb > this.document.getDataStream().getStream().size() - (long)fc) {
         this.reportError(StringUtils2.format("Invalid PICF structure at 0x{0:x4}, shape is ignored.", fc));
      } else {
         this.document.getDataStream().getStream().seek(fc + picf.cbHeader);
         switch(picf.mfpMm) {
            case 8:
               int dataLength = picf.lcb - picf.cbHeader;
               byte[] data = this.document.getDataStream().readBytes(dataLength);
               ChartPart chart = new ChartPart(this.document.getDocument(), 75);
               chart.setSizeCode4097(0);
               if(data.length > 0) {
                  chart.getImageData().setPictureBytes(data);
               }

               chart.setRunPr(props);
               picf.applyTo(chart);
               this.document.getObjectPoolRef().writeTag(chart);
               break;
            case 94:
            case 102:
               String name = CommentReader.readString(this.document.getDataStream(), false, false);
               this.renderPicfShape(picf, props, picf.lcb - picf.cbHeader - name.length() - 1);
               break;
            case 100:
               this.renderPicfShape(picf, props, picf.lcb - picf.cbHeader);
               break;
            default:
               this.reportError(StringUtils2.format("Invalid PICF structure at 0x{0:x4}, shape is ignored.", fc));
         }

      }
   }

   private void emitText(String text, RunSource props) {
      this.document.getObjectPoolRef().writeNamedRef(text, props);
   }

   private FlaggedRange findShapeByCp(int cp, Cursor2 index) {
      index.setIndex(0);
      FlaggedRange range;
      if(this.storyType == 0) {
         int storyPos = this.document.getFib().toStoryOffset(cp);
         range = this.document.getFootnoteIndex().findAt(storyPos);
         if(range == null) {
            index.setIndex(1);
            range = this.document.getEndnoteIndex().findAt(storyPos);
         }
      } else {
         range = null;
      }

      return range;
   }

   private void renderAnnotation(int cp, RunSource props) {
      CommentSerializer comments = this.document.getComments();
      int authorIdx = comments.getAuthors().indexOf(cp);
      if(authorIdx < 0) {
         this.reportError(StringUtils2.format("Invalid annotation reference at local CP: 0x{0:x4}.", cp));
      } else {
         FileHeaderRecord author = (FileHeaderRecord)comments.getAuthors().get(authorIdx);
         String initials = comments.getComment(author.width);
         int endAuthorIndex = -1;
         if(author.pageIndex != 0) {
            int id = author.pageIndex + authorIdx;
            if(id >= 0) {
               FileHeaderRecord endAuthor = (FileHeaderRecord)comments.getAuthors().get(id);
               endAuthorIndex = endAuthor.height;
            }
         }

         this.document.getObjectPoolRef().writeSpan(author.height, endAuthorIndex, initials, author.label, DttmConverter.decodeDttm(author.dateTime), props);
         DocumentRenderer2 renderer = new DocumentRenderer2(this.document, 3);
         int annStart = comments.getDates().getFixedValue(authorIdx);
         int annLength = comments.getDates().getFixedValue(authorIdx + 1) - annStart;
         renderer.renderRange(annStart, annLength, (RunScanner)null);
         this.document.getObjectPoolRef().beginBlock();
      }
   }

   private void renderOleObject(RunSource props, int offset) {
      OleObjectWriter pool = this.document.getObjectPoolEntry(offset);
      if(pool != null) {
         ChartPart chart = new ChartPart(this.document.getDocument());
         chart.setFlag4155(-2);
         chart.setRunPr(props);
         chart.setSizeCode4097(0);
         Buffer2 metaBuffer = pool.getMetaStream();
         if(metaBuffer != null && (metaBuffer.size() < 8L || metaBuffer.size() - 8L > (long)Integer.MAX_VALUE)) {
            this.reportError("OLE 1.0 object stream 'META' is invalid, possible image size problem.");
         } else if(metaBuffer != null) {
            int dataLength = (int)(metaBuffer.size() - 8L);
            byte[] data = new byte[dataLength];
            metaBuffer.seek(0L);
            DataReader reader = new DataReader(metaBuffer);
            reader.readWord();
            int xExt = reader.readWord() & 0xffff;
            int yExt = 0xffff & reader.readWord();
            reader.readWord();
            metaBuffer.read(data, 0, dataLength);
            // the metafile extents are in hundredths of a millimetre
            PageBox chartBox = PageBox.ofSizeAtResolution((int)((double)xExt / 2540.0D * 1963.0D), (int)((double)yExt / 2540.0D * 1963.0D), 1963.0D);
            chart.getImageData().setPictureBytes(ImageFormats.writeTiffWithInfo(data, chartBox));
         } else {
            this.reportError("OLE 1.0 object stream 'META' is missing, possible image size problem.");
         }

         Buffer2 picBuffer = pool.getPicStream();
         if(picBuffer != null) {
            DataReader reader = new DataReader(picBuffer);
            picBuffer.seek(12L);
            reader.readWord();
            reader.readWord();
            reader.readWord();
            reader.readWord();
            int rawWidth = reader.readInt();
            int rawHeight = reader.readInt();
            picBuffer.seek(44L);
            int displayWidth = reader.readInt();
            int displayHeight = reader.readInt();
            reader.readInt();
            reader.readInt();
            reader.readInt();
            reader.readInt();
            double worldUnit = (double)rawWidth / 20.0D * (double)displayWidth / 1000.0D;
            double worldHeight = (double)rawHeight / 20.0D * (double)displayHeight / 1000.0D;
            chart.setHeightRaw(worldUnit);
            chart.setHeightNoScale(worldHeight);
         }

         this.document.getObjectPoolRef().writeTag(chart);
      }
   }

   private void renderShape(int cp, RunSource props) {
      SubDocTables tables = this.document.getSubDocTables(this.storyType);
      ShapeAnchor shapeTable = tables.findBlock(cp);
      if(shapeTable == null) {
         this.reportError("Couldn't get FSPA structure for shape, shape is ignored.");
      } else {
         int officeArtSubDocType = LanguageCodes.mapSubdocType(this.storyType);
         ShapeBase shape = this.document.getDrawingShape(shapeTable.shapeId, officeArtSubDocType);
         boolean isFloating = this.isFloatingShape(shape);
         if(isFloating) {
            if(officeArtSubDocType != 0 || shape.isPlaceholder() || shape.isMovableX()) {
               shape = null;
            } else {
               shape = (ShapeBase)shape.copy(false);
               if(shapeTable.isEmpty()) {
                  shapeTable = matchShapeAnchor(tables, shapeTable);
               }
            }
         }

         if(shape == null) {
            this.reportError("Couldn't get OfficeArt record for shape, shape is ignored.");
         } else {
            shapeTable.applyTo(shape, this.document.getFib().nFib > 193);
            shape.setRunPr(props);
            if(!shape.isPlaceholder()) {
               this.updateShapeLayout(shape);
            }

            this.document.getObjectPoolRef().writeTag(shape);
            this.processShape(shape);
         }
      }
   }

   private void renderPicture(RunSource props, int loPart) {
      int code = this.document.getObjectPoolRef().count();
      if(Flags.isFormField(code)) {
         this.document.getDataStream().getStream().seek(loPart);
         ViewSettings2 field = FormFieldCodec.readField(this.document.getDataStream(), this.document.getFib().nFib);
         if(field != null) {
            this.document.getObjectPoolRef().writeLink(field, props);
         }
      }

      if(Flags.hasBinaryData(code)) {
         DataReader stream = this.document.getDataStream();
         stream.getStream().seek(loPart);
         int dataLength = stream.readInt();
         short offset = stream.readShort();
         stream.readBytes(62);
         int length = dataLength - offset;
         if(length < 0 || (long)length > stream.getStream().size() - ((long)loPart + 68L)) {
            this.reportError(StringUtils2.format("Invalid binary data length at 0x{0:x4}, data is ignored.", loPart));
         } else {
            byte[] data = stream.readBytes(length);
            this.document.getObjectPoolRef().writeBytes(data);
         }
      }

   }

   private boolean isSectionEnd(TextSlice run, int i) {
      if(run != this.cachedRun) {
         this.cachedRun = run;
         int cpLen = run.toTextOffset(i + 1);
         PositionLookup index = new PositionLookup(this.document.getSectionTable(), cpLen);
         if(!index.hasNext()) {
            this.stopCp = index.getValue() - run.toTextOffset(1);
         } else {
            this.stopCp = -1;
         }
      }

      if(i == this.stopCp) {
         this.cachedRun = null;
         return true;
      } else {
         return false;
      }
   }

   private static boolean isParagraphEnd(char ch) {
      return ch == 12 || ch == 7 || ch == 13;
   }

   private StyleBundle sliceRun(TextSlice run, int startIndex, int endIndex, boolean isLastInRow) {
      TextSlice slice = new TextSlice(run, startIndex, endIndex + 1, isLastInRow);
      this.runStack.add(slice);
      return this.document.getShapeStyle(run.toCharOffset(endIndex), this.runStack.getLastStyle());
   }

   private static ShapeAnchor matchShapeAnchor(SubDocTables tables, ShapeAnchor anchor) {
      for(int i = 0; i < tables.getBlockMap().size(); ++i) {
         ShapeAnchor next = tables.getBlockMap().get(i);
         if(ObjectUtils.isSameObject(anchor, next)) {
            break;
         }

         if(next.shapeId == anchor.shapeId) {
            anchor = next;
            break;
         }
      }

      return anchor;
   }

   private void renderSpecialChar(char ch, int cp, RunSource props, ParseToken pointer) {
      int storyPos = this.document.getFib().toStoryOffset(cp);
      switch(ch) {
         case 1:
            if(pointer.isFlagged) {
               this.renderPicture(props, pointer.index);
            } else if(pointer.isSet) {
               this.renderOleObject(props, pointer.index);
            } else {
               this.renderPicf(props, pointer.index);
            }
            break;
         case 5:
            if(this.storyType == 0) {
               this.renderAnnotation(storyPos, props);
            } else {
               this.document.getObjectPoolRef().writeChar(ch, props);
            }
            break;
         case 8:
            this.renderShape(storyPos, props);
            break;
         case 19:
            TextFlags field = this.document.getFieldTable().getField(this.storyType, storyPos);
            if(field == null) {
               field = new TextFlags(19, 0);
            }

            int id = this.document.getFieldTable().findPosition(this.storyType, storyPos);
            LookupTable table = this.document.getDocument().getDocumentProps().hyperlinkTable;
            String name = null;
            if(table != null) {
               name = table.lookup(this.storyType, id);
            }

            this.document.getObjectPoolRef().writeRef(props, field.getLevel(), name);
            ++this.fieldDepth;
            break;
         case 20:
            OleObjectWriter pool = null;
            if(pointer.isMarked && pointer.isSet) {
               pool = this.document.getObjectPoolEntry(pointer.index);
            }

            this.document.getObjectPoolRef().writeTarget(props, pool);
            break;
         case 21:
            boolean locked = false;
            boolean lockDirty = false;
            boolean nested = false;
            field = this.document.getFieldTable().getField(this.storyType, storyPos);
            if(field != null) {
               locked = field.hasFlag4();
               lockDirty = field.hasFlag16();
               nested = field.hasFlag32();
            }

            this.document.getObjectPoolRef().writeFlags(props, lockDirty, locked, nested);
            --this.fieldDepth;
            break;
         case 40:
            props.setStyleName(pointer.text);
            props.removeValue(400);
            props.setProperty(890, Boolean.TRUE);
            this.emitText(Character.toString(pointer.symbol), props);
            break;
         case 60:
            this.reportWarning(1, "Violation of i4i's patent #5,787,449. Custom xml will no longer be supported.");
            break;
         case 62:
            break;
         default:
            this.document.getObjectPoolRef().writeChar(ch, props);
      }

   }

   private void renderRange(int cp, int length, RunScanner scanner) {
      int start = this.document.getFib().getSubdocStart(this.storyType, cp);
      this.updateAnchors(start);
      int index = this.document.getPieceTable().findPieceIndex(start);
      if(index == -1) {
         this.reportWarning(1, "Cannot find a piece for the position, continue.");
      } else {
         int subDocLength = start - this.document.getPieceTable().getPiece(index).getPosition().getStart();

         while(length > 0 && index < this.document.getPieceTable().getPieceCount()) {
            SymbolEntry piece = this.document.getPieceTable().getPiece(index);
            int pieceStart = piece.offset;
            int pieceLength = piece.getPosition().getLength();
            if(subDocLength > 0) {
               pieceStart += (piece.isCompressed?2:1) * subDocLength;
               pieceLength -= subDocLength;
            }

            this.document.getMainStream().getStream().seek(pieceStart);
            if(pieceLength > length) {
               pieceLength = length;
            }

            int bytesPerChar = piece.isCompressed?2:1;
            char[] chars = (piece.isCompressed?TextEncoding.utf16Le():this.document.getCharset()).decodeBytes(this.document.getMainStream().readBytes(bytesPerChar * pieceLength)).toCharArray();
            TextSlice slice = new TextSlice(chars, new ReferenceIndex(piece, subDocLength), pieceStart);
            this.renderRun(slice, scanner);
            length -= pieceLength;
            ++index;
            subDocLength = 0;
         }

         if(this.runStack.size() > 0) {
            StyleBundle bundle = new StyleBundle(new DocumentProperties(), new ParagraphState(), new ParseContext());
            this.finishSegment(this.runStack.get(0), 0, bundle);
         }

      }
   }

   private void renderSectionBreak(TextSlice run, int start, int index) {
      char c = run.getChars()[index];
      int cp = run.toTextOffset(index + 1);
      ColumnInfo tap = this.document.getRunProperties(cp);
      boolean isSectEnd = true;
      if(c != 12) {
         this.reportError(StringUtils2.format("Invalid section break character at CP: {0}.", cp));
         char prev = index > 0?run.getChars()[index - 1]:'\u0000';
         isSectEnd = prev == 13 || index == 0 || tap != null && tap.getPageColumns() == 0;
      }

      StyleBundle bundle = this.sliceRun(run, start, index, false);
      this.finishSegment(run, index, bundle);
      if(bundle.style.tableDepth != 0) {
         this.reportError("Section breaks are not allowed inside tables by DocKit.");
      } else if(this.tableState.currentState() != 0) {
         this.reportError("Section breaks are not allowed inside tables by DocKit.");
      } else if(this.storyType != 0) {
         this.reportError("Section breaks allowed only inside main document.");
      } else if(isSectEnd) {
         this.document.getObjectPoolRef().rewind();
         this.document.getObjectPoolRef().clear2();
         if(tap == null) {
            this.reportError("Section properties is missed, used defaults.");
            tap = new ColumnInfo();
         }

         this.document.getObjectPoolRef().writeBlock(tap);
         int hfd = FileInformationBlock.isWord95(this.document.getFib().nFib)?((Integer)tap.get(2650)).intValue():63;
         this.renderHeadersFooters(hfd);
         this.document.getObjectPoolRef().abort();
      }

   }

   private void finishSegment(TextSlice run, int length, StyleBundle bundle) {
      this.tableState.adjustNesting(bundle.style);
      int cp = run.toTextOffset(length);
      if(bundle.style.isRowEnd()) {
         ArrayAccessor runProp = new ArrayAccessor<>(null);
         ArrayAccessor token = new ArrayAccessor<>(null);
         this.document.renderObject(run.toCharOffset(length), run.getSpan().getFragment().getPayload(), runProp, token);
         RunSource props = (RunSource)runProp.get();
         token.get();
         Object value = props.get(130);
         if(value != null) {
            BoolExpr flagged = (BoolExpr)value;
            BoolExpr nullFlagged = BoolExpr.NULL_FLAGGED;
            if(flagged.getCode() == nullFlagged.getCode() || flagged.getCode() == BoolExpr.TRUE.getCode()) {
               bundle.format.setProperty(4520, Boolean.TRUE);
            }
         }

         props.moveTo(bundle.format, 14);
         props.moveTo(bundle.format, 12);
         this.footnotePos.setPosition(cp);
         this.endnotePos.setPosition(cp);
         this.headerPos.setPosition(cp);
         this.commentPos.setPosition(cp);
      } else {
         this.emitTextRuns(bundle.layout);
      }

      TextSlice probe = this.runStack.getLast();
      this.tableState.handleChar(bundle.style, bundle.format, probe.getSource());
      if(this.tableState.currentState() == 1) {
         int cellEndCp = cp + 1;
         if(this.footnotePos.getPosition() != cellEndCp && this.headerPos.getPosition() != cellEndCp) {
            this.footnotePos.setPosition(cellEndCp);
            this.endnotePos.setPosition(cellEndCp);
            this.headerPos.setPosition(cellEndCp);
            this.commentPos.setPosition(cellEndCp);
         }
      }

      this.runStack.clear();
   }

   private void renderRun(TextSlice run, RunScanner scanner) {
      int startIndex = 0;

      for(int i = 0; i < run.getChars().length; ++i) {
         if(this.isSectionEnd(run, i)) {
            this.renderSectionBreak(run, startIndex, i);
            startIndex = i + 1;
         } else if(isParagraphEnd(run.getChars()[i]) && this.hasDrawingAt(run, i)) {
            boolean isLastInRow = run.getChars()[i] == '\f';
            StyleBundle bundle = this.sliceRun(run, startIndex, i, isLastInRow);
            this.finishSegment(run, i, bundle);
            startIndex = i + 1;
         }

         if(scanner != null) {
            scanner.update(false);
         }
      }

      if(startIndex < run.getChars().length) {
         this.runStack.add(new TextSlice(run, startIndex, run.getChars().length, false));
      }

   }

   private void flushText(ParseToken pointer, RunSource props, TextSlice run, int startIndex, int length) {
      if(length != 0) {
         if(this.fieldDepth == 0 && pointer.value != null) {
            RunSource runProps = props;
            if(!props.containsKey(130)) {
               runProps.setValue2(130, pointer.value);
            }
         }

         String text = new String(run.getChars(), startIndex, length);
         this.emitText(text, props);
      }
   }

   private void renderCharacters(RunSource props, ParseToken pointer, TextSlice run, int startIndex, int count, boolean isLast) {
      if(!pointer.isPresent && count == 1 && run.getChars()[startIndex] == 21) {
         this.reportError(StringUtils2.format("Field char is invalid at FC: 0x{0:x4}.", run.toCharOffset(startIndex)));
         pointer.isPresent = true;
      }

      int end = startIndex + count;
      int indexShift = run.toTextOffset(startIndex) - startIndex;
      int prevTest = Writer2.hintClassOf(run.getChars()[startIndex]);
      boolean shapeOnly = false;
      int i = startIndex;

      while(i < end) {
         int linguisticChange = i + indexShift;
         this.updateCachedCp(linguisticChange);
         if(this.shapeAnchorPos.getPosition() == linguisticChange || this.shapeAnchorEndPos.getPosition() == linguisticChange) {
            shapeOnly = true;
         }

         char ch = run.getChars()[i];
         boolean shapeChanged = linguisticChange == this.cachedCp && ch != 8 && ch != 1;
         int languageCode = Writer2.hintClassOf(ch);
         boolean languageChanged = prevTest != languageCode && props.containsKey(400) && (prevTest == 0 || languageCode == 0);
         if(ch == 8 || pointer.isPresent || this.footnotePos.getPosition() == linguisticChange || this.endnotePos.getPosition() == linguisticChange || this.headerPos.getPosition() == linguisticChange || this.commentPos.getPosition() == linguisticChange || this.textboxPos.getPosition() == linguisticChange || this.textboxEndPos.getPosition() == linguisticChange || this.annotationPos.getPosition() == linguisticChange || this.annotationEndPos.getPosition() == linguisticChange || this.picturePos.getPosition() == linguisticChange || this.drawingPos.getPosition() == linguisticChange || shapeOnly || shapeChanged || languageChanged) {
            RunSource localProps = (RunSource)props.deepClone();
            if(!pointer.isPresent && i > startIndex) {
               this.flushText(pointer, localProps, run, startIndex, i - startIndex);
               startIndex = i;
               prevTest = languageCode;
            }

            this.footnotePos.setPosition(linguisticChange);
            this.headerPos.setPosition(linguisticChange);
            if(this.textboxPos.getPosition() != this.endnotePos.getPosition() && this.textboxPos.getPosition() != this.commentPos.getPosition()) {
               this.textboxPos.setPosition(linguisticChange);
               this.textboxEndPos.setPosition(linguisticChange);
               this.endnotePos.setPosition(linguisticChange);
               this.commentPos.setPosition(linguisticChange);
            } else {
               this.endnotePos.setPosition(linguisticChange);
               this.commentPos.setPosition(linguisticChange);
               this.textboxPos.setPosition(linguisticChange);
               this.textboxEndPos.setPosition(linguisticChange);
            }

            if(!FileInformationBlock.isWord95(this.document.getFib().nFib)) {
               this.annotationPos.setPosition(linguisticChange);
               this.annotationEndPos.setPosition(linguisticChange);
            }

            this.picturePos.setPosition(linguisticChange);
            this.drawingPos.setPosition(linguisticChange);
            if(shapeOnly) {
               NoOpBorderVisitor tags = this.shapeAnchorPos.getPosition() == linguisticChange?this.shapeAnchorPos:this.shapeAnchorEndPos;
               tags.setPosition(linguisticChange);
               Cursor2 index = new Cursor2(0);
               FlaggedRange range = this.findShapeByCp(linguisticChange, index);
               int storyType = index.getIndex();
               if(range != null) {
                  this.renderFieldShape(range, storyType, run, i, end, pointer, localProps);
                  startIndex = end;
               }

               shapeOnly = false;
            } else {
               if(pointer.isPresent || this.isBackspaceField(ch, linguisticChange)) {
                  this.renderSpecialChar(ch, linguisticChange, localProps, pointer);
                  startIndex = i + 1;
               }

               if(shapeChanged) {
                  int cp = this.document.getFib().toStoryOffset(linguisticChange);
                  this.renderShape(cp, localProps);
               }
            }
         }

         ++i;
      }

      // the last run ends with the paragraph mark, which is not emitted as text
      if(isLast) {
         --i;
      }

      if(i > startIndex) {
         this.flushText(pointer, props, run, startIndex, i - startIndex);
      }

   }

   private void renderPicfShape(PictureFormat picf, RunSource props, int length) {
      if(length < 0) {
         this.reportError("Invalid PICF structure, shape is ignored.");
         return;
      }

      ShapeBase content;
      if(length == 0) {
         content = new ChartPart(this.document.getDocument(), 75);
      } else {
         content = this.document.getPicture(length);
      }

      if(content != null) {
         if(!picf.hasGoal()) {
            this.reportError("Invalid PICF structure, shape is ignored.");
         } else {
            content.setRunPr(props);
            picf.applyTo(content);
            this.updateShapeLayout(content);
            this.document.getObjectPoolRef().writeTag(content);
         }
      }
   }

   private void renderFieldShape(FlaggedRange range, int type, TextSlice run, int startIndex, int stopIndex, ParseToken pointer, RunSource localProps) {
      String text = null;
      if(!range.flagged) {
         text = new String(run.getChars(), startIndex, stopIndex - startIndex);
         if(pointer.isPresent && pointer.symbol != 0 && text.charAt(0) == 40) {
            text = StringUtils2.repeat(pointer.symbol, 1);
            localProps.setStyleName(pointer.text);
         }
      }

      this.document.getObjectPoolRef().writeEntry(type, range.flagged, text, localProps);
      DocumentRenderer2 renderer = new DocumentRenderer2(this.document, type != 0?4:1);
      renderer.renderRange(range.getStart(), range.getLength(), (RunScanner)null);
      this.document.getObjectPoolRef().flush();
   }

   private boolean hasDrawingAt(TextSlice run, int i) {
      int cp = run.toCharOffset(i + 1);
      return this.document.getParagraphPropertyBins().findIndex(cp) >= 0;
   }

   final void render() {
      this.document.getObjectPoolRef().pause();
      int index;
      Integer hfd;
      if(FileInformationBlock.isWord95(this.document.getFib().nFib)) {
         index = this.document.getSeparatorFlags();
         if((index & 1) != 0) {
            this.renderHeaderFor(0);
         }

         if((index & 2) != 0) {
            this.renderHeaderFor(1);
         }

         if((index & 4) != 0) {
            this.renderHeaderFor(2);
         }

         if((index & 8) != 0) {
            ++this.sectionIndex;
         }

         if((index & 16) != 0) {
            ++this.sectionIndex;
         }

         if((index & 32) != 0) {
            ++this.sectionIndex;
         }
      } else {
         this.renderHeaderFor(0);
         this.renderHeaderFor(1);
         this.renderHeaderFor(2);
         this.renderHeaderFor(3);
         this.renderHeaderFor(4);
         this.renderHeaderFor(5);
      }

      ColumnInfo runRowProperties = this.document.getRunProperties(0);
      if(runRowProperties == null) {
         this.reportError("Section properties is missed, used defaults.");
         runRowProperties = new ColumnInfo();
      }

      this.document.getObjectPoolRef().writeBlock(runRowProperties);
      if(FileInformationBlock.isWord95(this.document.getFib().nFib)) {
         hfd = (Integer)runRowProperties.get(2650);
      } else {
         hfd = Integer.valueOf(63);
      }

      this.renderHeadersFooters(hfd.intValue());
      RunScanner scanner = new RunScanner(this.document.getDocument(), this.document.getOptionsTable(), 1024, this.document.getFib().getMainTextLength());
      this.document.getObjectPoolRef().abort();
      this.renderRange(0, this.document.getFib().getMainTextLength(), scanner);
      this.document.getObjectPoolRef().rewind();
      scanner.update(true);
      this.document.getObjectPoolRef().clear2();
      this.document.getObjectPoolRef().setFlag(this.document.hasTrailingMarker());
   }
}
