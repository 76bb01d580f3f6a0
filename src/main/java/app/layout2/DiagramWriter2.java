package app.layout2;

/**
 * Collects the diagram properties of a shape (1280 to 1342: diagram type and style, scale, font
 * size, bounds, relation table, format/layout flags) and writes them as the VML o:diagram
 * element, with its o:relationtable; the diagram type also gives the shape's editas value.
 */
final class DiagramWriter2 {
    /** VML editas names by diagram type (msodgmt): canvas, organization chart, radial, ... */
    private static final String[] EDIT_AS = {"canvas", "orgchart", "radial", "cycle", "stacked", "venn", "bullseye"};

    private final ContentSource context;
    private final PropertyWriter writer;
    private final app.core.IntKeyDictionary<Object> values = new app.core.IntKeyDictionary<Object>();
    private int count;

    DiagramWriter2(ContentSource context, PropertyWriter writer) {
        this.context = context;
        this.writer = writer;
    }

    final void setOption(int key, Object value) {
        values.set(key, value);
        count++;
    }

    /** The editas name of the diagram type; null when the shape is no diagram. */
    final String getDiagramId() {
        Object type = values.get(1280);
        if (!(type instanceof Integer)) {
            return null;
        }
        int kind = (Integer) type;
        return kind >= 0 && kind < EDIT_AS.length ? EDIT_AS[kind] : null;
    }

    private String number(int key) {
        Object value = values.get(key);
        return value instanceof Integer ? Integer.toString((Integer) value) : null;
    }

    final void writeDiagram() {
        if (count <= 0 || (values.get(1280) == null && values.get(1284) == null && values.get(1281) == null)) {
            return;
        }
        writer.startElement("o:diagram");
        writer.writeStringIfNotBlank("v:ext", "edit");
        writer.writeStringIfNotBlank("dgmstyle", number(1281));
        writer.writeStringIfNotBlank("dgmscalex", number(1285));
        writer.writeStringIfNotBlank("dgmscaley", number(1286));
        writer.writeStringIfNotBlank("dgmfontsize", number(1287));
        Object bounds = values.get(1288);
        if (bounds instanceof int[] && ((int[]) bounds).length > 0) {
            StringBuilder sb = new StringBuilder();
            for (int v : (int[]) bounds) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(v);
            }
            writer.writeStringIfNotBlank("constrainbounds", sb.toString());
        }
        writer.writeStringIfNotBlank("autoformat", ValueFormatter.formatBoolean(values.get(1340)));
        writer.writeStringIfNotBlank("reverse", ValueFormatter.formatBoolean(values.get(1341)));
        writer.writeStringIfNotBlank("autolayout", ValueFormatter.formatBoolean(values.get(1342)));
        Object relations = values.get(1284);
        if (relations instanceof ColorArrayItem[] && ((ColorArrayItem[]) relations).length > 0) {
            writer.startElement("o:relationtable");
            writer.writeStringIfNotBlank("v:ext", "edit");
            for (ColorArrayItem item : (ColorArrayItem[]) relations) {
                // Source, destination and connector shapes, by their VML shape ids.
                writer.startElement("o:rel");
                writer.writeStringIfNotBlank("v:ext", "edit");
                writer.writeStringIfNotBlank("idsrc", "#_s" + item.first);
                writer.writeStringIfNotBlank("iddest", "#_s" + item.second);
                if (item.third != 0) {
                    writer.writeStringIfNotBlank("idcntr", "#_s" + item.third);
                }
                writer.endElement();
            }
            writer.endElement();
        }
        writer.endElement();
    }
}
