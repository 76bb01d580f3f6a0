/*
 * Writes shapes as RTF groups. writeShape opens a \shp or \shpgrp group, a \*\shpinst group and
 * sometimes \shptxt, and writeShapeResult closes them, optionally adding a \shprslt fallback.
 * Top-level shapes get an extra group from writeShapeAnchor, which closeFrame closes. Picture and
 * frame shapes go to other writers, and several paths wrap a shape in a field through the image
 * handler's addField, endField and closeField. writeShapeValue starts a shape and writeShapeEntry
 * finishes it, so both must be called for the same shape.
 */
package app.layout2;

import app.core.BitmapImage;
import app.core.Buffer2;
import app.core.FloatPacker;
import app.core.ImageFormats;
import app.core.IntKeyDictionary;
import app.core.SparseArray;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.UriUtils;

final class ShapeWriter5 {

    private ConversionContext document;
    private ShapeWriter7 pictureWriter;
    /**
     * Counts the shape chains given ids so far. The next chain's block starts at (idCounter + 1)
     * << 16.
     */
    private int idCounter;

    ShapeWriter5(ConversionContext document) {
        this.document = document;
        this.pictureWriter = new ShapeWriter7(document);
        this.idCounter = 0;
    }

      private void writeShape(ShapeBase shape, boolean renderOnly) {
          RtfWriter2 ctx = document.getFontMapper();
          String type = shape.isPlaceholder() ? "\\shpgrp" : "\\shp";
          ctx.openNamedGroup(type);
          ctx.openNamedGroup("\\*\\shpinst");
          // The render-only path writes background properties, and is used by writeShapeSimple.
          if (renderOnly) {
            pictureWriter.writeBackgroundShape(shape);
          } else {
            boolean numbered = document.isNumbered();
            pictureWriter.writeShapeProperties(shape, numbered);
          }
          // writeShapeResult uses the same test to decide whether to close \shptxt, so the shape's
          // state must not change between the two calls.
          if (hasShapeText(shape)) {
              ctx.openNamedGroup("\\shptxt");
          }
      }

      private static boolean hasShapeText(ShapeBase value) {
          // A placeholder never gets a text group.
          return !value.isPlaceholder() &&
              (value.hasTextStorage() || value.isSpecialCode());
      }

      private void closeFrame(ShapeBase value) {
          // Matches the group that writeShapeAnchor opens, under the same top-level test.
          if (value.isTopLevel()) {
            document.getFontMapper().writeCloseBrace();
          }
      }

      private void writeShapeAnchor(ShapeBase value) {
          if (value.isTopLevel()) {
              RtfWriter2 ctx = document.getFontMapper();
              ctx.openGroup();
              RunSource code = MergeUtil.forShape(value, 0);
              document.getDispatcher().writeRun(code, true);
          }
      }

      private void writeShapeResult(ShapeBase value) {
          RtfWriter2 writer = document.getFontMapper();
          if (hasShapeText(value)) {
              // Closes \shptxt when it was opened, then \*\shpinst.
              writer.closeGroup();
          }
          writer.closeGroup();
          // A fallback result is written only when the style sheet shows alternatives and the
          // shape has a shape code. It is the content with flags (false, true), placed between
          // \par and \pard markers.
          if (document.getStyleSheet().isShowingAlt() && value.hasShapeCode()) {
              writer.openNamedGroup("\\shprslt");
              writer.writeIfNotEmpty("\\par");
              writer.writeIfNotEmpty("\\pard");
              new ShapeContentWriter(document, value).writeContent(false, true, 255);
              writer.writeIfNotEmpty("\\par");
              writer.closeGroup();
          }
          // Closes the outer \shp or \shpgrp group.
          writer.closeGroup();
      }

    // Each chain of linked shapes gets its own block of 65536 ids.
    private void assignShapeIds(ShapeBase shape) {
        // Example: with idCounter 0 the chain's ids are 65536, 65537 and so on; the next chain
        // starts at 131072.
        int sizeCode128 = (idCounter + 1) << 16;
        while (shape != null) {
            shape.setSizeCode128(sizeCode128++);
            // A non-zero height level is the queue key of the next shape in the chain, and that
            // shape is cast to ChartPart.
            int rotationAngle = shape.getHeightLevel();
            if (rotationAngle != 0) {
                shape = (ChartPart) document.getDocument().queue.get(rotationAngle);
            } else {
                shape = null;
            }
        }
        idCounter++;
    }

    private void writeShapeObject(ShapeBase shape) {
        // Finishing step for plain shapes that writeShapeField started. The first closeFrame and
        // writeShapeResult end the open shape, then a new anchor group holds the content until the
        // second closeFrame.
        closeFrame(shape);
        writeShapeResult(shape);
        writeShapeAnchor(shape);
        ShapeContentWriter.create(document, shape).
            writeContent(true, false, 255);
        closeFrame(shape);
        // Closes the field that writeShapeField opened.
        document.getImageHandler().closeField(true);
    }

    private void writeShapeField(ShapeBase shape) {
        RunSource code = MergeUtil.forShape(shape, 0);
        StringBuilder field = new StringBuilder();
        field.append(" SHAPE  \\* MERGEFORMAT ");
        document.getImageHandler().addField(field.toString(), code, true);
        document.getImageHandler().endField();
        writeShapeAnchor(shape);
        writeShape(shape, false);
    }

    private void writeShapeEnd(ShapeBase item) {
        // A special-code shape was already fully written and closed by writeGroup, so nothing is
        // left to close.
        if (item.isSpecialCode()) {
          return;
        }
        writeShapeResult(item);
        closeFrame(item);
    }

    private void writeShapeOrGroup(ShapeBase item) {
        if (item.isSpecialCode()) {
            // A special-code shape is written and closed in one call; other shapes are left open
            // for writeShapeEnd.
            writeGroup((ChartPart)item);
        } else {
            writeShapeAnchor(item);
            writeShape(item, false);
        }
    }

    private void writeTypedShape(ShapeBase item) {
        int shapeType = item.getShapeCode();
        // Picture codes -2 and 75 and frame code 201 are fully written by dispatchShape, so
        // nothing is written at the end.
        if (shapeType == -2 || shapeType == 75 ||
            shapeType == 201) {
          return;
        }
        // Non-plain shapes are also complete after dispatchShape, which wrote their content
        // directly.
        if (item.isPlainShape()) {
            writeShapeObject(item);
        }
    }

    private void dispatchShape(ShapeBase item) {
        int shapeType = item.getShapeCode();
        if (shapeType == -2 || shapeType == 75) {
            writePictureShape((ChartPart)item);
        } else if (shapeType == 201) {
            ShapeFrameWriter.write(document, (ChartPart)item);
        } else {
            if (item.isPlainShape()) {
                writeShapeField(item);
            } else {
                new ShapeContentWriter(document, item).
                    writeContent(true, false, 255);
            }
        }
    }

      private void writeGroup(ChartPart shape) {
          boolean topLevel = shape.isTopLevel();
          boolean specialType = shape.isSpecialCode();
          writeShapeAnchor(shape);
          writeShape(shape, false);
          ShapeFrameWriter.write(document, shape);
          writeShapeResult(shape);
          closeFrame(shape);
      }

/**
 * Decodes the picture bytes, re-saves them in format 7, wraps them with a header and stores the
 * result back on the shape. Both the image and the buffer are released in finally blocks, even
 * when saving fails.
 */
private static void compressShapeData(ChartPart shape) {
        Buffer2 buffer = new Buffer2();
        try {
          BitmapImage image = new BitmapImage(shape.getImageData().
              getPictureBytes());
          try {
            image.saveAs(buffer, 7);
            byte[] headerData = ImageFormats.wrapWithHeader(buffer.getBytes());
            shape.getImageData().setPictureBytes(headerData);
          } finally {
            image.release();
          }
        } finally {
            buffer.release();
        }
    }

    private void writeBlipPicture(ChartPart shape) {
        writeShapeAnchor(shape);
        writeShapePicture(shape);
        closeFrame(shape);
    }

      private void writeIncludePicture(ChartPart shape) {
          boolean topLevel = shape.isTopLevel();
          boolean textShape = shape.isType202();
          boolean linked = app.core.StringUtils3.isNotEmpty(shape.getImageData().getAltText());
          // In bidi mode no INCLUDEPICTURE field is opened, and the matching closeField at the end
          // is skipped as well.
          if (!document.isBidi()) {
            String str = " INCLUDEPICTURE {0} \\* MERGEFORMAT ";
        String cmd = StringUtils2.format(str,
                StringQuoter.quote(shape.getImageData().getAltText()));
        if (!shape.getImageData().hasPicture()) {
          // "\d " is appended to the instruction when the shape has no picture data.
          cmd = StringUtils2.concatNullSafe(cmd, "\\d ");
        }
        RunSource code = MergeUtil.forShape(shape, 0);
        document.getImageHandler().addField(cmd, code, false);
            document.getImageHandler().endField();
          }
          writeShapeAnchor(shape);
          writeShapePicture(shape);
          closeFrame(shape);
          if (!document.isBidi()) {
            document.getImageHandler().closeField(true);
          }
      }

      private void writePictureShape(ChartPart shape) {
          boolean topLevel = shape.isTopLevel();
          boolean textShape = shape.isType202();
          boolean minusTwo = !textShape && shape.isTypeMinusTwo();
          // A non-empty title wraps the picture in a hyperlink field. The title is split into its
          // part without the fragment and the fragment itself.
          if (StringUtils3.isNotEmpty(shape.getTitle())) {
        HyperlinkInfo info = new HyperlinkInfo(UriUtils.stripFragment(shape.
                getTitle()), UriUtils.getFragment(shape.getTitle()),
                                               shape.getDescription(), shape.getAlternateText(), "",
                                               false);
        RunSource code = MergeUtil.forShape(shape, 0);
        document.getImageHandler().addField(info.toFieldCode(), code, false);
            document.getImageHandler().endField();
          }
          // Code 75 with alt text becomes an INCLUDEPICTURE field, and without it a plain picture.
          // Code -2 goes to ShapeFrameWriter.
          if (shape.getShapeCode() == 75) {
                if (app.core.StringUtils3.isNotEmpty(shape.getImageData().getAltText())) {
                    writeIncludePicture(shape);
                } else {
                    writeBlipPicture(shape);
                }
          } else {
            ShapeFrameWriter.write(document, shape);
          }
          // Closes the hyperlink field, under the same title test that opened it.
          if (StringUtils3.isNotEmpty(shape.getTitle())) {
            document.getImageHandler().closeField(true);
          }
      }

    /**
     * Writes no output. It copies the document's queue into a SparseArray keyed by queue key, then
     * starts an id chain at each shape that has shape text. The parameter hides the field of the
     * same name.
     */
    final void writeShapes(ConversionContext document) {
        SparseArray allShapes = new SparseArray();
        IntKeyDictionary.Enumerator enumerator = document.getDocument().
            queue.getEnumerator();
        while (enumerator.moveNext()) {
            allShapes.add(enumerator.getCurrentKey(), enumerator.getCurrentValue());
        }
        for (int i = 0; i < allShapes.size(); i++) {
          ShapeBase item = (ShapeBase)allShapes.valueAt(i);
            if (hasShapeText(item)) {
                assignShapeIds(item);
            }
        }
    }

    final void writeShapeEntry(ShapeBase shape) {
        // Top-level shapes finish through writeTypedShape and all others through writeShapeEnd,
        // mirroring the branches in writeShapeValue.
        if (shape.isTopLevel()) {
            writeTypedShape(shape);
        } else {
            writeShapeEnd(shape);
        }
    }

    final void writeShapeValue(ShapeBase shape) {
        if (shape.isTopLevel()) {
          // The bounds are packed in a long. The high half becomes one float through
          // FloatPacker.highFloat, and the low 32 bits are read as float bits. The rotation is
          // applied to the packed value first.
          long bounds = shape.getBoundsKey();
          if (shape.isTopLevel()) {
            bounds = PictureFormat.
                    adjustRotation(bounds, shape.getRotation());
          }
          shape.setHeightNoScale(FloatPacker.highFloat(bounds));
          shape.setHeightRaw(
              Float.intBitsToFloat((int)bounds));
          dispatchShape(shape);
        } else {
            writeShapeOrGroup(shape);
        }
    }

    final void writeShapeSimple(ShapeBase shape) {
        // Opens the shape in render-only mode and closes all its groups in the same call.
        writeShape(shape, true);
        writeShapeResult(shape);
    }

    final void writeShapePicture(ChartPart shape) {
        // Without picture data nothing is written and no group is opened.
        if (!shape.getImageData().hasPicture()) {
            return;
        }
        if (document.getStyleSheet().isExportingImages()) {
          // When images are exported, compression runs on the shape returned by copy(false), and
          // the rest of the method writes that shape.
          shape = (ChartPart)shape.copy(false);
            compressShapeData(shape);
        }
        ShapeContentWriter content = new ShapeContentWriter(document, shape);
        int format = shape.getImageData().getFormatCodeValue();
        // Formats 2, 3 and 7 are written directly. Any other format is wrapped in \*\shppict,
        // followed by a \nonshppict fallback when alternatives are shown.
        if (format == 2 || format == 3 || format == 7) {
            content.writeContent(true, false, 255);
        } else {
            RtfWriter2 ctx = document.getFontMapper();
            ctx.openNamedGroup("\\*\\shppict");
            content.writeContent(true, false, 255);
            ctx.closeGroup();
            if (document.getStyleSheet().isShowingAlt()) {
                ctx.openNamedGroup("\\nonshppict");
                content.writeContent(false, true, 255);
                ctx.closeGroup();
            }
        }
    }
}
