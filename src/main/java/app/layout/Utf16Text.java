/*
 * Record 550 whose data holds the text, sized four bytes plus two per char.
 */
package app.layout;

class Utf16Text extends BaseRecord {
    Utf16Text(String text) {
        this.sid = 550;
        this.data = new byte[4 + 2*text.length()];
        StringDecoder.writeString(this.data,0,text);
    }
}
