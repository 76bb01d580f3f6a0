/*
 * Reads a DrawingML group or canvas element into a GroupShape. readGroupShape and readCanvas
 * accept only their own element names and return null otherwise; readGroup builds the container,
 * makes the group the reader's current node, and readChildren dispatches each child by its index
 * in tagOrder, recursing for nested groups and graphic frames. Background and whole-frame children
 * are read by their own loops over the same table. A group with tag 9 stays on the reader's shape
 * stack while its children are read.
 */
package app.layout2;

import app.core.StringIndexMap2;

final class GroupShapeReader extends ShapeTagHandler {
  /**
   * Positions in this list are the switch cases below: 0 to 19 are direct children, 20 is the line
   * under "whole", and 21 to 26 are the fills under "bg".
   */
  private static final StringIndexMap2 tagOrder = new StringIndexMap2(
    "grpSpPr", "sp", "cxnSp", "wsp", "grpSp", "wgp", "pic", "txSp",
    "nvGrpSpPr", "cNvPr", "cNvFrPr", "cNvGrpSpPr",
    "bg", "whole", "graphicFrame", "contentPart", "xfrm", "graphic", "extLst",
    "nvGraphicFramePr", "ln",
    "blipFill", "gradFill", "grpFill", "noFill", "pattFill", "solidFill"
  );

  private AbstractBodyBuilder reader;

  private GroupShapeReader(AbstractBodyBuilder reader) {
    this.reader = reader;
  }

  private static void ensureBody(ShapeElement shape) {
    // Object type 12 gets a UnitSpan2 body and any other type a Group; an existing body is kept.
    boolean useUnitSpan = shape.getObjectType() == 12;
    if (shape.getShapeInfo() == null) {
      shape.setShapeInfo(useUnitSpan ? new UnitSpan2() : new Group());
    }
  }

  private static GroupShape readGroup(AbstractBodyBuilder reader, String tokenName) {
    GroupShape group = new GroupShape(reader.getStyles(), (byte) 0);
    int tag = tagId(tokenName);
    // Tags 10 and 5 build a CanvasSurface, every other tag a ShapeGroup3.
    boolean canvas = tag == 10 || tag == 5;
    group.setContainer(canvas ? (ShapeElement) new CanvasSurface(tag) : (ShapeElement) new ShapeGroup3(tag));
    // Inserted once it has its DrawingML element: an enclosing group checks the object type of a child.
    reader.replaceCurrentNode(group);
    if (tag == 9) {
      // A word-processing group stays on the reader's shape stack while its children are read;
      // readGroupShape pops it.
      reader.getShapeStack().push(group);
    }
    // Children are read before closeNode so they go into this group while it is the current node.
    new GroupShapeReader(reader).readChildren(group);
    reader.closeNode(17);
    return group;
  }

  private void readFillChild(ShapeElement shape) {
    ensureBody(shape);
    shape.getShapeInfo().setStyle(DrawingXmlReader.readShape(reader));
  }

  private void readRunChild(ShapeElement shape) {
    ensureBody(shape);
    shape.getShapeInfo().setOwner(DrawingXmlReader.readNonVisualProps(reader));
  }

  private void readChildren(GroupShape group) {
    String tokenName = reader.getReader().getName();
    // Object type is read once, before any child; the branches for indexes 12, 13, 16, 17 and 18
    // test this value.
    int objType = group.getCanvasSnapshot().getObjectType();
    // Loops while the reader is inside the group's element, so every branch must move the reader
    // past its child or the loop would not end.
    while (reader.getReader().isAt(tokenName)) {
      switch (tagOrder.indexOf(reader.getReader().getName())) {
        case 0:
          DrawingXmlReader.readGroupProperties(reader, (ContainerPart) group.getCanvasSnapshot());
          break;
        case 1:
        case 2:
        case 3:
          // The shape parser inserts the shape into the group (the current node) as it reads it.
          ShapeParser.read(reader);
          break;
        case 4:
        case 5:
          readGroupShape(reader);
          break;
        case 6:
          PictureParser.parsePicture(reader);
          break;
        case 7:
          // Text-shape children are kept only by a ShapeGroup3; under any other container they are
          // skipped.
          if (group.getCanvasSnapshot() instanceof ShapeGroup3) {
            ((ShapeGroup3) group.getCanvasSnapshot()).setEffects(TextBodyReader.readTextShape(reader));
            break;
          }
          ShapeTagHandler.skipUnexpected(reader.getReader());
          break;
        case 8:
          // Unlike ensureBody, this makes a Group body whenever none exists, whatever the object
          // type.
          if (group.getCanvasSnapshot().getShapeInfo() == null) {
            group.getCanvasSnapshot().setShapeInfo(new Group());
            DrawingXmlReader.readShapeTree(group.getCanvasSnapshot().getShapeInfo(), reader);
            break;
          }
          DrawingXmlReader.readShapeTree(group.getCanvasSnapshot().getShapeInfo(), reader);
          break;
        case 9:
          readRunChild(group.getCanvasSnapshot());
          break;
        case 10:
        case 11:
          readFillChild(group.getCanvasSnapshot());
          break;
        case 12:
          // The cast assumes object type 10 comes with a CanvasSurface; other groups skip bg and
          // whole.
          if (objType == 10) {
            ((CanvasSurface) group.getCanvasSnapshot()).setSettings(readBackground());
          } else ShapeTagHandler.skipUnexpected(reader.getReader());
          break;
        case 13:
          if (objType == 10) {
            ((CanvasSurface) group.getCanvasSnapshot()).setStyle(readWholeFrame());
          } else ShapeTagHandler.skipUnexpected(reader.getReader());
          break;
        case 14:
          // A graphic frame is read as a nested group under its own element name; the returned
          // group is not kept here, since readGroup has already put it in place.
          readGroup(reader, reader.getReader().getName());
          break;
        case 15:
          ContentPartParser.parseContentPart(reader);
          break;
        case 16:
          if (objType == 12) {
            group.getCanvasSnapshot().setBounds(TransformReader.readShapeTransform(reader.getReader(), reader.getUnitMetrics()));
          } else ShapeTagHandler.skipUnexpected(reader.getReader());
          break;
        case 17:
          if (objType == 12) {
            GraphicReader.parse(reader);
          } else ShapeTagHandler.skipUnexpected(reader.getReader());
          break;
        case 18:
          if (objType == 12) {
            ((ShapeGroup3) group.getCanvasSnapshot()).setItems(GraphicFrameReader.read(reader));
          } else ShapeTagHandler.skipUnexpected(reader.getReader());
          break;
        case 19:
          // Replaces any existing body with a new UnitSpan2 before reading the tree into it.
          group.getCanvasSnapshot().setShapeInfo(new UnitSpan2());
          DrawingXmlReader.readShapeTree(group.getCanvasSnapshot().getShapeInfo(), reader);
          break;
        default:
          ShapeTagHandler.skipUnexpected(reader.getReader());
          break;
      }
    }
  }

  private LayoutBox3 readBackground() {
    LayoutBox3 result = null;
    // Keeps only the last fill read; a bg with no fill child yields null.
    while (reader.getReader().isAt("bg")) {
      switch (tagOrder.indexOf(reader.getReader().getName())) {
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
          result = FillParser.parseFillEntry(reader);
          break;
        default:
          ShapeTagHandler.skipUnexpected(reader.getReader());
          break;
      }
    }
    return result;
  }

  private ChartProperties readWholeFrame() {
    ChartProperties result = null;
    // Same for the line under "whole": the last one wins, and null when none is present.
    while (reader.getReader().isAt("whole")) {
      switch (tagOrder.indexOf(reader.getReader().getName())) {
        case 20:
          result = LineStyleParser.parseLine(reader);
          break;
        default:
          ShapeTagHandler.skipUnexpected(reader.getReader());
          break;
      }
    }
    return result;
  }

  static GroupShape readGroupShape(AbstractBodyBuilder reader) {
    String name = reader.getReader().getName();
    if ("grpSp".equals(name) || "wgp".equals(name) || "spTree".equals(name)) {
      GroupShape group = readGroup(reader, name);
      // Pairs with the push readGroup does for tag 9.
      if (group.getCanvasSnapshot().getObjectType() == 9) {
        reader.getShapeStack().pop();
      }
      return group;
    }
    return null;
  }

  static GroupShape readCanvas(AbstractBodyBuilder reader) {
    String name = reader.getReader().getName();
    if ("lockedCanvas".equals(name) || "wpc".equals(name)) {
      return readGroup(reader, name);
    }
    return null;
  }
}
