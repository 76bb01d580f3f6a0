package app.layout2;

/**
 * Writes what RTF shows of a shape that has no shape text of its own (an OLE object, an ActiveX
 * control or a picture that is not an embedded blip): the shape's picture, as the shape writer
 * writes pictures (\*\shppict with a \nonshppict fallback).
 */
final class ShapeFrameWriter {
    private ShapeFrameWriter() {
    }

    static void write(ConversionContext document, ChartPart shape) {
        document.getFieldHandler().writeShapePicture(shape);
    }
}
