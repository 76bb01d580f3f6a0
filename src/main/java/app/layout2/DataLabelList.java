package app.layout2;

import java.util.ArrayList;

final class DataLabelList extends ArrayList<Holder> {
    DataLabelList() {
    }

    /**
     * Resolves the basedOn (key), next (value) and link (extra) style references read for each
     * style. Null parts are left unchanged. Key and extra pass 12287 to computeIndex, while value passes
     * the label's current value id.
     */
    final void applyFormatting(IndexProvider indexProvider) {
        for (Holder dataLabel : this) {
            ElementNode label = dataLabel.context;
            Object key = dataLabel.key;
            if (key != null) {
                label.setBaseStyleId(indexProvider.computeIndex(key, 12287));
            }
            Object value = dataLabel.value;
            if (value != null) {
                label.setNextStyleId(indexProvider.computeIndex(value, label.getNextStyleId()));
            }
            Object extra = dataLabel.extra;
            if (extra != null) {
                label.setLinkedStyleId(indexProvider.computeIndex(extra, 12287));
            }
        }
    }
}
