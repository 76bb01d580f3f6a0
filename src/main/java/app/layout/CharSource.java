package app.layout;

interface CharSource {
  int size();

  int readChars(char [] buffer, int length);
}
