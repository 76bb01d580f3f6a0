/*
 * Reads diagram definition elements from an ElementReader. readChartProps walks the children of
 * whatever element is current and maps each child tag, by its index in CHART_TAGS, to a
 * ChartSettings setter that parses the val attribute with a default. Tags it does not handle,
 * including cat, are skipped as unexpected. readCategories turns each cat child of catLst into a
 * NamedValue3 from its type and pri attributes; readLanguage copies lang and val into a key-value
 * pair.
 */
package app.layout2;

import app.core.Lists;
import app.layout2.NumberFormatHelper;
import app.core.StringIndexMap2;
import java.util.ArrayList;

final class OrgChartReader
        extends ShapeTagHandler {
    /**
     * Both switches use these indexes: 0 is handled only in readCategories, 1 to 9 only in
     * readChartProps.
     */
    private static final StringIndexMap2 CHART_TAGS = new StringIndexMap2("cat", "orgChart", "chMax", "chPref", "bulletEnabled", "dir", "hierBranch", "animOne", "animLvl", "resizeHandles");

    private ElementReader parent;

    private OrgChartReader(ElementReader owner) {
        parent = owner;
    }

    static ChartSettings readChartProps(ElementReader parent) {
        ChartSettings props = new ChartSettings();
        // The current element's name serves as the end tag, so the same loop reads whichever
        // parent element the reader is on.
        String startTag = parent.getName();
        while (parent.readChildOf(startTag)) {
            switch (CHART_TAGS.indexOf(parent.getName())) {
            case 1:
                props.setEnabled(parent.getBooleanAttr("val", false));
                break;
            case 2:
                // chMax and chPref go into slots 1 and 2, as -1 when val is absent.
                props.setSlot(1, new IndexValue(parent.getIntAttr("val", -1)));
                break;
            case 3:
                props.setSlot(2, new IndexValue(parent.getIntAttr("val", -1)));
                break;
            case 4:
                props.setFlag(parent.getBooleanAttr("val", false));
                break;
            case 5:
                props.setMaxSlices(FormatUtil.parseFlowDir(parent.getStringAttr("val", "norm")));
                break;
            case 6:
                props.setLimit(FormatUtil.parseTreeAlign(parent.getStringAttr("val", "norm")));
                break;
            case 7:
                props.setCount(FormatUtil.parseBranchMode(parent.getStringAttr("val", "one")));
                break;
            case 8:
                props.setPadding(FormatUtil.parseAlignBase(parent.getStringAttr("val", "none")));
                break;
            case 9:
                props.setGap(FormatUtil.parseRelMode(parent.getStringAttr("val", "rel")));
                break;

            default:
                skipUnexpected(parent);
            }
        }
        return props;
    }

    static NamedValue3[] readCategories(ElementReader parent) {
        // The instance exists only to give readCategory the same reader, which is positioned on
        // each cat child when readCategory is called.
        OrgChartReader categories = new OrgChartReader(parent);
        ArrayList<NamedValue3> data = new ArrayList<>();
        while (parent.readChildOf("catLst")) {
            switch (CHART_TAGS.indexOf(parent.getName())) {
            case 0:
                Lists.addAndGetIndex(data, categories.readCategory());
                break;

            default:
                skipUnexpected(parent);
            }
        }
        return data.toArray(new NamedValue3[0]);
    }

    static KeyValuePair readLanguage(ElementReader parent) {
        KeyValuePair data = new KeyValuePair();
        data.setKey(parent.getStringAttr("lang", ""));
        data.setValue(parent.getStringAttr("val", ""));
        return data;
    }

    private NamedValue3 readCategory() {
        NamedValue3 data = new NamedValue3();
        data.setText(parent.getStringAttr("type", ""));
        // pri defaults to 0 when the attribute is absent.
        data.setNumber(NumberFormatHelper.parseIntTrim(parent.getStringAttr("pri", "0")));
        return data;
    }
}
