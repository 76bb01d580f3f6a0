/*
 * Reads the application-level document properties from an XML part into the owning workbook's
 * document properties. The reader must first sit on a root element named Properties, otherwise a
 * FormatException with code 6 is thrown. Each child element's local name is looked up in
 * appPropertyNames, and its position in that list picks the setter. Text values are stored as
 * read, counts go through readInt, and flags go through readBool. Unknown children and
 * HeadingPairs are skipped whole, so the reader always ends past each child.
 */
package app.layout;

import app.core.TokenReader;


class AppPropsReader {
    /**
     * Position in this list is the case number used in read, so reordering the names in the static
     * block changes which setter each element reaches.
     */
    private static final AttributeIndex appPropertyNames;
    private WorkbookReader owner;

    AppPropsReader(WorkbookReader owner) {
        this.owner = null;
        this.owner = owner;
    }

    private int readInt(TokenReader r) {
        // -1 is the "no value" result: read skips the setter on -1, so a stored -1 and an
        // unparsable number are treated alike.
        int value = -1;
        final String str = r.readElementString();
        try {
            // Any parse failure, including a null or empty string, leaves value at -1 instead of
            // failing the whole part.
            value = IntParser.parse(str);
        } catch (Exception e) {
        }
        return value;
    }

    private boolean readBool(TokenReader r) {
        return ColorFormat.parseBoolean(r.readElementString(), true);
    }

    private void readRootElement(TokenReader r) {
        r.moveToContent();
        // Node type 1 with local name Properties is the only accepted root; any other start aborts
        // before any property is touched.
        if (r.getNodeType() != 1 || !"Properties".equals(r.getLocalName())) {
            throw new FormatException(6, "DocPropsApp root element eror");
        }
    }

    void read(TokenReader r) {
        this.readRootElement(r);
        // An empty root returns before the properties object is fetched, so hasHeadingPairs keeps
        // whatever it had from before.
        if (r.isEmptyElement()) {
            return;
        }
        final BookProperties rec = this.owner.context.getDocumentProperties();
        // Cleared first so the flag is true only when this part contains a HeadingPairs child.
        rec.hasHeadingPairs = false;
        r.moveToContent();
        // Each pass handles one direct child of Properties; the loop ends when that element
        // closes.
        while (r.readChildOf("Properties")) {
            r.moveToContent();
            // Non-element nodes match no case and fall through to r.skip().
            if (r.getNodeType() == 1) {
                switch (appPropertyNames.indexOf(r.getLocalName())) {
                    case 0: {
                        rec.setApplication(r.readElementString());
                        // continue bypasses r.skip(), since readElementString has already consumed
                        // the element; skipping as well would lose the next sibling.
                        continue;
                    }
                    case 1: {
                        rec.setManager(r.readElementString());
                        continue;
                    }
                    case 2: {
                        rec.setCompany(r.readElementString());
                        continue;
                    }
                    case 3: {
                        rec.setHyperlinkBase(r.readElementString());
                        continue;
                    }
                    case 6: {
                        rec.setTemplate(r.readElementString());
                        continue;
                    }
                    case 4: {
                        rec.setAppVersion(r.readElementString());
                        continue;
                    }
                    case 5: {
                        final int doc = this.readInt(r);
                        if (doc != -1) {
                            rec.setDocSecurity(doc);
                        }
                        continue;
                    }
                    case 7: {
                        final int doc = this.readInt(r);
                        if (doc != -1) {
                            rec.setPages(doc);
                        }
                        continue;
                    }
                    case 8: {
                        final int doc = this.readInt(r);
                        if (doc != -1) {
                            rec.setWords(doc);
                        }
                        continue;
                    }
                    case 9: {
                        final int doc = this.readInt(r);
                        if (doc != -1) {
                            rec.setCharacters(doc);
                        }
                        continue;
                    }
                    case 10: {
                        final int doc = this.readInt(r);
                        if (doc != -1) {
                            rec.setLines(doc);
                        }
                        continue;
                    }
                    case 11: {
                        final int doc = this.readInt(r);
                        if (doc != -1) {
                            rec.setParagraphs(doc);
                        }
                        continue;
                    }
                    case 12: {
                        final int doc = this.readInt(r);
                        if (doc != -1) {
                            // TotalTime is stored divided by 60, so a stored 90 becomes 1.5.
                            rec.setTotalEditingTime(doc / 60.0d);
                        }
                        continue;
                    }
                    case 13: {
                        final int doc = this.readInt(r);
                        if (doc != -1) {
                            rec.setCharactersWithSpaces(doc);
                        }
                        continue;
                    }
                    case 14: {
                        rec.setScaleCrop(this.readBool(r));
                        continue;
                    }
                    case 15: {
                        rec.setLinksUpToDate(this.readBool(r));
                        continue;
                    }
                    case 16: {
                        // HeadingPairs is only noted and its content skipped
                        rec.hasHeadingPairs = true;
                        // break, unlike continue, reaches r.skip(), which steps over the whole
                        // HeadingPairs subtree.
                        break;
                    }
                    case 17: {
                        rec.setSharedDoc(this.readBool(r));
                        continue;
                    }
                    case 18: {
                        rec.setHyperlinksChanged(this.readBool(r));
                        continue;
                    }
                }
            }
            // Reached for non-elements, names that match no case, and HeadingPairs.
            r.skip();
        }
    }

    static {
        appPropertyNames = new AttributeIndex("Application", "Manager", "Company", "HyperlinkBase", "AppVersion", "DocSecurity", "Template", "Pages", "Words", "Characters", "Lines", "Paragraphs", "TotalTime", "CharactersWithSpaces", "ScaleCrop", "LinksUpToDate", "HeadingPairs", "SharedDoc", "HyperlinksChanged");
    }
}
