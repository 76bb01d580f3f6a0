/*
 * Writes a CustomGeometry as DrawingML elements through the AttributeWriter of the writer's
 * current part. writeGeometry chooses between a preset element, which carries only the preset name
 * and adjust guides, and a custom element, which nests adjust guides, extra guides, connection
 * sites, an optional text rectangle and the path list. Each helper opens an element, writes its
 * attributes or children, and closes it, so start and end calls stay paired within one call.
 */
package app.layout2;

import java.util.ArrayList;

import app.core.StringUtils3;

final class GeometryXmlWriter {

    private static void writePathList(ArrayList<PathBuilder> items, AttributeWriter w) {
        w.startElement("a:pathLst");
        for (PathBuilder item : items) {
            writePath(item, w);
        }
        w.endElement();
    }

    private static void writeConnections(ArrayList<ExtensionHolder> c, AttributeWriter w,
            String elementName) {
        // An empty connection list writes nothing, not even an empty container. Guide lists, by
        // contrast, always write theirs.
        if (c.size() == 0) {
            return;
        }

        w.startElement(elementName);

        for (ExtensionHolder e : c) {
            w.startElement("a:cxn");
            // The angle comes from the label's text, and the site's position follows as an a:pos
            // child holding x and y.
            w.writeAttribute("ang", e.getLabel().text());
            writePoint(e.getExtension(), w, "a:pos");
            w.endElement();
        }

        w.endElement();
    }

    private static void writeRect(RectangleSpec r, AttributeWriter w) {
        w.startElement("a:rect");
        w.writeAttribute("l", r.getLeft());
        w.writeAttribute("t", r.getTop());
        w.writeAttribute("r", r.getRight());
        w.writeAttribute("b", r.getBottom());
        w.endElement();
    }

    private static void writePath(PathBuilder p, AttributeWriter w) {
        w.startElement("a:path");

        // fill is always written. h and w appear only when their set flags are true, so an unset
        // size is omitted rather than written as 0.
        w.writeAttribute("fill", EnumConverter.toFillName(p.getFillMode()));
        if (p.isHeightSet()) {
            w.writeIntAttribute("h", p.getHeight());
        }

        if (p.isWidthSet()) {
            w.writeIntAttribute("w", p.getWidth());
        }

        w.writeBooleanAttribute("stroke", p.isStroke());
        w.writeFlag("extrusionOk", p.isExtrusionOk());

        // Components write themselves in list order as children of a:path.
        for (Copyable component : p.getComponents()) {
            component.writeTo(w);
        }

        w.endElement();
    }

    private static void writeGuide(FormulaEntry g, AttributeWriter w) {
        // An a:gd with name and formula name is written only when isEnabled returns false;
        // otherwise this writes nothing.
        if (!g.isEnabled()) {
            w.writeElement("a:gd", "name", g.getName(), "fmla", g.getFormula().getName());
        }
    }

    static void writeGeometry(CustomGeometry g, DocxWriter w) {
        // A null geometry writes nothing at all.
        if (g == null) {
            return;
        }

        AttributeWriter part = w.getCurrentPart();
        // A non-empty preset name wins: guides beyond the adjust list, connections, rect and paths
        // are then not written, even when present.
        if (StringUtils3.isNotEmpty(g.getPresetName())) {
            part.startElement("a:prstGeom");
            part.writeAttribute("prst", g.getPresetName());
            writeGuideList(g.getGuides().getAdjustGuides(), part, "a:avLst");
        } else {
            part.startElement("a:custGeom");
            writeGuideList(g.getGuides().getAdjustGuides(), part, "a:avLst");
            writeGuideList(g.getGuides().getExtraGuides(), part, "a:gdLst");
            writeConnections(g.getConnections(), part, "a:cxnLst");
            if (g.getRect() != null) {
                writeRect(g.getRect(), part);
            }
            writePathList(g.getPaths(), part);
        }

        // Closes whichever of the two elements was opened above.
        part.endElement();
    }

    private static void writePoint(PointPair p, AttributeWriter w, String elementName) {
        w.startElement(elementName);
        w.writeAttribute("x", p.getX().getValue());
        w.writeAttribute("y", p.getY().getValue());
        w.endElement();
    }

    /**
     * The container is written even for an empty list. An empty adjust list, for example, yields
     * an empty a:avLst.
     */
    static void writeGuideList(ArrayList<FormulaEntry> items, AttributeWriter w, String elementName) {
        w.startElement(elementName);
        for (FormulaEntry item : items) {
            writeGuide(item, w);
        }
        w.endElement();
    }
}
