/*
 * Writes page content operators into a PDF content stream while a visitor walks option groups,
 * paths, images and text shapes. A node that has routes, or whose caller forces it, is bracketed
 * by a graphics-state save and restore. The save can also apply the node's matrix and clip, and
 * nesting depth and its maximum are tracked. Text is buffered in TextContentWriter, so each
 * non-text operation first ends any open text block, and flushPending does the same from outside.
 * Paths combine fill and stroke setup from ContentPainter, geometry from PathWriter and a paint
 * operator from getPaintCode.
 */
package app.core;

final class PageRenderer extends ContentVisitor{
	private PdfDocument context;
    private PdfStreamObject2 output;
    private PathWriter stateVisitor;
    private ContentPainter textState;
    private PageResources resources;
    private TextContentWriter textBuffer;
    private PdfResourceNode state;
	private int depth = 0, maxDepth = 0;
    private ResultHandler listener;
    private OperatorListener operatorListener;
    PageRenderer(PdfDocument manager,PdfResourceNode node){
		this(manager, node, node.getResources(), null);
		// Only this constructor sets state, so visitPathElement updates the enabled flag only for
		// renderers built from a node.
		state = node;
    }
    PageRenderer(PdfDocument manager,PdfStreamObject2 output,PageResources res,
    		ResultHandler listener){
		this.context=manager;
        this.output =output;
        resources=res;
        this.listener=listener;
        textBuffer =new TextContentWriter(manager,output,res);
        stateVisitor=new PathWriter(output);
		textState=new ContentPainter(manager,res,output);
        operatorListener=new OperatorListener(this);
    }
    /**
     * Fill is read from getClip and stroke from getState. Neither gives n, stroke only gives s or
     * S for closed or open paths, fill only gives f, and both give b or B. Fill rule 0 appends *.
     * Example: a closed path with fill, stroke and rule 0 gives b*.
     */
    private static String getPaintCode(PathElement path){
        StringBuilder sb=new StringBuilder();
        if(isNoFill(path.getClip())||isNoStroke(path.getState())){
            if(isNoFill(path.getClip())){
                if(isNoStroke(path.getState())){
                    sb.append('n');
                }
                else{
                    sb.append(path.getPath().isClosed()?'s':'S');
                }
            }
            else{
                sb.append('f');
                if(path.getPath().getFillRule()==0){
                    sb.append('*');
                }
            }
        }
        else{
            sb.append(path.getPath().isClosed()?'b':'B');
            if(path.getPath().getFillRule()==0)
                sb.append('*');
        }
        return sb.toString();
    }
	private static boolean isNoFill(Template t){
		return t==null||t.isTerminal();
	}
	/**
	 * Stroking needs both a style and a brush that isNoFill accepts.
	 */
	private static boolean isNoStroke(StrokeStyle t){
		return t==null||isNoFill(t.getBrush());
	}
    /**
     * Must get the same source and forceSave as the matching pushState so saves and restores pair
     * up and depth returns to its prior value.
     */
    private void popState(KeyPairSource source,boolean forceSave){
        if(forceSave||RouteChecks.hasAnyRoute(source)){
            textBuffer.endText();
            context.getGraphics().restoreState(output);
            depth--;
        }
    }
    /**
     * Steps run in order: end any text block, save state, concatenate the route's matrix if
     * usable, then clip to the route's path. "W n" clips without painting.
     */
    private void pushState(KeyPairSource source,boolean forceSave){
    	if(!(forceSave||RouteChecks.hasAnyRoute(source)))
    		return;
        textBuffer.endText();
		context.getGraphics().saveState(output);
        if(RouteChecks.hasUsableRoute(source))
        	context.getGraphics().concatMatrix(source.getCurrent(),output);
        if(RouteChecks.hasPathPoints(source)){
        	PathWriter pathWriter=new PathWriter(output);
        	source.getPublicKey().applyTo(pathWriter);
        	output.writeName("W n");
        }
        depth++;
        if(depth>maxDepth)
        	maxDepth=depth;
    }
    /**
     * The rectangle is mapped back through the inverse of the owner's transform unless the owner
     * is empty or null, then drawn with that owner.
     */
    private void drawAnnotation(PdfStreamObject image){
        textBuffer.endText();
        Rectangle rect=image.getReference();
        if(!Insets.isEmptyOrNull(image.getOwner()))
            rect=image.getOwner().transformRectInverse(rect);
        textState.drawImage(image.getData(),rect, image.getOwner());
    }
    public final void paintShading(MeshShader s){
        FunctionShading desc=resources.addShading(s);
        // Nothing is written when resources return no shading.
        if(desc!=null)output.writeName(StringUtils2.format("{0} sh",desc.getDescription()));
    }
	final void flushPending(){
        textBuffer.endText();
	}
	final int getMaxDepth(){
		return maxDepth;
	}
	@Override
    public final void beginOptions(Options options){
        textBuffer.endText();
        pushState(options,false);
        // The listener, if set, sees the group's clip after the state is pushed.
        if(listener!=null&&options.getClip()!=null){
            listener.handle(options.getClip());
        }
        // A group's mesh shading is painted inside its state, before its children.
        if(options.getShader()!=null){
            acceptVisitor(options.getShader());
        }
    }
	@Override
    public final void endOptions(Options options){
        // forceSave is false, as in beginOptions, so the restore happens only when the save did.
        popState(options,false);
    }
	/** Fills with a mesh shading, through the listener. */
	public final void acceptVisitor(MeshShader shader) {
		operatorListener.apply(shader);
	}
	@Override
	public final void visitPathElement(PathElement p){
        textBuffer.endText();
        // Labels force a save even without routes, and the same flag is passed to popState below.
        pushState(p,RouteChecks.hasLabels(p));
        Rectangle rbbox, bbox;
        rbbox =convertToContent(p);
        // rbbox is in the path's own coordinates and bbox is that rectangle under the current
        // graphics transform.
        bbox=context.getGraphics().transformRect(rbbox);
        if(!isNoFill(p.getClip())){
        	textState.drawShape(p.getClip(),false,rbbox,bbox);
        	if(state!=null)
        		state.setEnabled(state.isEnabled()|p.getClip().getValue()==1);
        }
        if(!isNoStroke(p.getState())){
            textState.writeGraphicsState(p.getState(), rbbox);
        }
        p.getPath().applyTo(stateVisitor);
        output.writeName(PageRenderer.getPaintCode(p));
        popState(p,RouteChecks.hasLabels(p));
    }
    private static Rectangle convertToContent(PathElement p){
    	FloatMatrix m=p.getMatrix();
    	// The path's own matrix is cleared so the accumulated bounds exclude it, and then it is
    	// put back.
    	p.setMatrix(null);
    	TransformAccumulator accumulator=new TransformAccumulator();
        Rectangle ret=accumulator.evaluate(p);
        p.setMatrix(m);
        return ret;
    }
	@Override
    public final void visitStreamObject(PdfStreamObject image){
        PdfStreamObject filtered=ImageFilter.applyFilter(image,this,
        		context.getImageSource(),context.getGraphics().getTransform());
        // The filter may return null, in which case nothing is drawn.
        if(filtered!=null)drawAnnotation(filtered);
    }
	@Override
	public final void visitTextShape(TextShape p){
        // Locked shapes are skipped before any state is pushed, so no pop is needed.
        if(p.isLocked())return;
        pushState(p,false);
        if(listener!=null&&p.getLayout()!=null){
            listener.handle(p.getLayout());
        }
        ContainerNode container=Casts.cast(p,ContainerNode.class);
        // Containers whose owner has an annotation are written as a glyph array; everything else
        // goes through showTextElement.
        if(container!=null&&container.getOwner().hasAnnotation()){
            textBuffer.showGlyphArray(container);
        }
        else
        	textBuffer.showTextElement(p);
        popState(p,false);
    }
	/**
	 * Forwards shadings back to the renderer's paintShading.
	 */
	private static final class OperatorListener{
        private PageRenderer renderer;
		public OperatorListener(PageRenderer renderer) {
			this.renderer=renderer;
		}
		public final void apply(MeshShader e){
			renderer.paintShading(e);
		}
    }
}
