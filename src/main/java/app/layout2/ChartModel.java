/*
 * Chart description that holds the series list, three typed lists of axis-related series items,
 * size and position, and the rule names for drop-line and up/down-bar formatting. addAxisItem
 * files each item by its getIndex type (0, 1 or 2). findAxisItemFor later resolves an item for a
 * series by its name and can fall back to the first item as a template. Named formatting is not
 * stored here: it is looked up on demand through the inherited rule context.
 */
package app.layout2;

import app.core.Lists;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.ArrayList;

final class ChartModel extends ChartHolder
{
    private ArrayList<SeriesModel> seriesTitle;

    private ArrayList<ChartSeries3> categoryLabel;

    private ArrayList<ChartSeries3> valueLabel;

    private ArrayList<ChartSeries3> seriesColumn;

    private double height;

    private double width;

    private String downBarsName;

    private String upBarsName;

    private String dropLinesName;

    private double x;

    private double y;

    private ShapeProperties2 layoutCache;

    public ChartModel(RuleIndex ruleIndex)
    {
        super(ruleIndex);
        // NaN marks size and position as not yet set; callers must test with Double.isNaN, because
        // NaN never compares equal to itself.
        height = Double.NaN;
        width = Double.NaN;
        x = Double.NaN;
        y = Double.NaN;
        seriesTitle = new ArrayList<SeriesModel>( );
        categoryLabel = new ArrayList<ChartSeries3>();
        valueLabel = new ArrayList<ChartSeries3>();
        seriesColumn = new ArrayList<ChartSeries3>();
    }

    private ChartSeries3 findAxisItem(int type,
            String name)
    {
        ArrayList<ChartSeries3> list = axisList(type);
        for (ChartSeries3 item : list)
        {
            // The first item whose name matches wins; if none matches the result is null.
            if (StringUtils2.equalsNullSafe(item.getName8(), name))
            {
                return item;
            }
        }

        return null;
    }

    private ArrayList<ChartSeries3> axisList(int type)
    {
        ArrayList<ChartSeries3> list;
        // Types 0, 1 and 2 select the three lists; any other type throws, including when
        // addAxisItem gets an item whose index is out of that range.
        switch (type)
        {
        case 0:
            list = categoryLabel;
            break;

        case 1:
            list = valueLabel;
            break;

        case 2:
            list = seriesColumn;
            break;

        default:
            throw new IllegalArgumentException("Unexpected axis type.");
        }
        return list;
    }

    private int indexOfAxisItem(String name)
    {
        // Always searches the type-1 list; findAxisItemFor uses the position found there to pick
        // the same position in another type's list.
        ArrayList<ChartSeries3> list = axisList(1);
        for (ChartSeries3 item : list)
        {
            if (StringUtils2.equalsNullSafe(item.getName8(), name))
            {
                return list.indexOf(item);
            }
        }
        return -1;
    }

    private ChartSeries3 getAxisItem(int type, int index,
            boolean allowTemplate)
    {
        ArrayList<ChartSeries3> list = axisList(type);
        // An empty list gives null whatever allowTemplate says.
        if (list.size() == 0)
        {
            return null;
        }
        // Example: with two items, index 3 returns item 0 when allowTemplate is set and null
        // otherwise.
        if(index>=list.size() && allowTemplate)
        {
            index=0;
        }
        if (index>=list.size())
        {
            return null;
        }
        return list.get(index);
    }

    final void addSeries(SeriesModel series)
    {
        Lists.addAndGetIndex(this.seriesTitle, series);
    }

    final void addAxisItem(ChartSeries3 item)
    {
        ArrayList<ChartSeries3> list = axisList(item
                .getIndex());
        list.add(item);
    }

    public final double getHeight()
    {
        return height;
    }

    public final double getWidth()
    {
        return width;
    }

    public final void setHeight(double value)
    {
        height = value;
    }

    public final void setWidth(double value)
    {
        width = value;
    }

    public final ArrayList<SeriesModel> getSeries()
    {
        return seriesTitle;
    }

    public final void setDownBarsName(String value)
    {
        downBarsName = value;
    }

    public final void setUpBarsName(String value)
    {
        upBarsName = value;
    }

    public final void setDropLinesName(String value)
    {
        dropLinesName = value;
    }

    public final double getX()
    {
        return x;
    }

    public final void setY(double value)
    {
        y = value;
    }

    public final void setX(double value)
    {
        x = value;
    }

    public final ShapeProperties2 getLayoutCache()
    {
        if (layoutCache == null)
        {
            // Built from the chart context on first use and kept, so later calls return the same
            // object.
            layoutCache = new ShapeProperties2(getChart()
                    .getContext());
        }
        return layoutCache;
    }

    public final ShapeContextHolder getDownBarsOptions()
    {
        // Looked up by the stored name in the chart rules on each call; the cast requires the rule
        // it finds to be a ShapeContextHolder.
        return (ShapeContextHolder) context.findRuleAny(downBarsName,
                "chart");
    }

    public final ShapeContextHolder getUpBarsOptions()
    {
        return (ShapeContextHolder) context.findRuleAny(upBarsName,
                "chart");
    }

    public final ShapeContextHolder getDropLinesOptions()
    {
        return (ShapeContextHolder) context.findRuleAny(dropLinesName,
                "chart");
    }

    public final String getDownBarsName()
    {
        return downBarsName;
    }

    public final String getUpBarsName()
    {
        return upBarsName;
    }

    public final String getDropLinesName()
    {
        return dropLinesName;
    }

    public final double getY()
    {
        return y;
    }

    final ChartSeries3 findAxisItemFor(SeriesModel series,
            int axisType, boolean allowTemplate)
    {
        boolean hasValidName;
        // For type 1, an unnamed series takes the first item (or the template), while a named
        // series needs an exact name match and gets null without one.
        if (axisType == 1)
        {
            hasValidName = StringUtils3.isNotEmpty(series
                    .getSeriesName());
            return !hasValidName ? getAxisItem(axisType, 0,
                    allowTemplate) : findAxisItem(axisType, series
                            .getSeriesName());
        }

        hasValidName = StringUtils3.isNotEmpty(series.getSeriesName());
        if (!hasValidName)
        {
            return getAxisItem(axisType, 0, allowTemplate);
        } else
        {
            // Other types align by position: e.g. a series that matches the third type-1 item
            // takes the third item of this type, and no match falls back to position 0.
            int index = indexOfAxisItem(series.getSeriesName());
            int actualIndex = index < 0 ? 0 : index;
            return getAxisItem(axisType, actualIndex, allowTemplate);
        }
    }
}
