/*
 * Reads one chart series element into a new ChartContext bound to the given parent. Attributes are
 * read only when the element is in the namespace from ChartUtil.namespaceUri(28, false). Each
 * child element is then matched against the keyword list. A child either sets a field of the
 * context, fills one of its data holders, or stores a value in a numbered slot of its formatting
 * properties. A series whose owner is not read yet is recorded in linkHolder with the owner index.
 * The context is completed before it is returned.
 */
package app.layout2;

import app.core.IntDictionary;
import app.core.StringIndexMap;
import app.core.StringUtils2;

// Reads a chart series element with its attributes and children.
final class SeriesReader extends ShapeTagHandler {
    /**
     * Case labels are positions in this list, so 12 is cat and 28 is dataId. Attribute and child
     * names share the list, and pairs such as dLbls and dataLabels or dPt and dataPt take the same
     * branch.
     */
    private final static StringIndexMap keywords = new StringIndexMap("layoutId", "hidden", "ownerIdx",
            "uniqueId", "formatIdx", "idx", "order", "explosion", "invertIfNegative", "bubble3D",
            "smooth", "shape", "cat", "xVal", "val", "yVal", "bubbleSize", "errBars", "marker", "dLbls",
            "dataLabels", "dPt", "dataPt", "pictureOptions", "trendline", "tx", "spPr", "valueColors", "dataId", "axisId", "layoutPr", "extLst");

    static ChartContext readSeries(AbstractBodyBuilder step, Parent parent,
                                   IntDictionary<ChartContext> linkHolder) {
        ElementReader r = step.getReader();
        ChartContext result = new ChartContext(parent);
        // The element name is saved before the attributes are walked. nextChild below needs the
        // series element's name, while getName returns attribute names during that walk.
        String next = r.getName();
        if (StringUtils2.equalsNullSafe(r.getNamespace(), ChartUtil.namespaceUri(28, false))) {
            while (r.nextAttribute()) {
                switch (keywords.indexOf(r.getName())) {
                    case 0:
                        result.setLayoutId(ChartEnumTags.parseChartExType(r.getValue()));
                        break;
                    case 1:
                        result.setHidden(r.getBooleanValue());
                        break;
                    case 2:
                        int link = r.getIntValue();
                        // ownerIdx indexes the parent's series collection. An index below its
                        // count is linked at once; otherwise the context and index go to
                        // linkHolder. Example: with two series read, ownerIdx 1 links now and
                        // ownerIdx 2 is deferred.
                        if (link < parent.getSeriesCollection().getCount()) {
                            result.setOwner(parent.getSeriesCollection().get(link));
                        } else {
                            // owner is not known yet, remember the link
                            linkHolder.addNew(result, link);
                        }
                        break;
                    case 3:
                        result.setUniqueId(r.getValue());
                        break;
                    case 4:
                        result.setFormatIndex(r.getIntValue());
                        break;
                    default:
                        unexpectedTag(r);
                }
            }
            // moveToElement returns the reader from the attributes to the element, so its children
            // can be read.
            r.moveToElement();
        }

        // Children are read until the element saved in next ends; unknown children are skipped
        // with skipUnexpected, whereas unknown attributes above go to unexpectedTag.
        while (r.nextChild(next)) {
            RouteHandle holder;
            switch (keywords.indexOf(r.getName())) {
                case 28:
                    // A missing val attribute gives -1 for dataId and axisId, 0 for idx, order and
                    // explosion, and true for invertIfNegative, bubble3D and smooth.
                    result.setDataId(r.getIntAttribute("val", -1));
                    break;
                case 29:
                    result.setAxisId(r.getIntAttribute("val", -1));
                    break;
                case 25:
                    result.setText(ChartReader2.parseRichText(step));
                    break;
                case 17:
                    result.setErrorBars(ChartReader2.parseErrorBars(step));
                    break;
                case 18:
                    ChartMarker cm = new ChartMarker(parent);
                    ChartReader2.parseMarker(step, cm);
                    // Formatting property slots used here are explosion 1, invertIfNegative 2,
                    // bubble3D 3, marker 4, spPr 5 and pictureOptions 6.
                    result.getFormatting().getProperties().setValue(4, cm);
                    break;
                case 8:
                    result.getFormatting().getProperties().setValue(2, Boolean.valueOf(r.getBooleanAttribute("val", true)));
                    break;
                case 9:
                    result.getFormatting().getProperties().setValue(3, Boolean.valueOf(r.getBooleanAttribute("val", true)));
                    break;

                case 16:
                    holder = result.getBubbleSizes();
                    ChartReader2.parseChartContent(step, holder.getHolder());
                    break;
                case 19:
                case 20:
                    result.setDataLabels(ChartReader2.parseAxis(step, parent, result));
                    break;
                case 24:
                    result.setTrendline(ChartReader2.parseTrendline(step));
                    break;
                case 10:
                    result.setSmooth(r.getBooleanAttribute("val", true));
                    break;
                case 15:
                    holder = result.getValues();
                    ChartReader2.parseChartContent(step, holder.getHolder());
                    break;
                case 5:
                    result.setIndex(r.getIntAttribute("val", 0));
                    break;
                case 23:
                    result.getFormatting().getProperties().setValue(6,
                            ChartReader2.parsePictureOptions(r));
                    break;
                case 14:
                    holder = result.getValues();
                    // val and yVal both parse into the values holder, just as cat and xVal both
                    // parse into the categories holder.
                    ChartReader2.parseChartContent(step, holder.getHolder());
                    break;
                case 13:
                    holder = result.getCategories();
                    ChartReader2.parseChartContent(step, holder.getHolder());
                    break;
                case 12:
                    holder = result.getCategories();
                    ChartReader2.parseChartContent(step, holder.getHolder());
                    break;
                case 21:
                case 22:
                    // Each dPt or dataPt adds one point, so repeated elements accumulate in
                    // document order.
                    result.getDataPoints().add(ChartReader2.parseSeriesPoints(step, parent));
                    break;
                case 11:
                    result.setShape(ChartEnumTags.parseShapeType(r.getAttribute("val", "")));
                    break;
                case 6:
                    result.setOrder(r.getIntAttribute("val", 0));
                    break;
                case 7:
                    result.getFormatting().getProperties().setValue(1, Integer.valueOf(r.getIntAttribute("val", 0)));
                    break;
                case 31:
                    result.setExtensions(GraphicFrameReader.read(step));
                    break;
                case 30:
                    ChartReader2.parseLayoutProperties(step, result.getLayoutProperties());
                    break;
                case 27:
                    result.setValueColors(ChartReader2.parseValueColors(step));
                    break;
                case 26:
                    FormatState2 ds = new FormatState2();
                    ChartReader2.parseShapeProperties(step, ds);
                    result.getFormatting().getProperties().setValue(5, ds);
                    break;

                default:
                    skipUnexpected(r);
                    break;
            }
        }

        // complete() runs once every attribute and child has been read, before the context is
        // returned.
        result.complete();
        return result;
    }
}
