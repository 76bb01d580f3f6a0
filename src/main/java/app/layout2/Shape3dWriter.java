/*
 * Writes DrawingML 3-D shape and scene elements through the DocxWriter's current part, mapping
 * enum-like values to preset names via TextWarp and leaving some defaults out. Each writer opens
 * its element, writes attributes, nests child elements in a fixed order and then closes it, so
 * every startElement has a matching endElement on the same part. The prefix chosen by the entry
 * points ("w14" or "a") is carried into every element and attribute name they write.
 */
package app.layout2;

import app.core.MathUtil;
import app.core.StringUtils2;

final class Shape3dWriter {
	private static void writeContourColor(String prefix, Color3 color, DocxWriter writer) {
		// A null color writes nothing; otherwise the color element is nested inside
		// prefix:contourClr.
		if (color == null) {
			return;
		}
		String name = StringUtils2.format("{0}:contourClr", prefix);
		writer.getCurrentPart().startElement(name);
		ColorWriter.writeColor(prefix, color, writer);
		writer.getCurrentPart().endElement();
	}

	static void writeShape3d(GraphicsState3 shape, DocxWriter writer, boolean w14) {
		Shape3dWriter.writeShape3dProps(w14 ? "w14" : "a", shape, writer, false);
	}

	static void writeScene3d(StyleSnapshot scene, DocxWriter writer, boolean w14) {
		Shape3dWriter.writeScene3dProps(w14 ? "w14" : "a", scene, writer, false);
	}

	static void writeShape3dProps(String prefix, GraphicsState3 shape, DocxWriter writer, boolean w14) {
		if (shape == null) {
			return;
		}
		// With the flag false, a shape whose isVisible() is true writes nothing at all.
		// writeShape3d always passes false here.
		if (!w14 && shape.isVisible()) {
			return;
		}
		// The w14 prefix gets the element name props3d; every other prefix gets sp3d, for example
		// a:sp3d.
		String name = StringUtils2.format("{0}:{1}", prefix, "w14".equals(prefix) ? "props3d" : "sp3d");
		AttributeWriter attributes = writer.getCurrentPart();
		attributes.startElement(name);
		attributes.writeDoubleIfSet(DrawingNamespaces.qualifyName(prefix, "extrusionH"), shape.getDashOffset());
		attributes.writeDoubleIfSet(DrawingNamespaces.qualifyName(prefix, "contourW"), shape.getOpacity());
		// prstMaterial is omitted when the mapped name equals warmMatte.
		attributes.writeStringIfDifferent(DrawingNamespaces.qualifyName(prefix, "prstMaterial"), TextWarp.materialName(shape.getLineCap()), "warmMatte");
		attributes.writeDoubleIfSet(DrawingNamespaces.qualifyName(prefix, "z"), shape.getStrokeWidth());
		// The top bevel comes from the fill paint and the bottom bevel from the stroke paint.
		// These are followed by the extrusion color, the contour color and extensions, in the
		// DrawingML sp3d child order.
		Shape3dWriter.writeBevelShape(prefix, "bevelT", shape.getFillPaint(), attributes);
		Shape3dWriter.writeBevelShape(prefix, "bevelB", shape.getStrokePaint(), attributes);
		Shape3dWriter.writeExtrusionColor(prefix, shape.getStrokeGradient(), writer);
		Shape3dWriter.writeContourColor(prefix, shape.getFillGradient(), writer);
		// Extensions always use the a prefix, even when the element itself is w14.
		ExtensionListWriter.writePrefixedExtensions("a", shape.getItems(), writer);
		attributes.endElement();
	}

	static void writeScene3dProps(String prefix, StyleSnapshot scene, DocxWriter writer, boolean w14) {
		if (scene == null) {
			return;
		}
		if (!w14 && scene.isImmutable()) {
			return;
		}
		// The element name is built before dgm is mapped to a, so a diagram scene is written as
		// dgm:scene3d with a-prefixed camera, light rig and backdrop children.
		String name = StringUtils2.format("{0}:scene3d", prefix);
		if ("dgm".equals(prefix)) {
			prefix = "a";
		}
		AttributeWriter attributes = writer.getCurrentPart();
		attributes.startElement(name);
		// Camera and light rig are dereferenced without null checks, so the scene must supply both
		// models; only the backdrop may be null.
		Shape3dWriter.writeCamera(prefix, scene.getBoxModel(), attributes, writer.getCompatibilityMode());
		Shape3dWriter.writeLightRig(prefix, scene.getFontModel(), attributes);
		Shape3dWriter.writeBackdrop(prefix, scene.getPositionModel(), writer);
		ExtensionListWriter.writeExtensions(scene.getItems(), writer);
		attributes.endElement();
	}

	private static void writeRotation(String prefix, CellBorders2 rotation, PropertyWriter props) {
		if (rotation == null) {
			return;
		}
		props.startElement(StringUtils2.format("{0}:rot", prefix));
		// Latitude, longitude and revolution come from the top, bottom and inside-vertical
		// entries, and each is written as its raw millis value.
		props.writeDoubleValue(DrawingNamespaces.qualifyName(prefix, "lat"), rotation.getTop().getMillis());
		props.writeDoubleValue(DrawingNamespaces.qualifyName(prefix, "lon"), rotation.getBottom().getMillis());
		props.writeDoubleValue(DrawingNamespaces.qualifyName(prefix, "rev"), rotation.getInsideVertical().getMillis());
		props.endElement();
	}

	private static void writeLightRig(String prefix, TextRange rig, PropertyWriter props) {
		props.startElement(StringUtils2.format("{0}:lightRig", prefix));
		// Rig and direction are written only when their mapped names are non-blank; the rotation
		// child is optional.
		props.writeStringIfNotBlank(DrawingNamespaces.qualifyName(prefix, "rig"), TextWarp.lightRigName(rig.getEndPos()));
		props.writeStringIfNotBlank(DrawingNamespaces.qualifyName(prefix, "dir"), TextWarp.lightDirName(rig.getStartPos()));
		Shape3dWriter.writeRotation(prefix, rig.getAttachment(), props);
		props.endElement();
	}

	private static void writeExtrusionColor(String prefix, Color3 color, DocxWriter writer) {
		if (color == null) {
			return;
		}
		String name = StringUtils2.format("{0}:extrusionClr", prefix);
		writer.getCurrentPart().startElement(name);
		ColorWriter.writeColor(prefix, color, writer);
		writer.getCurrentPart().endElement();
	}

	private static void writeCamera(String prefix, GraphicsState2 camera, PropertyWriter props, int mode) {
		// Compatibility mode 2 selects the legacy percent format for zoom.
		boolean legacy = mode == 2;
		props.startElement(StringUtils2.format("{0}:camera", prefix));
		props.writeStringIfNotBlank(DrawingNamespaces.qualifyName(prefix, "prst"), TextWarp.cameraPresetName(camera.getFlags()));
		// Field of view is compared in degrees (millis / 60000) but written raw; a value of
		// 10800000 gives 180, so fov is skipped.
		if (!MathUtil.approxEquals((double)camera.getAngle().getMillis() / 60000.0, 180.0)) {
			props.writeDoubleValue(DrawingNamespaces.qualifyName(prefix, "fov"), camera.getAngle().getMillis());
		}
		// Zoom is written only when the scale differs from 1.0.
		if (!MathUtil.approxEquals(camera.getScale(), 1.0)) {
			props.writeStringIfNotBlank(DrawingNamespaces.qualifyName(prefix, "zoom"), PercentUtil.formatValue(camera.getScale(), legacy));
		}
		Shape3dWriter.writeRotation(prefix, camera.getPaint(), props);
		props.endElement();
	}

	private static void writeBackdrop(String prefix, CellBorders backdrop, DocxWriter writer) {
		if (backdrop == null) {
			return;
		}
		AttributeWriter attributes = writer.getCurrentPart();
		attributes.startElement(StringUtils2.format("{0}:backdrop", prefix));
		DoubleBox anchor = backdrop.getTopBorder();
		// Anchor is written as a 3-D position, while norm and up are 3-D offsets; they come from
		// the top, bottom and left entries.
		CoordinateWriter.writePosition3D(StringUtils2.format("{0}:anchor", prefix), anchor.getWidth(), anchor.getHeight(), anchor.getDepth(), attributes);
		DoubleBox normal = backdrop.getBottomBorder();
		CoordinateWriter.writeOffset3D(StringUtils2.format("{0}:norm", prefix), normal.getWidth(), normal.getHeight(), normal.getDepth(), attributes);
		DoubleBox up = backdrop.getLeftBorder();
		CoordinateWriter.writeOffset3D(StringUtils2.format("{0}:up", prefix), up.getWidth(), up.getHeight(), up.getDepth(), attributes);
		ExtensionListWriter.writeExtensions(backdrop.getItems(), writer);
		attributes.endElement();
	}

	private static void writeBevelShape(String prefix, String name, Dimensions shape, PropertyWriter props) {
		// A null bevel writes no element, and the preset name is written only when it is
		// non-blank.
		if (shape == null) {
			return;
		}
		props.startElement(StringUtils2.format("{0}:{1}", prefix, name));
		props.writeDoubleValue(DrawingNamespaces.qualifyName(prefix, "w"), shape.getHeight());
		props.writeDoubleValue(DrawingNamespaces.qualifyName(prefix, "h"), shape.getWidth());
		props.writeStringIfNotBlank(DrawingNamespaces.qualifyName(prefix, "prst"), TextWarp.bevelName(shape.getScale()));
		props.endElement();
	}
}
