package app.layout2;

import app.core.CryptoUtils;
import app.core.ImageFormats;
import app.core.StringUtils3;
import java.util.HashMap;

/// <summary>
    ///     Shape properties that cache the image support check per image data.
    /// </summary>
 class CachedSupportChecker extends AbstractShapeProperties {
        private HashMap<Integer, Boolean> cache = new HashMap<Integer, Boolean>();

        /** The extension list of the picture (pic:extLst), kept as the item list by the reader. */
        final app.core.ChildList<DocumentPart> getExtensionList() {
            return this.getItems();
        }
        /**
         * Null data gives false. A failed check is cached as false, so it is not retried for the
         * same key.
         */
        private boolean checkCachedSupport() {
            boolean isScaled = false;
            if (attributes.getData() != null) {
                // The key is only a hash code, so different data with equal hashes share one
                // cached result.
                int key = CryptoUtils.wrapInput(attributes.getData()).hashCode();
                if (!cache.containsKey(key)) {
                    try {
                        cache.put(key, ImageFormats.isCompressedTiff(attributes.getData()));
                    } catch (Exception e) {
                        cache.put(key, false);
                    }
                }
                isScaled = cache.get(key);
            }
            return isScaled;
        }
        @Override final ShapeElement cloneDeep(boolean deep, PairVisitor visitor) {
        	CachedSupportChecker shape = (CachedSupportChecker)super.cloneDeep(deep, visitor);
            // The clone's attributes are replaced with the container of this instance's
            // attributes.
            if (this.attributes != null)
            	shape.attributes = (PictureChart)this.attributes.getContainer();
            return shape;
        }
        @Override final void setOptionalFormula(String formula) {
            super.setOptionalFormula(formula);
            // Returns early only when the formula is empty and there is no start cap to update. An
            // empty formula still overwrites an existing title.
            if (!StringUtils3.isNotEmpty(formula) && (getShapeInfo() == null ||
                getShapeInfo().getOwner() == null ||
                getShapeInfo().getOwner().getStartCap() == null)) {
                return;
            }

            // Missing text holder, text style and start cap are created in turn so the title can
            // be set.
            setShapeInfo(getShapeInfo() == null
                ? new FixedTagElement()
                : getShapeInfo());

            TextStyle3 tt = getShapeInfo().getOwner();
            if (tt == null) {
                tt = new TextStyle3(getDocument().getShapeId(), "");
            }

            tt.setStartCap(tt.getStartCap() == null
                ? new StyleSettings()
                : tt.getStartCap());
            tt.getStartCap().setTitle(formula);

            getShapeInfo().setOwner(tt);
        }
        @Override final int getObjectType() {
            return 2;
        }
        @Override
        public final boolean isScaled() {
            // The parent check runs first; the cached check runs only when it is false.
            return super.isScaled() || checkCachedSupport();
        }

        /** The shape properties (spPr) of the picture, as ContentProvider names them. */
        private ChartProperties style;

        @Override
        public final ChartProperties getStyle() {
            return this.style;
        }

        @Override
        public final void setStyle(ChartProperties value) {
            this.style = value;
        }

        /** The theme style references (line, fill, effect, font): the base's line format, which getBody reads. */
        @Override
        public final void setBody(StyleSet value) {
            this.setLineFormat(value);
        }

        /**
         * How far the drawn picture (shadow, glow, soft edges) reaches past its box: left, top,
         * right and bottom in points, from the effect extent of the shape that holds the picture
         * (4143 left, 4144 top, 4145 right, 4146 bottom, in EMU). All 0 without a shape.
         */
        final double[] getEffectExtent() {
            ShapeBase shape = getDocument();
            if (shape == null)
                return new double[4];
            return new double[] {
                    ((Integer) shape.getPropertyValue(4143)).intValue() / 12700.0,
                    ((Integer) shape.getPropertyValue(4144)).intValue() / 12700.0,
                    ((Integer) shape.getPropertyValue(4145)).intValue() / 12700.0,
                    ((Integer) shape.getPropertyValue(4146)).intValue() / 12700.0};
        }

        private PictureChart attributes;
        final void setAttributes(PictureChart value) {
            attributes = value;
        }
        final PictureChart getAttributes() {
            return attributes;
        }
    }
