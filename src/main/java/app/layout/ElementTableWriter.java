package app.layout;

import java.util.ArrayList;
import java.util.HashMap;

class ElementTableWriter extends BaseWriter {
    private HashMap indexMap;
    private ArrayList strings;
    private Session source;

    ElementTableWriter(Session session) {
        this.source = session;
        this.indexMap = new HashMap();
        this.strings = new ArrayList();
        // Builds a table of distinct names in first-seen order. For names A, B, A this gives
        // strings [A, B] and indices 0, 1, 0.
        for (int i = 0; i < this.source.document.getItems().getCount(); i++) {
            Item item = this.source.document.getItems().get(i);
            if (this.indexMap.get(item.name) == null) {
                this.indexMap.put(item.name, this.strings.size());
                ListUtil.add(this.strings, item.name);
            }
        }
    }

    private void writeItem(Item item) {
        // Relies on the item list being unchanged since construction. A name missing from indexMap
        // unboxes null and throws NullPointerException.
        new IndexRecord((Integer) this.indexMap.get(item.getName()), item).write(this.output);
        // The style record is written only when an extension exists. Record 636 closes every item
        // either way.
        if (item.getStyle().getExtension() != null) {
            RecordEncoder recordEncoder = new RecordEncoder();
            recordEncoder.encode(item.getStyle(), this.source.options);
            recordEncoder.write(this.output);
        }
        new BaseRecord(636).write(this.output);
    }

    private void writeStrings() {
        new BaseRecord(630).write(this.output);
        for (int i = 0; i < this.strings.size(); i++) {
            new StringRecord3((String) this.strings.get(i)).write(this.output);
        }
        new BaseRecord(631).write(this.output);
    }

    private void writeItems() {
        new BaseRecord(633).write(this.output);
        for (int i = 0; i < this.source.document.getItems().getCount(); i++) {
            writeItem(this.source.document.getItems().get(i));
        }
        new BaseRecord(634).write(this.output);
    }

    @Override // app.layout.BaseWriter
    void write() {
        // Record order is 628, the string block (630 to 631), the item block (633 to 634), then
        // 629. Strings come first because item records refer to them by index.
        new BaseRecord(628).write(this.output);
        writeStrings();
        writeItems();
        new BaseRecord(629).write(this.output);
    }
}
