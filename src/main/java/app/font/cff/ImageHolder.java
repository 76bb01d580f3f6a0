package app.font.cff;

import app.layout.ConverterFactory;
import app.layout.ImageResource;

/**
 * A texture brush: fills with an image, tiled.
 */
public class ImageHolder extends ImageResource {

    private final ConverterFactory image;

    public ImageHolder(ConverterFactory image) {
        this.image = image;
    }

    /**
     * The image the brush tiles.
     */
    public ConverterFactory getValue() {
        return image;
    }
}
