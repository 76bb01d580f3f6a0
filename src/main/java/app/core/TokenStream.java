package app.core;

/**
 * Sequential reader over tokenized input.
 */
public interface TokenStream {

    int readFlags();

    String readRest();

    /**
     * Closes this stream.
     */
    void close();

    String readToken(int frame);

    String readFrame(int i);

    String peekToken();

    boolean hasNext();

    String readLine();

    int next();

    String readChars(int count);

    String readName();

    Object lookup(String name);

    boolean atEnd();

    String readWord();

    String parseEntry(String openToken, String closeToken);

    String readBlock(int position);

    String readValue();

    String readSegment(int size);

    int readCount();

    String skipTo(int position);

    int readPosition();
}
