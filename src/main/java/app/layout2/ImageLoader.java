package app.layout2;

import app.core.ByteArrayKey;
import app.core.CryptoUtils;
import app.core.ImageFormats;
import app.core.FontNameRegistry;

// Read one image with shared cache.
final class ImageLoader {
    /**
     * Load image from byte array.
     *
     * @param imageData  Image data stored in byte array.
     * @param convertIfJPEG When false, an already cached image is reused.
     * @param position   Implementation specific position that is associated with the image.
     * @param context    Image loading context.
     * @return Resource ID.
     */
    static int loadImage(byte[] imageData, boolean convertIfJPEG,
                                int position, ErrorReporter context) {
        // Reuse the image if it was already loaded and cached.
        ByteArrayKey keyContent = CryptoUtils.wrapInput(imageData);
        // The cache key is built from the image bytes, so identical bytes map to the same resource
        // ID.
        int resultId = context.options.get(keyContent);
        // On a cache hit without conversion, only the reference count rises and no entry is added.
        if (!convertIfJPEG && !FontNameRegistry.isUnset(resultId)) {
            context.source.get(resultId).colorSize++; // the entry's reference count (cRef)
            return resultId;
        }
        DrawingShape image = null;
        // Format codes 2 to 4 become metafile images and codes 5 to 7 become image blocks; any
        // other code throws.
        switch (ImageFormats.detectFormat(imageData)) {
            case 2:
            case 3:
            case 4:
                image = new MetafileImage(keyContent, imageData);
                break;
            case 5:
            case 6:
            case 7:
                image = new ImageBlock(keyContent,
                        imageData, position);
                break;
            default:
                throw new IllegalStateException("Not expected other image " +
                        "formats here.");
        }
        // The BStore entry (FBSE, BlipRecord): its fields carry the Windows and Mac blip types,
        // the blip size, the tag and the reference count.
        BlipRecord blip = new BlipRecord();
        blip.getParams().setInstance(image.getShapeId());
        // Shape id 4 is stored with mapped type 3; every other id maps to itself.
        blip.compression = (image.getShapeId() == 4
                ? 3 : image.getShapeId());
        blip.filter = image.getShapeId();
        blip.dataSize = image.getExtent().getLength();
        blip.headerSize = 0xFF;
        blip.colorSize = 1;
        blip.setHasImage(context.source instanceof SectionList);
        blip.setImageData(image);
        // If an ID is already cached, a new entry is still added, but the cached ID is returned
        // and the cache is not updated. Otherwise the new ID is cached.
        if (!FontNameRegistry.isUnset(resultId)) {
            context.source.add(blip);
        } else {
            resultId = context.source.add(blip);
            context.options.put(keyContent, resultId);
        }
        return resultId;
    }
}
