/*
 * Walks an Options content tree and rebuilds a parallel tree of strokes in the owner's outline
 * colour, with a width equal to the owner's getRotation() value. A stroke is made for each path
 * with a non-terminal clip or brush, and for each stream object's reference rectangle. A stack of
 * copied Options nodes tracks nesting: beginOptions pushes a copy under the current top,
 * endOptions pops it, and the root pushed by the constructor holds the result after traversal.
 * Mode 0 expands each stroke through ShadowRenderer.buildLayers; other modes append the stroke
 * itself.
 */
package app.layout2;

import app.core.Color2;
import app.core.ContentVisitor;
import app.core.DrawCommand2;
import app.core.MathUtil;
import app.core.Options;
import app.core.Document;
import app.core.PathElement;
import app.core.PdfStreamObject;
import app.core.ReverseStack;
import app.core.StrokeStyle;

/**
 * Добавляет эффекты к контенту страницы.
 */
final class ShapeEffectHandler extends ContentVisitor {
    private Options currentNode;
    private ReverseStack<Options> stack = new ReverseStack<Options>();
    private double width;
    private Color2 fill;
    private int mode = 0;

    private ShapeEffectHandler(double width, Color2 fill, int mode) {
        super();
        this.width = width;
        this.fill = fill;
        this.mode = mode;
        this.currentNode = new Options();
        this.stack.push(currentNode);
    }

    /**
     * Returns the input untouched when the rotation is negligible, and mode 0 returns the rebuilt
     * tree. Other modes rescale it by the outline alpha when that is below 255, then pass it
     * through an ImageResizer whose amount is half the rotation in pixels.
     */
    static Options applyImageEffects(Options effectsNode, OwnedLayer fillRenderer, ElementContext4 context) {
        if (MathUtil.isNegligible(fillRenderer.getOwner().getRotation()))
            return effectsNode;
        int mode = context.getSettings().getMode();
        Color2 borderColor = fillRenderer.getOwner().getOutline().getColor(fillRenderer.getContext().getRenderer(), null);
        // The alpha is read before mode 2 forces the colour opaque, so scaleImage still receives
        // the original alpha.
        int alpha = borderColor.getAlpha();
        if (mode == 2)
            borderColor = new Color2(255, borderColor);
        ShapeEffectHandler processor = new ShapeEffectHandler(fillRenderer.getOwner().getRotation(), borderColor, mode);
        effectsNode.accept(processor);
        Options layeredCmds = processor.peek();
        if (mode == 0) return layeredCmds;
        if (alpha != 255)
            layeredCmds = app.layout2.ShadowRenderer.scaleImage(layeredCmds, alpha, 12700, context.getDocument());
        FillState style = new FillState();
        style.setAmount(fillRenderer.toPixels(fillRenderer.getOwner().getRotation()/2));
        
        ImageResizer rescaler = new ImageResizer(style, fillRenderer.getContext());
        return rescaler.apply(layeredCmds);
    }

    private void pop() {
        stack.pop();
    }
    
    private Options peek() {
        return stack.peek();
    }

    private static Options copyNode(Options node) {
        Options nodeCopy = (Options)node.copyState();
        nodeCopy.setTransform((app.core.PathSegments) null);
        nodeCopy.resetState();
        return nodeCopy;
    }

    /**
     * The copy is attached to the current top before it is pushed, so nodes visited later nest
     * beneath it.
     */
    private void pushCopy(Options node) {
        Options nodeCopy = copyNode(node);
        peek().addChild(nodeCopy);
        stack.push(nodeCopy);
    }

    @Override final
    public void beginOptions(Options node) {
        pushCopy(node);
    }

    @Override final
    public void endOptions(Options node) {
        pop();
    }

    @Override final
    public void visitPathElement(PathElement path) {
        // A path produces nothing when its clip and its brush are each either absent or terminal.
        if ((path.getClip() == null || path.getClip().isTerminal()) && (path.getState() == null || path.getState().getBrush() == null || path.getState().getBrush().isTerminal()))
            return;
        // The clip and the stroke are set on the object returned by copy(), not on the visited
        // path.
        path = path.copy();
        path.setClip(null);
        path.setState(new StrokeStyle(fill, (float)width));
        path.getState().setCompositeMode(2);
        Document effectLayers;
        DrawCommand2 dest;
        switch (mode) {
            case 0:
                dest = peek();
                effectLayers = app.layout2.ShadowRenderer.buildLayers(path, width, fill);
                break;
            case 1:
            default:
                dest = peek();
                effectLayers = path;
                break;
        }
        dest.append(effectLayers);
    }

    @Override final
    public void visitStreamObject(PdfStreamObject stream) {        
        // A stream object contributes a stroke around its reference rectangle, built the same way
        // as for paths but with no clip test.
        PathElement path = PathElement.fromRect(stream.getReference());
        path.setState(new StrokeStyle(fill, (float)width));
        path.getState().setCompositeMode(2);
        Document effectLayers;
        DrawCommand2 dest;
        switch (mode) {
            case 0:
                dest = peek();
                effectLayers = app.layout2.ShadowRenderer.buildLayers(path, width, fill);
                break;
            case 1:
            default:
                dest = peek();
                effectLayers = path;
                break;
        }
        dest.append(effectLayers);
    }
}
