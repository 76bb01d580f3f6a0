package app.layout2;

/**
 * Starts the smart tag with the given index of the reader's factoid data: the smart tag gets the
 * name and URI of its factoid type and its attributes, and becomes the reader's current element.
 */
final class TextboxApplier extends SequenceWalker {
    @Override
    protected final void emit(DocumentReader reader, int index) {
        FactoidData factoids = reader.getFactoidData();
        // getSmartTag reports an index past the end and returns null; nothing is started then.
        PairTable tag = factoids.getSmartTag(index);
        if (tag == null) {
            return;
        }
        XmlElement element = reader.getObjectPoolRef().current();
        // The count of a smart tag's table is the id of its factoid type.
        DownloadItem factoid = factoids.getFactoid(tag.count);
        if (factoid != null) {
            if (factoid.uri != null) {
                element.setUri(factoid.uri);
            }
            if (factoid.tag != null) {
                element.setElementName(factoid.tag);
            }
        }
        for (int i = 0; i < tag.keys.length; i++) {
            element.getAttributes().addElement(new SmartTagEntry(factoids.getString(tag.keys[i]), "", factoids.getString(tag.values[i])));
        }
        reader.setCurrentElement(element);
    }
}
