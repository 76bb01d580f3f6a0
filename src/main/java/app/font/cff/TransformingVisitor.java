/*
 * Sits between a painter and a delegate visitor: most visits go straight to the delegate, while
 * layers and glyphs are handled here first. visitLayer paints the layer with this visitor, so its
 * shapes come back through these overrides. visitGlyph may resample the image data of some shape
 * kinds before delegating them, and turns kinds 2 and 3 into a drawing group painted through this
 * visitor too. The GlyphSubset supplies only the options for that transform, and the delegate's
 * context supplies the resolution limit.
 */
package app.font.cff;

import app.layout.DocumentConverter;
import app.layout.ByteBuffer2;

/**
 * Visitor that passes commands to a delegate.
 *
 */

public class TransformingVisitor extends TableCell {
	/**
	 * Being true, the default branch never throws, so shapes of unknown kinds are dropped without
	 * reaching the delegate.
	 */
	private static final boolean ASSERTIONS_DISABLED = true;
    private TableCell delegate;
    private GlyphSubset settings;

    /**
     * Constructs a visitor with the specified
     * delegate to which commands will be passed.
     * <p>
     * @param delegate the emitter to which commands will be delegated
     */

    public TransformingVisitor( TableCell delegate,
                                NameMapper context,
                                GlyphSubset settings )
    {
        super( context );
        this.delegate = delegate;
        this.settings = settings;
    }

    @Override
    public void visitPath( BezierPath path )
    {
        delegate.visitPath( path );
    }

    @Override
    public void visitArc( ArcSegment segment )
    {
        delegate.visitArc( segment );
    }

    @Override
    public void visitPolyline( Polyline polyline )
    {
        delegate.visitPolyline( polyline );
    }

    @Override
    public void visitCurve( CurveSegment segment )
    {
        delegate.visitCurve( segment );
    }

    @Override
    public void visitLayer( Layer layer )
    {
        // Painting with this instead of delegating lets every shape in the layer pass through
        // visitGlyph here.
        layer.paint( this );
    }

    @Override
    public void visitGlyph( PlacedShape shape )
    {
        // The color is visited on this visitor, before the shape, and only when one is set.
        if ( shape.getColor() != null )
            visitShapeColor( shape.getColor() );

        // kinds 2 and 3 are transformed into a group and painted here,
        // the other known kinds are downscaled if needed and delegated
        switch ( shape.getType() )
        {
            case 0:
            case 5:
            case 6:
            case 7:
            case 66:
            case 67:

                // A limit of zero or less turns resampling off and the shape is delegated
                // unchanged.
                int scaleFactor = delegate.getContext()
                                          .getSettings().getMaxResolution();

                if ( scaleFactor > 0 )
                {
                    DocumentConverter origDoc = null;
                    // Any failure while decoding, resampling or saving is swallowed; the shape
                    // keeps its current data and is still delegated below.
                    try
                    {
                        origDoc = new DocumentConverter( new ByteBuffer2( shape.getImageData() ) );

                        // Scale is the decoded width or height divided by the shape size in
                        // inches: data 600 wide on a 2 inch shape gives 300, and with a limit of
                        // 150 on both axes it is resampled to 2 * 150 = 300 wide.
                        double width  = UnitConverter.pointsToInches( shape.getSize().getWidth() );
                        double height = UnitConverter.pointsToInches( shape.getSize().getHeight() );

                        double scaleX = origDoc.getWidth() / width;
                        double scaleY = origDoc.getHeight() / height;

                        // Changes the delegate's shared settings for later shapes as well,
                        // whenever the data decodes, scaled or not.
                        delegate.getContext().getSettings()
                                             .setImageMode( 5 );

                        // Both axes must exceed the limit; if only one does, the data is kept.
                        if ( scaleX > scaleFactor && scaleY > scaleFactor )
                        {
                            DocumentConverter mediumDoc = null;
                            try
                            {
                                mediumDoc = new DocumentConverter( origDoc,
                                                                   (int)(width * scaleFactor),
                                                                   (int)(height * scaleFactor) );

                                ByteBuffer2 buffer = null;
                                try
                                {
                                    buffer = new ByteBuffer2();
                                    // Saved in the source's own format and stored back on the
                                    // shape, so the delegate receives the smaller data.
                                    mediumDoc.save( buffer, origDoc.getRawFormat() );

                                    shape.setImageData( buffer.toByteArray() );
                                }
                                finally
                                {
                                    if ( buffer != null )
                                        buffer.close();
                                }
                            }
                            finally
                            {
                                if ( mediumDoc != null )
                                    mediumDoc.close();
                            }
                        }
                    }
                    catch ( Exception ex )
                    {
                    }
                    finally
                    {
                        // Closing is tried even after a failure, and its own errors are ignored
                        // too.
                        try
                        {
                            if ( origDoc != null )
                                origDoc.close();
                        }
                        catch ( Exception ex )
                        {
                        }
                    }
                }

                delegate.visitGlyph( shape );
                break;

            case 2:
            case 3:

                // Painting the group with this visitor rather than the delegate sends its contents
                // back through these overrides, so nested glyphs get the same handling.
                DrawGroup group = new MetafileTransformer( getContext() ).transform( shape,
                                                                              settings.getOptions() );

                group.setColor( shape.getColor() );
                group.paint( this );
                break;
            
            default:
                if ( ! ASSERTIONS_DISABLED )
                    throw new AssertionError();
        }
    }

    @Override
    public void visitGroup( DrawGroup group )
    {
        delegate.visitGroup( group );
    }

    @Override
    public void visitFill( FilledShape fill )
    {
        delegate.visitFill( fill );
    }

    @Override
    public void visitLine( LineSegment2 segment )
    {
        delegate.visitLine( segment );
    }

    @Override
    public void visitClose( BezierPath path )
    {
        delegate.visitClose( path );
    }

    @Override
    public void visitGroupEnd( DrawGroup group )
    {
        delegate.visitGroupEnd( group );
    }

    @Override
    public void visitFillEnd( FilledShape fill )
    {
        delegate.visitFillEnd( fill );
    }
}
