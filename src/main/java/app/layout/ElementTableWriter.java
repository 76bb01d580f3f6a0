/*
 * Writes the sheet's comments as a record stream: first a table of distinct author strings, then
 * one block per comment that points at its author's position in that table, with each section and
 * the whole stream bracketed by pairs of fixed record types. The constructor builds the author
 * table, so it is filled before write runs and every comment's author has an entry in indexMap.
 */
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
        for (int i = 0; i < this.source.sheet.getComments().getCount(); i++) {
            Comment item = this.source.sheet.getComments().get(i);
            // The first time an author appears it gets the next index, which equals its position
            // in strings; later repeats reuse it, e.g. authors A, B, A give A=0 and B=1, with
            // strings holding two entries.
            if (this.indexMap.get(item.author) == null) {
                this.indexMap.put(item.author, this.strings.size());
                ListUtil.add(this.strings, item.author);
            }
        }
    }

    private void writeItem(Comment item) {
        new IndexRecord((Integer) this.indexMap.get(item.author), item).write(this.output);
        // The body is encoded only when it has text, but the closing 636 record is written either
        // way.
        if (item.getBody().getText() != null) {
            RecordEncoder recordEncoder = new RecordEncoder();
            recordEncoder.encode(item.getBody(), this.source.sheet.getContext());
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
        for (int i = 0; i < this.source.sheet.getComments().getCount(); i++) {
            writeItem(this.source.sheet.getComments().get(i));
        }
        new BaseRecord(634).write(this.output);
    }

    @Override // app.layout.BaseWriter
    void write() {
        new BaseRecord(628).write(this.output);
        writeStrings();
        writeItems();
        new BaseRecord(629).write(this.output);
    }
}
