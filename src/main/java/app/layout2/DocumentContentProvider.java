/*
 * Implements DataStore over a PictureChart held by the owner shape's canvas snapshot, reached
 * through either CachedSupportChecker attributes or StyledNode settings. Every lookup goes through
 * findContent, which converts PSD bytes in place with IconLoader.normalize before returning. The
 * getters and setName return null or do nothing when no chart exists. Only setData creates a
 * chart, and it also copies the normalized bytes into property 4102 of a parent that has shape
 * code.
 */
package app.layout2;

import app.core.Casts;
import app.core.ImageFormats;

final class DocumentContentProvider
implements DataStore {
    private ShapeBase owner;

    public DocumentContentProvider(ShapeBase shapeBase) {
        this.owner = shapeBase;
    }

    private PictureChart ensureContent() {
        PictureChart pictureChart = this.findContent();
        if (pictureChart != null) {
            return pictureChart;
        }
        // Installs a new chart through each interface the snapshot implements, then looks it up
        // again. The result stays null if the snapshot is not a StyledNode, since findContent only
        // searches StyledNode snapshots.
        CachedSupportChecker cachedSupportChecker = Casts.tryCast(this.owner.getCanvasSnapshot(), CachedSupportChecker.class);
        if (cachedSupportChecker != null) {
            cachedSupportChecker.setAttributes(new PictureChart());
        }
        StyledNode styledNode = Casts.tryCast(this.owner.getCanvasSnapshot(), StyledNode.class);
        if (styledNode != null) {
            styledNode.setSettings(new PictureChart());
        }
        return this.findContent();
    }

    private PictureChart findContent() {
        StyledNode styledNode = Casts.tryCast(this.owner.getCanvasSnapshot(), StyledNode.class);
        PictureChart pictureChart;
        if (styledNode != null) {
            CachedSupportChecker cachedSupportChecker = Casts.tryCast(this.owner.getCanvasSnapshot(), CachedSupportChecker.class);
            // The CachedSupportChecker attributes take precedence over the StyledNode settings
            // when the snapshot is both.
            pictureChart = cachedSupportChecker != null ? cachedSupportChecker.getAttributes() : Casts.tryCast(styledNode.getSettings(), PictureChart.class);
        } else {
            pictureChart = null;
        }
        if (pictureChart != null) {
            byte[] arrby = pictureChart.getSeriesData().getData();
            // Normalizing here means every later read, including getData, sees the converted bytes
            // rather than the PSD input.
            if (arrby != null && ImageFormats.isPsdBytes(arrby)) {
                pictureChart.getSeriesData().setData(IconLoader.normalize(arrby));
            }
        }
        return pictureChart;
    }

    @Override
    public final String getName() {
        PictureChart pictureChart = this.findContent();
        if (pictureChart == null) {
            return null;
        }
        return pictureChart.getSeriesData().getName();
    }

    @Override
    public final byte[] getData() {
        PictureChart pictureChart = this.findContent();
        if (pictureChart == null) {
            return null;
        }
        return pictureChart.getSeriesData().getData();
    }

    @Override
    public final void setData(byte[] arrby) {
        PictureChart pictureChart = this.ensureContent();
        if (pictureChart != null) {
            pictureChart.getSeriesData().setData(arrby);
        }
        if (this.owner.getParentVb() != null && this.owner.getParentVb().hasShapeCode()) {
            this.owner.getParentVb().setProperty(4102, IconLoader.normalize(arrby));
        }
    }

    @Override
    public final void setName(String string) {
        PictureChart pictureChart = this.findContent();
        if (pictureChart == null) {
            return;
        }
        pictureChart.getSeriesData().setName(string);
    }

    @Override
    public final boolean isLoaded() {
        PictureChart pictureChart = this.findContent();
        // Reports false when there is no chart or no series data.
        return pictureChart != null && pictureChart.getSeriesData() != null ? pictureChart.getSeriesData().hasCompressedData() : false;
    }
}
