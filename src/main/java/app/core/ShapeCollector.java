/*
 * Converts image-filled path elements in a document into image nodes. applyTo runs a visitor over
 * the document to collect matching elements, then converts each one only after the walk ends, so
 * the tree is not changed while it is being visited. Each conversion puts a new Options node in
 * place of the shape, clips it with the shape's geometry and hangs the image, cropped by insets
 * and scaled by 12700, beneath it.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Collects path elements whose fill is a type-2 path shape with fill type 4 holding a multi-frame image,
 * then rebuilds each item as an image node.
 */
public final class ShapeCollector extends ContentVisitor {
   private ArrayList<PathElement> items = new ArrayList<>();

   public static void applyTo(Document doc) {
      ShapeCollector visitor = new ShapeCollector();
      doc.accept(visitor);
      ArrayList<PathElement> shapes = visitor.items;
      if (shapes.size() == 0) {
         return;
      } else {
         Iterator<PathElement> iterator = shapes.iterator();

         while (iterator.hasNext()) {
            PathElement shape = iterator.next();
            convertShape(shape, 12700.0F);
         }

      }
   }

   @Override
   public final void visitPathElement(PathElement shape) {
      // Paint value 2 is the image brush (PathShape).
      if (shape.getClip() == null || shape.getClip().getValue() != 2) {
         return;
      }

      PathShape imgClip = (PathShape)shape.getClip();
      if (imgClip.getCounter() != 4) {
         return;
      }

      // A limit strictly between 0 and 1 rules the element out; 0, 1 and above pass.
      if (imgClip.getLimit() > 0.0F && imgClip.getLimit() < 1.0F) {
         return;
      }

      if (!ImageFormats.isMultiFrame(imgClip.getPayload())) {
         return;
      }

      Lists.addAndGetIndex(this.items, shape);
   }

   private static void convertShape(PathElement shape, float scale) {
      DrawCommand2 recorder = shape.getDrawCommand();
      int index = recorder.indexOf(shape);
      // The new node takes the removed shape's index, so drawing order is kept.
      recorder.removeAt(index);
      Options currentNode = new Options();
      recorder.insertAt(index, currentNode);
      currentNode.setCurrent(shape.getMatrix());
      // The matrix and clip move to the new nodes and are cleared on the shape so they are not
      // applied twice.
      shape.setMatrix(null);
      PathShape imgClip = (PathShape)shape.getClip();
      shape.setClip(null);
      // When the state's brush is not terminal, the shape stays as a child and a nested node is
      // inserted at index 0 ahead of it, so the image is drawn first.
      if (shape.getState() != null && !shape.getState().getBrush().isTerminal()) {
         currentNode.addChild(shape);
         Options childNode = new Options();
         currentNode.insertAt(0, childNode);
         currentNode = childNode;
      }

      // The outline clips the image; a path element has the one outline, so one clip node.
      currentNode.setTransform(shape.getGeometry());

      FloatMatrix t;
      PageBox imgSize = ImageFormats.readImageInfo(imgClip.getPayload());
      Insets insets;
      // Crop edges expressed as fractions of the image size
      if (!imgClip.getTransform().isEmpty()) {
         // Example: width 200 with crop left 20 and right 180 gives a left inset of 20/200 = 0.1
         // and a right inset of (200 - 180)/200 = 0.1.
         insets = new Insets(imgClip.getTransform().getLeft() / imgSize.getWidth(), (imgSize.getWidth() - imgClip.getTransform().getRight()) / imgSize.getWidth(), imgClip.getTransform().getTop() / imgSize.getHeight(), (imgSize.getHeight() - imgClip.getTransform().getBottom()) / imgSize.getHeight());
      } else {
         insets = new Insets(0.0D, 0.0D, 0.0D, 0.0D);
      }

      PdfStreamObject img = new PdfStreamObject(0L, FloatPacker.pack(imgSize.getWidth(), imgSize.getHeight()), imgClip.getPayload(), insets);
      Options childNode = new Options();
      // With no matrix on the clip, a new FloatMatrix is used before the scaling.
      t = imgClip.getMatrix() != null ? imgClip.getMatrix() : new FloatMatrix();
      childNode.setCurrent(t);
      childNode.getCurrent().scale(12700.0F, 12700.0F, 0);
      currentNode.addChild(childNode);
      childNode.addChild(img);
   }
}
