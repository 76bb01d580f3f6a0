package app.core;

public final class LongQuad {

    public long word0;
    public long word1;
    public long word2;
    public long word3;

    public LongQuad() {
    }

    public LongQuad(byte data) {
        // The byte argument is ignored; all four words are zero either way.
        super();
        this.word0 = 0;
        this.word1 = 0;
        this.word2 = 0;
        this.word3 = 0;
    }
}
