package app.layout2;

import java.util.ArrayList;

final class DataLabelList extends ArrayList<Holder> {
    DataLabelList() {
    }

    /**
     * Null parts are left unchanged. Key and extra pass 12287 to computeIndex, while value passes
     * the label's current value id.
     */
    final void applyFormatting(IndexProvider indexProvider) {
        for (Holder dataLabel : this) {
            ElementNode label = dataLabel.context;
            Object key = dataLabel.key;
            if (key != null) {
                label.setKeyId(indexProvider.computeIndex(key, 12287));
            }
            Object value = dataLabel.value;
            if (value != null) {
                label.setValueId(indexProvider.computeIndex(value, label.getValueId()));
            }
            Object extra = dataLabel.extra;
            if (extra != null) {
                label.setExtraId(indexProvider.computeIndex(extra, 12287));
            }
        }
    }
}
