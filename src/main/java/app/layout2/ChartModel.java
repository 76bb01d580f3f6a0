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

    private double minValue;

    private double maxValue;

    private String zTitle;

    private String yTitle;

    private String xTitle;

    private double majorUnit;

    private double minorUnit;

    private ShapeProperties2 layoutCache;

    public ChartModel(RuleIndex ruleIndex)
    {
        super(ruleIndex);
        minValue = Double.NaN;
        maxValue = Double.NaN;
        majorUnit = Double.NaN;
        minorUnit = Double.NaN;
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
        if (list.size() == 0)
        {
            return null;
        }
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

    public final double getMinValue()
    {
        return minValue;
    }

    public final double getMaxValue()
    {
        return maxValue;
    }

    public final void setMinValue(double value)
    {
        minValue = value;
    }

    public final void setMaxValue(double value)
    {
        maxValue = value;
    }

    public final ArrayList<SeriesModel> getSeries()
    {
        return seriesTitle;
    }

    public final void setZTitle(String value)
    {
        zTitle = value;
    }

    public final void setYTitle(String value)
    {
        yTitle = value;
    }

    public final void setXTitle(String value)
    {
        xTitle = value;
    }

    public final double getMajorUnit()
    {
        return majorUnit;
    }

    public final void setMinorUnit(double value)
    {
        minorUnit = value;
    }

    public final void setMajorUnit(double value)
    {
        majorUnit = value;
    }

    public final ShapeProperties2 getLayoutCache()
    {
        if (layoutCache == null)
        {
            layoutCache = new ShapeProperties2(getChart()
                    .copyInstance());
        }
        return layoutCache;
    }

    public final ShapeContextHolder getZTitleFormat()
    {
        return (ShapeContextHolder) context.findRuleAny(zTitle,
                "chart");
    }

    public final ShapeContextHolder getYTitleFormat()
    {
        return (ShapeContextHolder) context.findRuleAny(yTitle,
                "chart");
    }

    public final ShapeContextHolder getXTitleFormat()
    {
        return (ShapeContextHolder) context.findRuleAny(xTitle,
                "chart");
    }

    public final String getZTitle()
    {
        return zTitle;
    }

    public final String getYTitle()
    {
        return yTitle;
    }

    public final String getXTitle()
    {
        return xTitle;
    }

    public final double getMinorUnit()
    {
        return minorUnit;
    }

    final ChartSeries3 findAxisItemFor(SeriesModel series,
            int axisType, boolean allowTemplate)
    {
        boolean hasValidName;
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
            int index = indexOfAxisItem(series.getSeriesName());
            int actualIndex = index < 0 ? 0 : index;
            return getAxisItem(axisType, actualIndex, allowTemplate);
        }
    }
}
