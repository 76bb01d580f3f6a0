/*
 * Assembles a ChainedBitmapReader from readers added through addRotation and addScale, and carries
 * a nested options builder for decode settings whose setters can be chained. Each add method puts
 * one reader into the inherited readers collection and returns this builder. build passes that
 * collection to buildChain after making sure it is not empty. The options builder checks only
 * scaledSize and the fixed maximum width; the other fields are stored as given.
 */
package app.core;

public final class ImageRequestBuilder extends RequestBuilderBase
        <ChainedBitmapReader>{

    public static final class ImageDecodeOptionsBuilder{

        private int maxWidth;
        private long scaledSize;
        private boolean progressive;
        private boolean enabled;
        private Integer maxBitmapSize;
        private FontSource transformation;
        /**
         * Both resolutions start at 96.0 and are stored as set, with no range check.
         */
        private double dpiX = 96.0;
        private double dpiY = 96.0;

        /**
         * Throws IllegalArgumentException for negative values only: setScaledSize(-5) fails with
         * "Parameter scaledSize should be non-negative but -5 received", while zero passes.
         */
        private static void checkNonNegative(String paramName, long value){
            if(value < 0) throw new IllegalArgumentException(String.format
                    ("Parameter %s should be non-negative but %d received",
                            paramName, value));
        }

        public final ImageDecodeOptionsBuilder setMaxBitmapSize(Integer maxBitmapSize) {
            this.maxBitmapSize = maxBitmapSize;
            return this;
        }

        public final ImageDecodeOptionsBuilder setTransformation(
                FontSource transformation) {
            this.transformation = transformation;
            return this;
        }

        public final ImageDecodeOptionsBuilder setScaledSize(long scaledSize){
            // The check runs before the assignment, so a rejected value leaves the previous
            // scaledSize in place.
            checkNonNegative("scaledSize", scaledSize);

            this.scaledSize = scaledSize;
            return this;
        }

        public final int getMaxWidth(){ return maxWidth; }

        public final ImageDecodeOptionsBuilder setProgressive(boolean progressive){
            this.progressive = progressive;
            return this;
        }

        public final FontSource getTransformation() {
            return transformation;
        }

        public final double getDpiX() {
            return dpiX;
        }

        public final double getDpiY() {
            return dpiY;
        }

        public final ImageDecodeOptionsBuilder setDpiX(double dpiX){
            this.dpiX = dpiX;
            return this;
        }

        public final ImageDecodeOptionsBuilder setDpiY(double dpiY){
            this.dpiY = dpiY;
            return this;
        }

        public final boolean isProgressive() {
            return progressive;
        }

        public final boolean isEnabled() { return enabled; }

        /**
         * Sets maxWidth to the fixed 2048, which always passes the non-negative check; getMaxWidth
         * returns 0 until this has been called.
         */
        public final ImageDecodeOptionsBuilder limitToMaxWidth(){
            checkNonNegative("maxWidth", 2048);
            maxWidth = 2048;
            return this;
        }

        public final Integer getMaxBitmapSize() { return maxBitmapSize; }

        public final long getScaledSize() { return scaledSize; }
    }

    // falls back to a single decoder when no reader was added
    public final ChainedBitmapReader build(){
        // An empty collection gets an ImageDecoder2 here, so buildChain always receives at least
        // one reader.
        if(this.readers.isEmpty()){
            this.readers.add(new ImageDecoder2());
        }
        return buildChain();
    }

    /**
     * Each call adds one BitmapRenderer and returns this builder, so calls can be chained.
     */
    public final ImageRequestBuilder addRotation(){
        this.readers.add(new BitmapRenderer());
        return this;
    }

    public final ImageRequestBuilder addScale(){
        this.readers.add(new ImageDecoder2());
        return this;
    }
}
