package app.layout2;

/**
 * Reads the people part (w15:people) of a DOCX package into the document's list of people: each
 * w15:person gives its author name and, from w15:presenceInfo, the presence provider and the user
 * id. A package without the part leaves the list as it is.
 */
final class PeopleReader {
    private static final String PEOPLE = "http://schemas.microsoft.com/office/2011/relationships/people";

    private PeopleReader() {
    }

    static void read(AbstractBodyBuilder builder) {
        SourceNode reader = builder.createContext(PEOPLE);
        if (reader == null) {
            return;
        }
        RecordList people = builder.getStyles().getPendingUpdates();
        while (reader.readChildOf("people")) {
            if (!"person".equals(reader.getLocalName())) {
                reader.skip();
                continue;
            }
            Token2 person = new Token2();
            person.setName(reader.getAttribute("author", ""));
            person.setLabel("");
            while (reader.readChildOf("person")) {
                if ("presenceInfo".equals(reader.getLocalName())) {
                    person.setOrdinal(AttributeValues.parseProviderId(reader.getAttribute("providerId", "")));
                    person.setLabel(reader.getAttribute("userId", ""));
                }
                reader.skip();
            }
            people.addRecord(person);
        }
        builder.popContext();
    }
}
