/*
 * Plain record of a text span: a character index range, horizontal position and width, plus text
 * and style that the constructors leave unset.
 */
package app.layout2;

final class TextSegment {

    String text;

    String style;

    int startIndex;

    int endIndex;

    int x;

    int width;

    TextSegment() {
        this.startIndex = 0;
        this.endIndex = 0;
    }

    TextSegment(int startIndex, int endIndex, int x, int width) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.x = x;
        this.width = width;
    }
}
