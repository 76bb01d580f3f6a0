package app.core;

import java.util.ArrayList;

/**
 * A date or format string being read by DateParser: the text, the index of the character being
 * looked at (-1 before the first) and that character. It also holds what the parse collects
 * (ParseResult, RawInfo, Token, ParsingState), the lexer that turns the text into date tokens and
 * the state table those tokens drive.
 *
 * <p>Token types of the lexer (Token.type): 0 end, 1 number then end, 2 number then AM/PM, 3 number
 * then space, 4 number then date separator, 5 number then time separator, 6 month name then end, 7
 * month name then space, 8 month name then date separator, 9 number then a date suffix, 10 number
 * then a time suffix, 11 day name, 12 year then space, 13 year then date separator, 14 year then
 * end, 15 time zone name, 16 era name, 17 number then 'Z', 18 unknown (skipped), 19 number then 'T'
 * (ISO 8601 time follows).
 *
 * <p>States of the table: 0 begin, 1 one number, 2 two numbers, 3 number and date separator, 4 two
 * date numbers, 5 two numbers and date separator, 6 month, 7 month and number, 8 number and month,
 * 9 month, number and date separator, 10 number with a date suffix, 11 year, 12 year and number, 13
 * year, number and date separator, 14 year and month, 15 year, month and date separator, 16 date
 * suffixed numbers, 17 time suffixed numbers, 18 number and time separator, 19 two numbers and time
 * separator, 20 error; 21 to 38 are the terminal states whose rule DateParser.applyFieldRule runs.
 */
public final class DateScanner {
   public static final String GMT_NAME = "GMT";
   public static final String ZULU_NAME = "Z";

   // orders of the numeric fields in a culture's patterns
   public static final int ORDER_UNKNOWN = -1;
   public static final int ORDER_YMD = 0;
   public static final int ORDER_MDY = 1;
   public static final int ORDER_DMY = 2;
   public static final int ORDER_YDM = 3;
   public static final int ORDER_YM = 4;
   public static final int ORDER_MY = 5;
   public static final int ORDER_MD = 6;
   public static final int ORDER_DM = 7;

   // regular token kinds
   static final int TOKEN_NUMBER = 1;
   static final int TOKEN_YEAR_NUMBER = 2;
   static final int TOKEN_AM = 3;
   static final int TOKEN_PM = 4;
   static final int TOKEN_MONTH = 5;
   static final int TOKEN_END_OF_STRING = 6;
   static final int TOKEN_DAY_OF_WEEK = 7;
   static final int TOKEN_TIME_ZONE = 8;
   static final int TOKEN_ERA = 9;
   static final int TOKEN_UNKNOWN = 11;
   static final int TOKEN_IGNORABLE = 15;

   // separator kinds; 0x800 to 0xd00 are the CJK field suffixes Token.suffix keeps
   static final int SEP_UNKNOWN = 0x100;
   static final int SEP_END = 0x200;
   static final int SEP_SPACE = 0x300;
   static final int SEP_AM = 0x400;
   static final int SEP_PM = 0x500;
   static final int SEP_DATE = 0x600;
   static final int SEP_TIME = 0x700;
   static final int SEP_YEAR_SUFFIX = 0x800;
   static final int SEP_MONTH_SUFFIX = 0x900;
   static final int SEP_DAY_SUFFIX = 0xa00;
   static final int SEP_HOUR_SUFFIX = 0xb00;
   static final int SEP_MINUTE_SUFFIX = 0xc00;
   static final int SEP_SECOND_SUFFIX = 0xd00;
   static final int SEP_LOCAL_TIME_MARK = 0xe00;
   static final int SEP_DATE_OR_OFFSET = 0xf00;

   // token types (Token.type)
   static final int END = 0;
   static final int NUM_END = 1;
   static final int NUM_AMPM = 2;
   static final int NUM_SPACE = 3;
   static final int NUM_DATE_SEP = 4;
   static final int NUM_TIME_SEP = 5;
   static final int MONTH_END = 6;
   static final int MONTH_SPACE = 7;
   static final int MONTH_DATE_SEP = 8;
   static final int NUM_DATE_SUFFIX = 9;
   static final int NUM_TIME_SUFFIX = 10;
   static final int DAY_OF_WEEK = 11;
   static final int YEAR_SPACE = 12;
   static final int YEAR_DATE_SEP = 13;
   static final int YEAR_END = 14;
   static final int TIME_ZONE = 15;
   static final int ERA = 16;
   static final int NUM_UTC_TIME_MARK = 17;
   static final int UNKNOWN = 18;
   static final int NUM_LOCAL_TIME_MARK = 19;

   // states
   private static final int BEGIN = 0;
   private static final int N = 1;
   private static final int NN = 2;
   private static final int D_ND = 3;
   private static final int D_NN = 4;
   private static final int D_NND = 5;
   private static final int D_M = 6;
   private static final int D_MN = 7;
   private static final int D_NM = 8;
   private static final int D_MND = 9;
   private static final int D_NDS = 10;
   private static final int D_Y = 11;
   private static final int D_YN = 12;
   private static final int D_YND = 13;
   private static final int D_YM = 14;
   private static final int D_YMD = 15;
   private static final int D_S = 16;
   private static final int T_S = 17;
   private static final int T_NT = 18;
   private static final int T_NNT = 19;
   private static final int ERROR = 20;
   private static final int DX_NN = 21;
   private static final int DX_NNN = 22;
   private static final int DX_MN = 23;
   private static final int DX_NM = 24;
   private static final int DX_MNN = 25;
   private static final int DX_DS = 26;
   private static final int DX_DSN = 27;
   private static final int DX_NDS = 28;
   private static final int DX_NNDS = 29;
   private static final int DX_YNN = 30;
   private static final int DX_YMN = 31;
   private static final int DX_YN = 32;
   private static final int DX_YM = 33;
   private static final int TX_N = 34;
   private static final int TX_NN = 35;
   private static final int TX_NNN = 36;
   private static final int TX_TS = 37;
   private static final int DX_NNY = 38;

   /**
    * The next state for a state (row) and a token type (column 0 to 17).
    */
   public static final int[][] STATE_TABLE = {
      //          End     NumEnd   NumAmPm  NumSpace NumDSep  NumTSep  MonEnd   MonSpace MonDSep  NumDSuf  NumTSuf  DayOfWk  YearSp   YearDSep YearEnd  TimeZone Era      UtcMark
      /*BEGIN*/ { BEGIN,  ERROR,   TX_N,    N,       D_ND,    T_NT,    ERROR,   D_M,     D_M,     D_S,     T_S,     BEGIN,   D_Y,     D_Y,     ERROR,   BEGIN,   BEGIN,   ERROR },
      /*N    */ { ERROR,  DX_NN,   ERROR,   NN,      D_NND,   ERROR,   DX_NM,   D_NM,    D_MND,   D_NDS,   ERROR,   N,       D_YN,    D_YND,   DX_YN,   N,       N,       ERROR },
      /*NN   */ { DX_NN,  DX_NNN,  TX_N,    DX_NNN,  ERROR,   T_NT,    DX_MNN,  DX_MNN,  ERROR,   ERROR,   T_S,     NN,      DX_NNY,  ERROR,   DX_NNY,  NN,      NN,      ERROR },
      /*D_Nd */ { ERROR,  DX_NN,   ERROR,   D_NN,    D_NND,   ERROR,   DX_NM,   D_MN,    D_MND,   ERROR,   ERROR,   D_ND,    D_YN,    D_YND,   DX_YN,   ERROR,   D_ND,    ERROR },
      /*D_NN */ { DX_NN,  DX_NNN,  TX_N,    DX_NNN,  ERROR,   T_NT,    DX_MNN,  DX_MNN,  ERROR,   DX_DS,   T_S,     D_NN,    DX_NNY,  ERROR,   DX_NNY,  ERROR,   D_NN,    ERROR },
      /*D_NNd*/ { ERROR,  DX_NNN,  DX_NNN,  DX_NNN,  ERROR,   ERROR,   DX_MNN,  DX_MNN,  ERROR,   DX_DS,   ERROR,   D_NND,   DX_NNY,  ERROR,   DX_NNY,  ERROR,   D_NND,   ERROR },
      /*D_M  */ { ERROR,  DX_MN,   ERROR,   D_MN,    D_MND,   ERROR,   ERROR,   ERROR,   ERROR,   ERROR,   ERROR,   D_M,     D_YM,    D_YMD,   DX_YM,   ERROR,   D_M,     ERROR },
      /*D_MN */ { DX_MN,  DX_MNN,  DX_MNN,  DX_MNN,  ERROR,   T_NT,    ERROR,   ERROR,   ERROR,   DX_DS,   T_S,     D_MN,    DX_YMN,  ERROR,   DX_YMN,  ERROR,   D_MN,    ERROR },
      /*D_NM */ { DX_NM,  DX_MNN,  DX_MNN,  DX_MNN,  ERROR,   T_NT,    ERROR,   ERROR,   ERROR,   DX_DS,   T_S,     D_NM,    DX_YMN,  ERROR,   DX_YMN,  ERROR,   D_NM,    ERROR },
      /*D_MNd*/ { ERROR,  DX_MNN,  ERROR,   DX_MNN,  ERROR,   ERROR,   ERROR,   ERROR,   ERROR,   ERROR,   ERROR,   D_MND,   DX_YMN,  ERROR,   DX_YMN,  ERROR,   D_MND,   ERROR },
      /*D_NDS*/ { DX_NDS, DX_NNDS, DX_NNDS, DX_NNDS, ERROR,   T_NT,    ERROR,   ERROR,   ERROR,   D_NDS,   T_S,     D_NDS,   ERROR,   ERROR,   ERROR,   ERROR,   D_NDS,   ERROR },
      /*D_Y  */ { ERROR,  DX_YN,   ERROR,   D_YN,    D_YND,   ERROR,   DX_YM,   D_YM,    D_YMD,   D_YM,    ERROR,   D_Y,     ERROR,   ERROR,   ERROR,   ERROR,   D_Y,     ERROR },
      /*D_YN */ { DX_YN,  DX_YNN,  DX_YNN,  DX_YNN,  ERROR,   ERROR,   DX_YMN,  DX_YMN,  ERROR,   ERROR,   ERROR,   D_YN,    ERROR,   ERROR,   ERROR,   ERROR,   D_YN,    ERROR },
      /*D_YNd*/ { ERROR,  DX_YNN,  DX_YNN,  DX_YNN,  ERROR,   ERROR,   DX_YMN,  DX_YMN,  ERROR,   ERROR,   ERROR,   D_YN,    ERROR,   ERROR,   ERROR,   ERROR,   D_YN,    ERROR },
      /*D_YM */ { DX_YM,  DX_YMN,  DX_YMN,  DX_YMN,  ERROR,   ERROR,   ERROR,   ERROR,   ERROR,   ERROR,   ERROR,   D_YM,    ERROR,   ERROR,   ERROR,   ERROR,   D_YM,    ERROR },
      /*D_YMd*/ { ERROR,  DX_YMN,  DX_YMN,  DX_YMN,  ERROR,   ERROR,   ERROR,   ERROR,   ERROR,   ERROR,   ERROR,   D_YM,    ERROR,   ERROR,   ERROR,   ERROR,   D_YM,    ERROR },
      /*D_S  */ { DX_DS,  DX_DSN,  TX_N,    T_NT,    ERROR,   T_NT,    ERROR,   ERROR,   ERROR,   D_S,     T_S,     D_S,     ERROR,   ERROR,   ERROR,   ERROR,   D_S,     ERROR },
      /*T_S  */ { TX_TS,  TX_TS,   TX_TS,   T_NT,    D_ND,    ERROR,   ERROR,   ERROR,   ERROR,   D_S,     T_S,     T_S,     ERROR,   ERROR,   ERROR,   T_S,     T_S,     ERROR },
      /*T_Nt */ { ERROR,  TX_NN,   TX_NN,   TX_NN,   ERROR,   T_NNT,   DX_NM,   D_NM,    ERROR,   ERROR,   T_S,     ERROR,   ERROR,   ERROR,   ERROR,   T_NT,    T_NT,    TX_NN },
      /*T_NNt*/ { ERROR,  TX_NNN,  TX_NNN,  TX_NNN,  ERROR,   ERROR,   ERROR,   ERROR,   ERROR,   ERROR,   T_S,     T_NNT,   ERROR,   ERROR,   ERROR,   T_NNT,   T_NNT,   TX_NNN },
   };

   /**
    * The last piece read by readSubToken, which consumeSubToken moves past.
    */
   public static SubString SubToken = new SubString();

   public String value;
   public int index;
   public int length;
   public char current;
   private final CompareInfo info;
   private ArrayList<Word> words;

   public DateScanner(String value, CompareInfo info) {
      this.value = value;
      this.index = -1;
      this.length = value.length();
      this.current = '\u0000';
      this.info = info;
   }

   public static boolean isDigit(char ch) {
      return ch >= '0' && ch <= '9';
   }

   /**
    * Compares word with the same number of characters of value from index, ignoring case; 0 when
    * they are equal. A value too short to hold the word compares unequal.
    */
   public static int compareRegion(String value, int index, String word, int wordIndex) {
      int count = word.length() - wordIndex;
      if (index < 0 || index + count > value.length()) {
         return -1;
      }

      return value.regionMatches(true, index, word, wordIndex, count) ? 0 : value.substring(index, index + count).compareToIgnoreCase(word.substring(wordIndex)) < 0 ? -1 : 1;
   }

   /**
    * Moves to the next character; false at the end of the text.
    */
   public boolean next() {
      this.index++;
      if (this.index < this.length) {
         this.current = this.value.charAt(this.index);
         return true;
      }

      return false;
   }

   /**
    * The character at the index.
    */
   public int currentChar() {
      return this.value.charAt(this.index);
   }

   /**
    * Moves to the next character when it is ch; otherwise the index stays.
    */
   public boolean match(char ch) {
      if (++this.index >= this.length) {
         return false;
      }

      if (this.value.charAt(this.index) == ch) {
         this.current = ch;
         return true;
      }

      this.index--;
      return false;
   }

   /**
    * True when the text at the index starts with word, ignoring case. The index does not move.
    */
   public boolean matchWord(String word) {
      int count = word.length();
      if (count > this.length - this.index) {
         return false;
      }

      return this.value.regionMatches(true, this.index, word, 0, count);
   }

   /**
    * The number of characters of the text from the index that spell word, ignoring case, where each
    * space in word may stand for one or more white spaces of the text; -1 when they do not. With
    * checkWordBoundary a letter right after the match makes it fail.
    */
   public int matchWordLength(String word, boolean checkWordBoundary) {
      if (word == null || word.length() == 0) {
         return -1;
      }

      int matchLength = word.length();
      if (matchLength > this.length - this.index || !this.value.regionMatches(true, this.index, word, 0, matchLength)) {
         int wordPosition = 0;
         int position = this.index;
         int space = indexOfWhiteSpace(word, wordPosition);
         if (space == -1) {
            return -1;
         }

         do {
            int segment = space - wordPosition;
            if (position >= this.value.length() - segment) {
               return -1;
            }

            if (segment == 0) {
               // a leading space of the word
               matchLength--;
            } else {
               if (!Character.isWhitespace(this.value.charAt(position + segment))) {
                  return -1;
               }

               if (!this.value.regionMatches(true, position, word, wordPosition, segment)) {
                  return -1;
               }

               position += segment + 1;
            }

            wordPosition = space + 1;
            while (position < this.value.length() && Character.isWhitespace(this.value.charAt(position))) {
               position++;
               matchLength++;
            }
         } while ((space = indexOfWhiteSpace(word, wordPosition)) >= 0);

         if (wordPosition < word.length()) {
            int segment = word.length() - wordPosition;
            if (position > this.value.length() - segment) {
               return -1;
            }

            if (!this.value.regionMatches(true, position, word, wordPosition, segment)) {
               return -1;
            }
         }
      }

      if (checkWordBoundary) {
         int next = this.index + matchLength;
         if (next < this.value.length() && Character.isLetter(this.value.charAt(next))) {
            return -1;
         }
      }

      return matchLength;
   }

   private static int indexOfWhiteSpace(String s, int from) {
      for (int i = from; i < s.length(); i++) {
         if (Character.isWhitespace(s.charAt(i))) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Moves over the white space that follows the index, stopping on the last white space.
    */
   public void skipWhiteSpaces() {
      while (this.index + 1 < this.length) {
         char ch = this.value.charAt(this.index + 1);
         if (!Character.isWhitespace(ch)) {
            return;
         }

         this.index++;
      }
   }

   /**
    * Moves to the next character and tells whether it is a digit.
    */
   public boolean nextDigit() {
      if (++this.index >= this.length) {
         return false;
      }

      return isDigit(this.value.charAt(this.index));
   }

   /**
    * The value of the digit at the index.
    */
   public int digit() {
      return this.value.charAt(this.index) - '0';
   }

   /**
    * How many times the character at the index repeats, itself included; the index moves to the
    * last of them.
    */
   public int repeatCount() {
      char ch = this.value.charAt(this.index);
      int position = this.index + 1;
      while (position < this.length && this.value.charAt(position) == ch) {
         position++;
      }

      int count = position - this.index;
      this.index = position - 1;
      return count;
   }

   /**
    * Drops the white space at the end of the text.
    */
   public void trimTail() {
      int i = this.length - 1;
      while (i >= 0 && Character.isWhitespace(this.value.charAt(i))) {
         i--;
      }

      this.value = this.value.substring(0, i + 1);
      this.length = this.value.length();
   }

   /**
    * When the text ends with a quote, drops the white space just before that quote.
    */
   public void removeTrailingInQuoteSpaces() {
      int i = this.length - 1;
      if (i <= 1) {
         return;
      }

      char ch = this.value.charAt(i);
      if ((ch == '\'' || ch == '"') && Character.isWhitespace(this.value.charAt(i - 1))) {
         i--;
         while (i >= 1 && Character.isWhitespace(this.value.charAt(i - 1))) {
            i--;
         }

         this.value = this.value.substring(0, i) + this.value.substring(this.length - 1);
         this.length = this.value.length();
      }
   }

   /**
    * When the text starts with a quote, drops the white space right after that quote.
    */
   public void removeLeadingInQuoteSpaces() {
      if (this.length <= 2) {
         return;
      }

      char ch = this.value.charAt(0);
      if (ch == '\'' || ch == '"') {
         int i = 0;
         while (i + 1 < this.length && Character.isWhitespace(this.value.charAt(i + 1))) {
            i++;
         }

         if (i != 0) {
            this.value = this.value.substring(0, 1) + this.value.substring(i + 1);
            this.length = this.value.length();
         }
      }
   }

   /**
    * Reads into SubToken the piece that starts at the index: a run of digits (type 2, with its
    * value; more than 8 digits give type 1, invalid), or a single other character (type 4), or
    * nothing at the end (type 3). The index does not move.
    */
   public void readSubToken() {
      SubString sub = new SubString();
      sub.text = this.value;
      sub.index = this.index;
      while (this.index + sub.length < this.length) {
         char ch = this.value.charAt(this.index + sub.length);
         int type = isDigit(ch) ? SubString.NUMBER : SubString.OTHER;
         if (sub.length == 0) {
            sub.type = type;
         } else if (sub.type != type) {
            break;
         }

         sub.length++;
         if (type != SubString.NUMBER) {
            break;
         }

         if (sub.length > 8) {
            sub.type = SubString.INVALID;
            break;
         }

         sub.value = sub.value * 10 + (ch - '0');
      }

      if (sub.length == 0) {
         sub.type = SubString.END;
      }

      SubToken = sub;
   }

   /**
    * Moves past the piece readSubToken read last.
    */
   public void consumeSubToken() {
      this.index = SubToken.index + SubToken.length;
      if (this.index < this.length) {
         this.current = this.value.charAt(this.index);
      }
   }

   /**
    * Reads the next token of a date string for the parser in state, storing its type and number in
    * token and the numbers, names and marks it carries in raw and result. False when the text
    * cannot be a date: a fourth number, a name seen twice, a separator that cannot follow, an
    * unknown word.
    */
   public static boolean lex(int state, DateScanner scanner, Token token, RawInfo raw, ParseResult result, CompareInfo info) {
      token.type = UNKNOWN;
      int[] regular = scanner.readRegularToken();
      int tokenType = regular[0];
      int tokenValue = regular[1];
      int separator;
      switch (tokenType) {
         case TOKEN_NUMBER:
         case TOKEN_YEAR_NUMBER:
            if (raw.numCount == 3 || tokenValue == -1) {
               return false;
            }

            if (state == T_NNT && scanner.index < scanner.length - 1 && scanner.value.charAt(scanner.index) == '.') {
               // the fraction of the seconds: "11:22:33.1234"; the index ends on the first non-digit
               raw.fraction = DateParser.parseFractionDigits(scanner);
            }

            if ((state == T_NNT || state == T_NT) && !handleTimeZone(scanner, result)) {
               return false;
            }

            token.num = tokenValue;
            if (tokenType == TOKEN_YEAR_NUMBER) {
               if (raw.year != -1) {
                  return false;
               }

               raw.year = tokenValue;
               int before = scanner.index;
               char beforeChar = scanner.current;
               separator = scanner.readSeparatorToken();
               switch (separator) {
                  case SEP_END:
                     token.type = YEAR_END;
                     break;
                  case SEP_AM:
                  case SEP_PM:
                     if (raw.timeMark != -1) {
                        return false;
                     }

                     raw.timeMark = separator == SEP_AM ? 0 : 1;
                     token.type = YEAR_SPACE;
                     break;
                  case SEP_SPACE:
                     token.type = YEAR_SPACE;
                     break;
                  case SEP_DATE:
                     token.type = YEAR_DATE_SEP;
                     break;
                  case SEP_TIME:
                     if (!sameSeparators(info)) {
                        return false;
                     }

                     token.type = YEAR_DATE_SEP;
                     break;
                  case SEP_DATE_OR_OFFSET:
                     // a '-' that cannot carry the date on is the start of a time zone offset
                     if (STATE_TABLE[state][YEAR_DATE_SEP] == ERROR && STATE_TABLE[state][YEAR_SPACE] > ERROR) {
                        scanner.index = before;
                        scanner.current = beforeChar;
                        token.type = YEAR_SPACE;
                     } else {
                        token.type = YEAR_DATE_SEP;
                     }
                     break;
                  case SEP_YEAR_SUFFIX:
                  case SEP_MONTH_SUFFIX:
                  case SEP_DAY_SUFFIX:
                     token.type = NUM_DATE_SUFFIX;
                     token.suffix = separator;
                     break;
                  case SEP_HOUR_SUFFIX:
                  case SEP_MINUTE_SUFFIX:
                  case SEP_SECOND_SUFFIX:
                     token.type = NUM_TIME_SUFFIX;
                     token.suffix = separator;
                     break;
                  default:
                     return false;
               }

               return true;
            }

            int before = scanner.index;
            char beforeChar = scanner.current;
            separator = scanner.readSeparatorToken();
            switch (separator) {
               case SEP_END:
                  token.type = NUM_END;
                  raw.addNumber(token.num);
                  break;
               case SEP_AM:
               case SEP_PM:
                  if (raw.timeMark != -1) {
                     return false;
                  }

                  raw.timeMark = separator == SEP_AM ? 0 : 1;
                  token.type = NUM_AMPM;
                  // "1/10 5 AM": the two numbers before make the date, this one the hour
                  if (state == D_NN && !DateParser.applyFieldRule(DX_NN, result, 0, raw, info)) {
                     return false;
                  }

                  raw.addNumber(token.num);
                  if ((state == T_NNT || state == T_NT) && !handleTimeZone(scanner, result)) {
                     return false;
                  }
                  break;
               case SEP_SPACE:
                  token.type = NUM_SPACE;
                  raw.addNumber(token.num);
                  break;
               case SEP_DATE:
                  token.type = NUM_DATE_SEP;
                  raw.addNumber(token.num);
                  break;
               case SEP_DATE_OR_OFFSET:
                  if (STATE_TABLE[state][NUM_DATE_SEP] == ERROR && STATE_TABLE[state][NUM_SPACE] > ERROR) {
                     scanner.index = before;
                     scanner.current = beforeChar;
                     token.type = NUM_SPACE;
                  } else {
                     token.type = NUM_DATE_SEP;
                  }

                  raw.addNumber(token.num);
                  break;
               case SEP_TIME:
                  if (sameSeparators(info) && (state == D_Y || state == D_YN || state == D_YND || state == D_YM || state == D_YMD)) {
                     // date and time separators are the same and a year was seen: this is the date
                     token.type = NUM_DATE_SEP;
                  } else {
                     token.type = NUM_TIME_SEP;
                  }

                  raw.addNumber(token.num);
                  break;
               case SEP_YEAR_SUFFIX:
                  token.num = tokenValue < 100 ? DateParser.expandTwoDigitYear(tokenValue) : tokenValue;
                  token.type = NUM_DATE_SUFFIX;
                  token.suffix = separator;
                  break;
               case SEP_MONTH_SUFFIX:
               case SEP_DAY_SUFFIX:
                  token.type = NUM_DATE_SUFFIX;
                  token.suffix = separator;
                  break;
               case SEP_HOUR_SUFFIX:
               case SEP_MINUTE_SUFFIX:
               case SEP_SECOND_SUFFIX:
                  token.type = NUM_TIME_SUFFIX;
                  token.suffix = separator;
                  break;
               case SEP_LOCAL_TIME_MARK:
                  token.type = NUM_LOCAL_TIME_MARK;
                  raw.addNumber(token.num);
                  break;
               default:
                  return false;
            }
            break;
         case TOKEN_DAY_OF_WEEK:
            if (raw.dayOfWeek != -1) {
               return false;
            }

            raw.dayOfWeek = tokenValue;
            token.type = DAY_OF_WEEK;
            break;
         case TOKEN_MONTH:
            if (raw.month != -1) {
               return false;
            }

            int monthBefore = scanner.index;
            char monthBeforeChar = scanner.current;
            separator = scanner.readSeparatorToken();
            switch (separator) {
               case SEP_END:
                  token.type = MONTH_END;
                  break;
               case SEP_SPACE:
                  token.type = MONTH_SPACE;
                  break;
               case SEP_DATE:
                  token.type = MONTH_DATE_SEP;
                  break;
               case SEP_TIME:
                  if (!sameSeparators(info)) {
                     return false;
                  }

                  token.type = MONTH_DATE_SEP;
                  break;
               case SEP_DATE_OR_OFFSET:
                  if (STATE_TABLE[state][MONTH_DATE_SEP] == ERROR && STATE_TABLE[state][MONTH_SPACE] > ERROR) {
                     scanner.index = monthBefore;
                     scanner.current = monthBeforeChar;
                     token.type = MONTH_SPACE;
                  } else {
                     token.type = MONTH_DATE_SEP;
                  }
                  break;
               default:
                  return false;
            }

            raw.month = tokenValue;
            break;
         case TOKEN_ERA:
            if (result.era == -1) {
               return false;
            }

            result.era = tokenValue;
            token.type = ERA;
            break;
         case TOKEN_TIME_ZONE:
            if ((result.flags & ParseFlags.TIME_ZONE_USED) != 0) {
               return false;
            }

            token.type = TIME_ZONE;
            result.flags |= ParseFlags.TIME_ZONE_USED;
            result.timeZoneOffset = TimeSpan.ZERO;
            result.flags |= ParseFlags.TIME_ZONE_UTC;
            break;
         case TOKEN_END_OF_STRING:
            token.type = END;
            break;
         case TOKEN_IGNORABLE:
            break;
         case TOKEN_AM:
         case TOKEN_PM:
            if (raw.timeMark != -1) {
               return false;
            }

            raw.timeMark = tokenValue;
            break;
         default:
            if (Character.isLetter(scanner.current)) {
               return false;
            }

            if ((scanner.current == '-' || scanner.current == '+') && (result.flags & ParseFlags.TIME_ZONE_USED) == 0) {
               int start = scanner.index;
               TimeSpan offset = DateParser.parseZoneOffset(scanner);
               if (offset != null) {
                  result.timeZoneOffset = offset;
                  result.flags |= ParseFlags.TIME_ZONE_USED;
                  return true;
               }

               scanner.index = start;
               scanner.current = scanner.value.charAt(start);
            }

            // surrounding '#' and trailing NULs are allowed
            return DateParser.matchZoneIdSuffix(scanner);
      }

      return true;
   }

   private static boolean sameSeparators(CompareInfo info) {
      return info.getDateSeparator().equals(info.getTimeSeparator());
   }

   /**
    * A '+' or '-' after a time, white space allowed before it, is read as the UTC offset. False
    * when a second offset is met or the offset is malformed.
    */
   private static boolean handleTimeZone(DateScanner scanner, ParseResult result) {
      if (scanner.index < scanner.length - 1) {
         char ch = scanner.value.charAt(scanner.index);
         int spaces = 0;
         while (Character.isWhitespace(ch) && scanner.index + spaces < scanner.length - 1) {
            spaces++;
            ch = scanner.value.charAt(scanner.index + spaces);
         }

         if (ch == '+' || ch == '-') {
            scanner.index += spaces;
            if ((result.flags & ParseFlags.TIME_ZONE_USED) != 0) {
               return false;
            }

            result.flags |= ParseFlags.TIME_ZONE_USED;
            TimeSpan offset = DateParser.parseZoneOffset(scanner);
            if (offset == null) {
               return false;
            }

            result.timeZoneOffset = offset;
         }
      }

      return true;
   }

   /**
    * The regular token at the index as {kind, value}: a number (kind 1, or 2 for three digits or
    * more; value -1 for more than 8 digits) after which the index is on the first non-digit, a name
    * of the culture, or the end (kind 6). White space before it is skipped. An unknown word gives
    * kind 11 and leaves the index on it.
    */
   private int[] readRegularToken() {
      if (this.index >= this.length) {
         return new int[]{TOKEN_END_OF_STRING, 0};
      }

      while (Character.isWhitespace(this.current)) {
         if (++this.index >= this.length) {
            return new int[]{TOKEN_END_OF_STRING, 0};
         }

         this.current = this.value.charAt(this.index);
      }

      if (isDigit(this.current)) {
         int value = this.current - '0';
         int start = this.index;
         while (++this.index < this.length) {
            this.current = this.value.charAt(this.index);
            int digit = this.current - '0';
            if (digit < 0 || digit > 9) {
               break;
            }

            value = value * 10 + digit;
         }

         int count = this.index - start;
         if (count > 8) {
            return new int[]{TOKEN_NUMBER, -1};
         }

         return new int[]{count < 3 ? TOKEN_NUMBER : TOKEN_YEAR_NUMBER, value};
      }

      Word word = findWord(false);
      if (word == null) {
         return new int[]{TOKEN_UNKNOWN, 0};
      }

      advance(word.text.length());
      return new int[]{word.kind, word.value};
   }

   /**
    * The separator at the index, white space skipped: the end, a known separator (the index moves
    * past it), or a space for anything else (the index stays on it).
    */
   private int readSeparatorToken() {
      if (this.index >= this.length) {
         return SEP_END;
      }

      while (Character.isWhitespace(this.current)) {
         if (++this.index >= this.length) {
            return SEP_END;
         }

         this.current = this.value.charAt(this.index);
      }

      if (isDigit(this.current)) {
         return SEP_SPACE;
      }

      Word word = findWord(true);
      if (word == null) {
         return SEP_SPACE;
      }

      advance(word.text.length());
      return word.separator;
   }

   private void advance(int count) {
      this.index += count;
      if (this.index < this.length) {
         this.current = this.value.charAt(this.index);
      }
   }

   /**
    * The longest word of the culture at the index, ignoring case, that is a separator (separators)
    * or a regular token (otherwise). A word ending in a letter must not be followed by a letter.
    */
   private Word findWord(boolean separators) {
      Word best = null;
      for (Word word : words()) {
         if (separators ? word.separator == 0 : word.kind == 0) {
            continue;
         }

         int count = word.text.length();
         if (best != null && count <= best.text.length()) {
            continue;
         }

         if (!this.value.regionMatches(true, this.index, word.text, 0, count)) {
            continue;
         }

         int next = this.index + count;
         if (Character.isLetter(word.text.charAt(count - 1)) && next < this.length && Character.isLetter(this.value.charAt(next))) {
            continue;
         }

         best = word;
      }

      return best;
   }

   /**
    * The words of the culture: month and day names (full and abbreviated), AM/PM, era names, the
    * date and time separators, "GMT" and "Z", the ISO 8601 'T', "," and "." to be skipped, the
    * invariant separators '/', ':' and '-' (a date separator or an offset sign), and the CJK field
    * suffixes for cultures whose long dates use them.
    */
   private ArrayList<Word> words() {
      if (this.words != null) {
         return this.words;
      }

      ArrayList<Word> list = new ArrayList<Word>();
      addWord(list, ",", TOKEN_IGNORABLE, 0, 0);
      addWord(list, ".", TOKEN_IGNORABLE, 0, 0);
      addWord(list, "T", 0, 0, SEP_LOCAL_TIME_MARK);
      addWord(list, GMT_NAME, TOKEN_TIME_ZONE, 0, 0);
      addWord(list, ZULU_NAME, TOKEN_TIME_ZONE, 0, 0);
      addWord(list, "/", 0, 0, SEP_DATE);
      addWord(list, ":", 0, 0, SEP_TIME);
      addWord(list, "-", 0, 0, SEP_DATE_OR_OFFSET);
      addWord(list, this.info.getDateSeparator(), 0, 0, SEP_DATE);
      addWord(list, this.info.getTimeSeparator(), 0, 0, SEP_TIME);
      addWord(list, this.info.getAmDesignator(), TOKEN_AM, 0, SEP_AM);
      addWord(list, this.info.getPmDesignator(), TOKEN_PM, 1, SEP_PM);
      for (int month = 1; month <= 13; month++) {
         addWord(list, this.info.getMonthName(month), TOKEN_MONTH, month, 0);
         addWord(list, this.info.getAbbreviatedMonthName(month), TOKEN_MONTH, month, 0);
      }

      for (int day = 0; day <= 6; day++) {
         addWord(list, this.info.getDayName(day), TOKEN_DAY_OF_WEEK, day, 0);
         addWord(list, this.info.getAbbreviatedDayName(day), TOKEN_DAY_OF_WEEK, day, 0);
      }

      String[] eras = DateParser.eraNames(this.info);
      for (int era = 0; era < eras.length; era++) {
         addWord(list, eras[era], TOKEN_ERA, era + 1, 0);
      }

      String longDate = this.info.getLongDatePattern();
      if (longDate.indexOf('\u5e74') >= 0) {
         // Chinese and Japanese: 年 月 日 時/时 分 秒
         addWord(list, "\u5e74", 0, 0, SEP_YEAR_SUFFIX);
         addWord(list, "\u6708", 0, 0, SEP_MONTH_SUFFIX);
         addWord(list, "\u65e5", 0, 0, SEP_DAY_SUFFIX);
         addWord(list, "\u6642", 0, 0, SEP_HOUR_SUFFIX);
         addWord(list, "\u65f6", 0, 0, SEP_HOUR_SUFFIX);
         addWord(list, "\u5206", 0, 0, SEP_MINUTE_SUFFIX);
         addWord(list, "\u79d2", 0, 0, SEP_SECOND_SUFFIX);
      } else if (longDate.indexOf('\ub144') >= 0) {
         // Korean: 년 월 일 시 분 초
         addWord(list, "\ub144", 0, 0, SEP_YEAR_SUFFIX);
         addWord(list, "\uc6d4", 0, 0, SEP_MONTH_SUFFIX);
         addWord(list, "\uc77c", 0, 0, SEP_DAY_SUFFIX);
         addWord(list, "\uc2dc", 0, 0, SEP_HOUR_SUFFIX);
         addWord(list, "\ubd84", 0, 0, SEP_MINUTE_SUFFIX);
         addWord(list, "\ucd08", 0, 0, SEP_SECOND_SUFFIX);
      }

      this.words = list;
      return list;
   }

   /**
    * Adds a word, or gives an existing word of the same text the missing regular or separator
    * meaning; the first meaning given stays.
    */
   private static void addWord(ArrayList<Word> list, String text, int kind, int value, int separator) {
      if (text == null || text.length() == 0) {
         return;
      }

      for (Word word : list) {
         if (word.text.equalsIgnoreCase(text)) {
            if (word.kind == 0 && kind != 0) {
               word.kind = kind;
               word.value = value;
            }

            if (word.separator == 0 && separator != 0) {
               word.separator = separator;
            }

            return;
         }
      }

      list.add(new Word(text, kind, value, separator));
   }

   /**
    * A word the lexer knows: its regular token kind and value, and its separator kind (0 for
    * none).
    */
   private static final class Word {
      final String text;
      int kind;
      int value;
      int separator;

      Word(String text, int kind, int value, int separator) {
         this.text = text;
         this.kind = kind;
         this.value = value;
         this.separator = separator;
      }
   }

   /**
    * A piece of the text read by readSubToken.
    */
   public static final class SubString {
      static final int INVALID = 1;
      static final int NUMBER = 2;
      static final int END = 3;
      static final int OTHER = 4;

      String text;
      int index;
      public int length;
      public int type;
      public int value;

      public char firstChar() {
         return this.text.charAt(this.index);
      }
   }

   /**
    * The bits of ParseResult.flags.
    */
   public static final class ParseFlags {
      public static final int HAVE_YEAR = 0x1;
      public static final int HAVE_MONTH = 0x2;
      public static final int HAVE_DAY = 0x4;
      public static final int HAVE_HOUR = 0x8;
      public static final int HAVE_MINUTE = 0x10;
      public static final int HAVE_SECOND = 0x20;
      public static final int TIME_ZONE_USED = 0x100;
      public static final int TIME_ZONE_UTC = 0x200;
      public static final int PARSED_MONTH_NAME = 0x400;
      public static final int CAPTURE_OFFSET = 0x800;
      public static final int RFC1123_PATTERN = 0x2000;
      public static final int UTC_SORTABLE_PATTERN = 0x4000;

      private ParseFlags() {
      }
   }

   /**
    * The fields of the date being parsed (-1 while unset), the calendar they count in, the time zone
    * offset met and the resulting date.
    */
   public static final class ParseResult {
      public int year;
      public int month;
      public int day;
      public int hour;
      public int minute;
      public int second;
      public int era;
      public double fraction;
      public int flags;
      public AbstractCalendar calendar;
      public TimeSpan timeZoneOffset = TimeSpan.ZERO;
      public CalendarDate parsedDate = CalendarDate.MIN_VALUE;

      /**
       * Year, month, day, era and fraction unset; the time fields start at 0.
       */
      public void init() {
         this.year = -1;
         this.month = -1;
         this.day = -1;
         this.fraction = -1.0;
         this.era = -1;
      }

      public void setDate(int year, int month, int day) {
         this.year = year;
         this.month = month;
         this.day = day;
      }
   }

   /**
    * What the lexer collects before a terminal state places it: up to three numbers, the year,
    * month and day of week names, the AM/PM mark (-1 unset, 0 AM, 1 PM) and the fraction of a
    * second (-1 unset).
    */
   public static final class RawInfo {
      public int[] nums;
      public int numCount;
      public int month;
      public int year;
      public int dayOfWeek;
      public int era;
      public int timeMark;
      public double fraction;

      public void init(int[] numberBuffer) {
         this.nums = numberBuffer;
         this.numCount = 0;
         this.month = -1;
         this.year = -1;
         this.dayOfWeek = -1;
         this.era = -1;
         this.timeMark = -1;
         this.fraction = -1.0;
      }

      public void addNumber(int number) {
         this.nums[this.numCount++] = number;
      }
   }

   /**
    * One token: its type, its number and the CJK field suffix that followed the number (0x100 for
    * none).
    */
   public static final class Token {
      public int type;
      public int num;
      public int suffix;
   }

   /**
    * The settings and marks of a parse against an explicit format. They are kept statically, as
    * DateParser reads them, so one parse runs at a time; reset clears them.
    */
   public static final class ParsingState {
      public static AbstractCalendar calendar;
      public static int dayOfWeek = -1;
      public static int timeMark = -1;
      public static boolean useHour12;
      public static boolean useTwoDigitYear;
      public static boolean allowInnerWhite;
      public static boolean allowTrailingWhite;
      public static boolean customNumberParser;

      public static void reset() {
         calendar = null;
         dayOfWeek = -1;
         timeMark = -1;
         useHour12 = false;
         useTwoDigitYear = false;
         allowInnerWhite = false;
         allowTrailingWhite = false;
         customNumberParser = false;
      }
   }
}
