/*
 * Keeps the package paths of up to five diagram parts, indexed 0 data, 1 layout, 2 quick style, 3
 * colors and 4 drawing. writeParts reads each present part from the TableSource and adds it to the
 * PartContext. It also records a relationship to it in srcRels and in relIds, registers its
 * content type and writes its own .rels file. Images those parts reference are copied into media
 * by buildImageRels through one map per call. getDrawing loads the drawing part lazily and caches
 * it, and copyFrom copies the paths and may repoint them to fixed names.
 */
package app.layout;

import app.core.TokenReader;

import office.spreadsheet.engine.cliplayout.PartReader;
import app.layout.TableSource;
import office.spreadsheet.engine.platform.io.FileNameUtil;
import java.util.HashMap;

public class SmartArtPart extends SheetContext {
  /**
   * The transitional and strict image relationship types; buildImageRels treats a type as an image
   * only when indexOf gives 0 or 1.
   */
  private static final AttributeIndex IMAGE_RELATIONSHIP =
      new AttributeIndex("http://schemas.openxmlformats.org/officeDocument/2006/relationships/image",
          "http://purl.oclc.org/ooxml/officeDocument/relationships/image");

  GroupShape drawing;

  String[] partPaths = new String[5];
  /**
   * Filled by writeParts with the id of the relationship added for each part, at the same index as
   * partPaths.
   */
  String[] relIds = new String[5];

  SmartArtPart(Container container) {
    super(container, 33, container);
  }

  /**
   * The rels path is built beside the part: "drs/diagrams/data1.xml" gives folder "drs/diagrams"
   * and "drs/diagrams/_rels/data1.xml.rels". Returns null when no rels part opens. Non-image
   * relationships are kept unchanged.
   */
  private Relationships buildImageRels(int index, PartContext webContext, HashMap map, TableSource tableSource) {
    int pos = partPaths[index].lastIndexOf('/');
    String path = partPaths[index].substring(0, pos+0);

    String relPath = path + "/_rels/" + partPaths[index].substring(pos+1) + ".rels";
    TokenReader xmlNode = PackageWriter.open(tableSource, relPath, true);
    if (xmlNode == null) { return null; }
    Iterable entries = RelationshipReader.read(xmlNode);
    Relationships rels = new Relationships();

    for (Relationship relationship : (Iterable<Relationship>) entries) {
      // The target is resolved against the part's folder; the first path is where the image bytes
      // are read from.
      String[] stringRef = ColorFormat.resolvePaths(path, relationship.target, false);
      int imageRelInd = IMAGE_RELATIONSHIP.indexOf(relationship.type);
      if (imageRelInd != 0 && imageRelInd != 1) {
        rels.put(relationship);
      } else {
        // each referenced image is copied once and the relationship points at the copy
        String imageId = FileNameUtil.getExtension(relationship.target);
        // The extension is registered as a media type without its first character, together with
        // the format number getFormat gives.
        int extInd = ImageUtils.getFormat(imageId);
        webContext.registerMediaType(imageId.substring(1), extInd);
        // The map is shared across every part written in one writeParts call. An image that
        // several diagram parts reference is added to media once, and later parts reuse that
        // media target under their own relationship id.
        if (map.get(relationship.target) == null) {
          PackagePart part = webContext.addMedia(PartReader.readBytes(tableSource, stringRef[0], false), extInd);
          Relationship relationship2 = new Relationship(relationship.id, relationship.type, "../media/" + part.getFileName(), null);
          rels.put(relationship2);
          map.put(relationship.target, relationship2);
        } else {
          Relationship cached = (Relationship)map.get(relationship.target);
          rels.put(new Relationship(relationship.id, relationship.type, cached.target, null));
        }
      }
    }
    xmlNode.N();
    return rels;
  }

  public GroupShape getDrawing() {
    // Null paths mean no drawing can be loaded.
    if (partPaths == null) { return null; }

    GroupShape current = drawing;
    if (current != null) {
      return current;
    }

    // Loaded only when a drawing path exists, and kept in drawing so later calls skip the load.
    return StringUtil.isEmpty(partPaths[4]) ? null : (drawing = (GroupShape) DrawingLoader.load(this, true));
  }

  void copyFrom(SmartArtPart srcPart, ReferenceMapper mapper) {
    super.copyBase(srcPart, mapper);

    String[] partPaths2 = srcPart.partPaths;

    // A new array is made so the renames below never change the source part's paths; a null source
    // array leaves this part's own array.
    if (partPaths2 != null) {
      partPaths = new String[partPaths2.length];

      for (int index = 0; index < partPaths2.length; index++) {
        partPaths[index] = partPaths2[index];
      }
    }

    if (mapper.isModeZero()) { return; }

    // Reached only when the mapper is not in mode zero. When the source element has no link and
    // export options name a target, the element is copied and all five paths are set to fixed
    // names under drs/diagrams.
    if (srcPart.getElementHolder().getLinked() == null && srcPart.getBook().getOptions().exportOptions != null && srcPart.getBook().getOptions().exportOptions.target != null) {
      getElementHolder().setElement(srcPart.getElementHolder().copyElement(false, null));

      partPaths[0] = "drs/diagrams/data1.xml";
      partPaths[1] = "drs/diagrams/layout1.xml";
      partPaths[2] = "drs/diagrams/quickStyle1.xml";
      partPaths[3] = "drs/diagrams/colors1.xml";
      partPaths[4] = "drs/diagrams/drawing1.xml";
    }
  }

  void writeParts(TableSource tableSource, PartContext webContext, boolean inDocCtx, Relationships srcRels, boolean writeMediaRels) {
    // Relationship targets are relative to the owning part, while stored part names are package
    // paths; inDocCtx selects the pair used.
    String pathPrefixDrs = inDocCtx ? "../diagrams/" : "diagrams/";
    String pathPrefixXl = inDocCtx ? "xl/diagrams/" : "drs/diagrams/";
    // addPart returns the value passed to the next addPart call, so part numbering carries across
    // the loop.
    int imgIdx = 1;
    HashMap rMap = new HashMap();
    Sheet2 imageWriter = null;
    // The data part's image relationships are built once and shared by the writer used for both
    // the data part and the drawing part.
    if (writeMediaRels) {
      Relationships diagramImageRels = buildImageRels(0, webContext, rMap, tableSource);
      imageWriter = new Sheet2(webContext, this, diagramImageRels);
    }

    for (int index = 0; index < partPaths.length; index++) {
      if (partPaths[index] != null) {
        String fName = "data";
        String relType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/diagramData";
        String cType = "application/vnd.openxmlformats-officedocument.drawingml.diagramData+xml";

        // Index 0 keeps the data defaults above; indices 1 to 4 swap in their own name, content
        // type and relationship type.
        if (index == 1) {
          fName = "layout";
          cType = "application/vnd.openxmlformats-officedocument.drawingml.diagramLayout+xml";
          relType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/diagramLayout";
        } else if (index == 2) {
          fName = "quickStyle";
          cType = "application/vnd.openxmlformats-officedocument.drawingml.diagramStyle+xml";
          relType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/diagramQuickStyle";
        } else if (index == 3) {
          fName = "colors";
          cType = "application/vnd.openxmlformats-officedocument.drawingml.diagramColors+xml";
          relType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/diagramColors";
        } else if (index == 4) {
          fName = "drawing";
          cType = "application/vnd.ms-office.drawingml.diagramDrawing+xml";
          relType = "http://schemas.microsoft.com/office/2007/relationships/diagramDrawing";
        }

        // A part whose bytes cannot be read is skipped, so it gets no relationship and its relIds
        // entry is not set.
        byte[] fData = PartReader.readBytes(tableSource, partPaths[index], false);

        if (fData != null) {
          PackagePart part;
          // Only the data and drawing parts go through image-aware writers when media
          // relationships are written; the other parts are copied byte for byte.
          if (writeMediaRels && (index == 0 || index == 4)) {
            if (index == 4) {
              part = new DiagramDrawingWriter(imageWriter, webContext);
            } else {
              fData = new DataPartRewriter(imageWriter, webContext, null).rewrite(fData);

              part = new BytesPart(fData);
            }
          } else {
            part = new BytesPart(fData);
          }

          imgIdx = webContext.addPart(pathPrefixXl + fName, ".xml", imgIdx, part);
          // The target joins the relative prefix to the file name addPart chose, for example
          // "../diagrams/" plus that name when inDocCtx.
          Relationship tmpRel = srcRels.addNew(relType, pathPrefixDrs + part.getFileName());
          relIds[index] = tmpRel.id;
          webContext.addOverride(false, part.getPartName(), cType);
          Relationships diagramImageRels2;

          if (writeMediaRels && (index == 4 || index == 0)) {
            diagramImageRels2 = imageWriter.relationships;
          } else {
            diagramImageRels2 = buildImageRels(index, webContext, rMap, tableSource);
          }

          // An empty relationship set is still written for the data and drawing parts, but for
          // other parts only when it has entries; a null set writes nothing.
          if (diagramImageRels2 != null && (diagramImageRels2.count() > 0  || index == 4 || index == 0)) {
            String partPath = part.path;

            int pos = partPath.lastIndexOf('/');
            // Same rule as in buildImageRels: the file name gains ".rels" inside a "_rels" folder
            // beside the part.
            String diagramRelPath = partPath.substring(0, pos+0) + "/_rels/" + partPath.substring(pos+1) + ".rels";

            webContext.putPart(diagramRelPath, new RelationshipsPart(diagramImageRels2));
          }
        }
      }
    }
  }
}
