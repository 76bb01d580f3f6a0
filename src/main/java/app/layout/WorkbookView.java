package app.layout;


///
/// Top-level view that wires workbook model and root view.
///

class WorkbookView implements ResourceOwner
{
    // the root view
    private CssIdentCheck view;

    // the document model
    private ChartSeriesBase model;

    ///
    /// Creates a new workbook view for the given builder.
    ///

    WorkbookView( ImageChartBuilder builder )
    {
        // create the root view
        view = new CssIdentCheck( builder );

        model = new ChartSeriesBase(
            builder );
        // The model time and the view text are taken from entries 55 and 40 of the same tool pane.
        model.setTime(
            builder.getToolPane( false ).getEntry( 55 ) );

        // set the view text
        view.setColor(
            builder.getToolPane( false ).getEntry( 40 ) );
    }

    ///
    /// Returns the document model associated with this view.
    ///
    /// @return The document model associated with this view.
    ///

    ChartSeriesBase getModel()
    {
        return model;
    }

    ///
    /// Returns the view resource associated with this view.
    ///
    /// @return The view resource associated with this view.
    ///

    public MotionBody getView()
    {
        // getView and getRootView return the same object, and getModel and getDataModel return the
        // same model.
        return view;
    }

    ///
    /// Returns the document model associated with this view.
    ///
    /// @return The document model associated with this view.
    ///

    public ScheduleState getDataModel()
    {
        return model;
    }

    ///
    /// Marks this view as disposed without disposing the model.
    ///

    @Override
    protected void finalize()
    {
        // Finalization passes false, so only the flag is set and the model is left alone.
        dispose( false );
    }

    ///
    /// Returns the root view of the workbook.
    ///

    CssIdentCheck getRootView()
    {
        return view;
    }

    ///
    /// Disposes this view once.
    ///
    /// @param wait
    ///            Flag indicating if the model is disposed too.
    ///

    protected void dispose( boolean wait )
    {
        // The flag makes later calls do nothing. If finalization ran first, close no longer
        // disposes the model.
        if ( !disposed )
        {
            if ( wait && model != null )
            {
                // dispose the model
                model.dispose();
            }

            disposed = true;
        }
    }

    ///
    /// Closes this view and releases any system resources associated with it.
    ///

    @Override
    public void close()
    {
        // The model is disposed before the view is released.
        dispose( true );
        ViewUtil.suppressFinalize( this );
    }

    // flag indicating if this object has been disposed
    private boolean disposed = false;

    // the draw caches of the view (cleared when a protected view releases its handlers)
    private final java.util.HashMap primaryCache = new java.util.HashMap();

    private final java.util.HashMap secondaryCache = new java.util.HashMap();

    java.util.HashMap getPrimaryCache()
    {
        return primaryCache;
    }

    java.util.HashMap getSecondaryCache()
    {
        return secondaryCache;
    }
}
