package app.layout;


/// `ChartStyle2` is the cell info of type 9, backed by a chart option set.

public class ChartStyle2 extends CellInfo
{
    /**
     * "1" is at index 0 and "0" at index 1; getStatus turns these into 1 and 0 and everything else
     * into 2.
     */
    private static final AttributeIndex BOOLEAN_LABELS =
        new AttributeIndex( "1", "0" );

    ///
    /// Creates a new chart style for the given context.
    ///
    /// @param context The sheet context.
    ///

    ChartStyle2( SheetContext context )
    {
        super( context );
        // getOptions casts the grid, so the grid must stay a ChartOptionSet.
        this.grid = new ChartOptionSet();
        getOptions().minIndex = -2147483640;
    }

    ///
    /// Returns the option set of this style.
    ///
    /// @return The option set of this style.
    ///

    private ChartOptionSet getOptions()
    {
        return (ChartOptionSet) grid;
    }

    ///
    /// Converts the given value to its chart code.
    ///
    /// @return The chart code for the given value.
    ///

    @Override
    int toCode( int i )
    {
        return ChartOptionSet.toCode( i );
    }

    ///
    /// Sets this style to its default properties if a context is present.
    ///

    @Override
    void applyDefaults()
    {
        // Without a context nothing changes, including the minIndex set by the constructor.
        if ( context != null )
        {
            defaultIndex = -2134900410;
            this.grid.minIndex = -2147483630;
            this.grid.maxIndex = -2147483633;
            // The start and end values are converted from points to micrometers.
            this.grid.startValue =
                NumberUtil5.pointsToMicrometers(
                    context.getStartValue() );
            this.grid.endValue =
                NumberUtil5.pointsToMicrometers(
                    context.getEndValue() );
            getOptions().kind = 6;
            getOptions().format = "0";
            getOptions().title = context.getTitle();
            type = DefaultFlags.CHART;
        }
    }

    ///
    /// Returns the ordinal identifier for this type of object.
    ///
    /// @return The ordinal identifier for this type of object.
    ///

    @Override
    public int getType()
    {
        return 9;
    }

    ///
    /// Sets the format flag to "0", "1" or "2" for the given value.
    ///
    /// @param i
    ///            The new flag value.
    ///

    void setFlag( int i )
    {
        // Any value other than 0 or 1, including a negative one, gives "2".
        switch ( i )
        {
            case 0 : {
                getOptions().format = "0";
                break;
            }
            case 1 : {
                getOptions().format = "1";
                break;
            }
            default : {
                getOptions().format = "2";
                break;
            }
        }

        // Code 40 is set whatever the flag value.
        this.setCode( 40 );
    }

    ///
    /// Returns the title of this style.
    ///
    /// @return The title of this style.
    ///

    public String getName()
    {
        return grid.title;
    }

    ///
    /// Returns the status derived from the format flag.
    ///
    /// @return The status derived from the format flag.
    ///

    public int getStatus()
    {
        // A null format reports 0, the same as "0".
        if ( getOptions().format == null )
        {
            return 0;
        }

        switch ( BOOLEAN_LABELS.indexOf( getOptions().format ) )
        {
            case 0 :
                return 1;
            case 1 :
                return 0;
            default :
                return 2;
        }
    }
}
