package app.layout;

/**
 * One author of a binary workbook's comments part (BrtCommentAuthor, 632): the name as a 4-byte
 * character count and its UTF-16LE characters (a null name is written as an empty one).
 */
class StringRecord3 extends BaseRecord {

    StringRecord3(String author) {
        this.sid = 632;
        String name = author == null ? "" : author;
        this.data = new byte[4 + name.length() * 2];
        this.writeString(name, 0);
    }
}
