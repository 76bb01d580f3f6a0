package app.layout;

/**
 * Reads text from a byte stream (a CSV file, an HTML or XML part): the bytes are decoded with the
 * given encoding, UTF-8 by default; a byte order mark at the start of the stream (UTF-8, UTF-16
 * little- or big-endian) is skipped and selects the encoding instead. Characters are read one at
 * a time (peek/read), a line at a time (readAll) or all at once (readToEnd).
 */
class CharSource {

  private final ByteStream stream;

  /** The encoding the bytes are decoded with until a byte order mark selects another. */
  private java.nio.charset.Charset charset;

  /** The decoder over the stream; null until the first read and after getReader. */
  private java.io.Reader reader;

  /** The character peek has looked at and read has not taken yet; -2 when none. */
  private int lookahead = -2;

  CharSource(ByteStream stream) {
    this(stream, (TextDecoder) null);
  }

  /** A null encoding reads UTF-8. */
  CharSource(ByteStream stream, TextDecoder encoding) {
    this.stream = stream;
    this.charset = encoding == null ? java.nio.charset.StandardCharsets.UTF_8 : encoding.getCharset();
  }

  private java.io.Reader open() {
    if (this.reader == null) {
      java.io.PushbackInputStream in = new java.io.PushbackInputStream(new java.io.InputStream() {
        @Override
        public int read() {
          return CharSource.this.stream.readByte();
        }

        @Override
        public int read(byte[] b, int off, int len) {
          if (len == 0) {
            return 0;
          }
          int n = CharSource.this.stream.read(b, off, len);
          return n <= 0 ? -1 : n;
        }
      }, 3);
      if (!this.stream.isSeekable() || this.stream.getPosition() == 0) {
        this.charset = detect(in, this.charset);
      }
      this.reader = new java.io.BufferedReader(new java.io.InputStreamReader(in, this.charset));
    }
    return this.reader;
  }

  /** The encoding a byte order mark names (the mark is consumed), or fallback without a mark. */
  private static java.nio.charset.Charset detect(java.io.PushbackInputStream in, java.nio.charset.Charset fallback) {
    try {
      byte[] head = new byte[3];
      int n = 0;
      int b;
      while (n < 3 && (b = in.read()) >= 0) {
        head[n++] = (byte) b;
      }
      int b0 = n > 0 ? head[0] & 0xFF : -1;
      int b1 = n > 1 ? head[1] & 0xFF : -1;
      int b2 = n > 2 ? head[2] & 0xFF : -1;
      if (b0 == 0xEF && b1 == 0xBB && b2 == 0xBF) {
        return java.nio.charset.StandardCharsets.UTF_8;
      }
      if (b0 == 0xFF && b1 == 0xFE) {
        if (n > 2) {
          in.unread(head, 2, n - 2);
        }
        return java.nio.charset.StandardCharsets.UTF_16LE;
      }
      if (b0 == 0xFE && b1 == 0xFF) {
        if (n > 2) {
          in.unread(head, 2, n - 2);
        }
        return java.nio.charset.StandardCharsets.UTF_16BE;
      }
      if (n > 0) {
        in.unread(head, 0, n);
      }
      return fallback;
    } catch (java.io.IOException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The next character without taking it; -1 at the end of the text. */
  int peek() {
    if (this.lookahead == -2) {
      try {
        this.lookahead = open().read();
      } catch (java.io.IOException e) {
        throw new IllegalStateException(e);
      }
    }
    return this.lookahead;
  }

  /** Takes the next character; -1 at the end of the text. */
  int read() {
    int c = peek();
    if (c != -1) {
      this.lookahead = -2;
    }
    return c;
  }

  /** Takes the next character (the one peek shows). */
  void advance() {
    read();
  }

  /**
   * Reads one line: the characters up to a line feed, a carriage return or both, which are taken
   * but not returned; null at the end of the text.
   */
  String readAll() {
    if (peek() == -1) {
      return null;
    }
    StringBuilder line = new StringBuilder();
    int c;
    while ((c = read()) != -1) {
      if (c == '\n') {
        break;
      }
      if (c == '\r') {
        if (peek() == '\n') {
          read();
        }
        break;
      }
      line.append((char) c);
    }
    return line.toString();
  }

  /** The rest of the text; empty at the end. */
  String readToEnd() {
    StringBuilder text = new StringBuilder();
    int c;
    while ((c = read()) != -1) {
      text.append((char) c);
    }
    return text.toString();
  }

  /** The rest of the text (as readToEnd). */
  String readString() {
    return readToEnd();
  }

  /** The rest of the text (as readToEnd): what the markup tokenizer has not read yet. */
  String getText() {
    return readToEnd();
  }

  /** The number of characters left to read; they stay readable. */
  int size() {
    String rest = readToEnd();
    this.reader = new java.io.StringReader(rest);
    this.lookahead = -2;
    return rest.length();
  }

  /** Reads up to length characters into buffer from index 0; the count read, 0 at the end. */
  int readChars(char[] buffer, int length) {
    int n = 0;
    int c;
    while (n < length && (c = read()) != -1) {
      buffer[n++] = (char) c;
    }
    return n;
  }

  /**
   * The stream the text is read from. Characters already decoded but not read are dropped, so a
   * caller that seeks the stream (CellParser back to the start) reads from the new position.
   */
  ByteStream getReader() {
    this.reader = null;
    this.lookahead = -2;
    return this.stream;
  }
}
