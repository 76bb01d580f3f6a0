package app.layout;

import java.util.ArrayList;

/**
 * The scenarios of a sheet (the scenario manager, BrtBeginScenMan): the scenario shown last
 * (current) and the one shown now (shown), by index, the result cells (ranges, CellRange), and the
 * scenarios themselves in record order.
 */
class ScenarioList extends AbstractItemList {
    int current;
    int shown;
    ArrayList ranges = new ArrayList();

    void add(Scenario scenario) {
        ListUtil.add(this.items, scenario);
    }

    @Override
    public Scenario get(int index) {
        return (Scenario) this.items.get(index);
    }
}
