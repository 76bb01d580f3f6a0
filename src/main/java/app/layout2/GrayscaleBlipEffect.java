package app.layout2;

/**
 * The grayscale effect of a picture fill (a:grayscl), which ShapeEffectReader.createGrayscale
 * makes. Every instance reports type id 13.
 */
final class GrayscaleBlipEffect extends CloneableValue {

    @Override
    final int typeId() {
        return 13;
    }
}
