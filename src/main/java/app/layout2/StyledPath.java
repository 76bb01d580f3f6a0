/*
 * Turns collected paths into output shapes by pushing them through a chain of PathStage stages.
 * The setters install optional parts; toVertices feeds the taken paths into the chain, applies the
 * outline, adds modifier and filter results, inserts mask and pipeline stages, copies shapes for a
 * color-operator document, and ends in a GlyphLayoutBuilder whose shapes it returns. The chain
 * field moves forward as stages are connected and is replaced by a new PathStage at the end, so
 * each call starts over.
 */
package app.layout2;

import app.core.AffineTransform;
import app.core.ColorOperator;
import app.core.Document;
import app.core.DrawCommand;
import app.core.PathStage;
import app.core.TransformStage;

final class StyledPath extends ShapeBuilder {
    private TableListener pipeline;
    private PathTransformer2 filter;
    private AffineTransform mask;
    private ShapeRenderer3 outline;
    private PathTransformer modifier;
    protected PathStage chain = new PathStage();

    StyledPath(float x, float y) {
        super(x, y);
    }

    final void setMask(AffineTransform mask) {
        this.mask = mask;
    }

    final void setModifier(PathTransformer modifier) {
        this.modifier = modifier;
    }

    final void setOutline(ShapeRenderer3 outline) {
        this.outline = outline;
    }

    final void setPipeline(TableListener pipeline) {
        this.pipeline = pipeline;
    }

    final void setFilter(PathTransformer2 filter) {
        this.filter = filter;
    }

    final Document[] toVertices(AffineTransform transform, float initialReflectionScale, float pathScale) {
        // Without an outline the call returns before taking paths, so they remain for a later
        // call.
        if (this.outline == null) return new Document[0];
        DrawCommand[] paths = this.takePaths();
        if (paths.length > 0) this.chain.addPaths(paths);
        this.outline.applyToShape(document);
        this.outline.applyToLayout(this.font);
        if (modifier != null) {
        // The point count comes from the paths just taken, while the transformed input is
        // everything already in the chain.
        int count = this.modifier.countPoints(paths);
        PathStage stage = this.chain;
        stage.addPaths(this.modifier.transformPath(stage.getPaths(), this.y, null, null, count));
        }
        if (filter != null) {
        PathStage stage = this.chain;
        // The filter gets x + y as its single offset.
        stage.addPaths(PathTransformer2.transform(stage.getPaths(), this.x + this.y));
        }
        if (this.mask != null) {
            TransformStage maskStage = new TransformStage(this.mask);
            this.chain.connect(maskStage);
            // Later additions go to the stage after the mask, so they pass through its transform.
            this.chain = maskStage.getNext();
        }
        if (document instanceof ColorOperator) {
        PathStage stage = this.chain;
        stage.addPaths(ShapeCopier2.copyWithOffsets(this.chain.getShapes(), this.chain.getOffsetX(), this.chain.getOffsetY()));
        }
        if (this.pipeline != null) {
        this.chain.connect(this.pipeline);
        // From here on, the stage the pipeline's getTable returns is the chain's end.
        this.chain = this.pipeline.getTable();
        }
        GlyphLayoutBuilder glyphBuilder = new GlyphLayoutBuilder(transform, this.mask, initialReflectionScale, pathScale, this.outline);
        this.chain.connect(glyphBuilder);
        // A fresh stage, so the next call does not reuse this call's stages.
        this.chain = new PathStage();
        return glyphBuilder.getShapes().toArray(new Document[0]);
    }
}
