/*
 * Date and time helpers built around CalendarDate: a hand-written parser for ISO-style UTC
 * strings, and formatting that first expands single-letter standard codes and tokens into
 * java.text-style patterns and then hands them to DateTimeFormatter. The pattern helpers share one
 * quoting rule: text between single quotes is literal, and two quotes stand for one quote.
 * appendLiteral, appendQuotedChar and appendQuotedChars therefore reopen a quoted section the
 * builder already ends with instead of starting a new one. The comparison and difference helpers
 * forward to CalendarDate's compareTo, plus and minus.
 */
package app.text.codec;

import app.layout.CalendarDate;
import app.text.codec.DateTimeParser;
import java.time.Duration;
import app.layout.CodecRegistry;
import app.text.LocaleHolder;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {
	
	/**
	 * For any of the listed date/time letters the index moves on by one. For any other char, such
	 * as a quote or a digit, it comes back unchanged, so the caller can tell whether a letter was
	 * consumed.
	 */
	public static int skipPatternChar(
		char[]	pattern,
		int		index,
		int		patternLen
	){
		switch(pattern[index]){
		case 'D': 
		case 'H':
		case 'E':
		case 'Z':
		case 'F':
		case 'G':	
		case 'd': 
		case 'h':
		case 'm':
		case 's':
		case 'S':
		case 'w':
		case 'W':
		case 'y':
		case 'M':
		case 'K':
		case 'L':
		case 'k':
		case 'a':
		case 'z':
			index++;
		}
		
		return index;
	}

	public static CalendarDate withChronology(
		CalendarDate date, 
		Duration  chr
	){
		return date.plus(chr);
	}

	public static String getShortDayPattern() {
		return "E";
	}

	/**
	 * Fills parts with year, month, day, hour, minute and second using state 0 to 5, and state 6
	 * is the fraction, kept in ms. Any of - . / : and also a space or 'T' closes the current
	 * field. A trailing 'Z' ends the input, and a '+' (or a '-' after the seconds) starts an
	 * offset. For example "2021-03-04T05:06:07.25Z" gives 2021,3,4,5,6,7 and 250 ms.
	 */
	public static CalendarDate parseUtc(
		String			str
	){
		char[] chars = str.toCharArray();
		int len = chars.length;
			
		int[] parts = new int[6];
		int state = 0;
		int length = 0;
		int milliStart = -1;
		int ms = 0;
		
		for(int i=0;i<len;i++){
			switch(chars[i]){
			case '-':
			case '.':
			case '/':
			case ':':
				if(length > 0){
					switch(state){
					case 0:
						// A year needs 2 or 4 digits. Month, day, hour, minute and second are
						// capped at 12, 31, 24, 60 and 60, and the same checks repeat in the
						// switch below.
						if(length != 2 && length != 4)
							throwInvalidUtc(str);
						break;
						
					case 1:
						if(ms > 12)
							throwInvalidUtc(str);
						break;
						
					case 2:
						if(ms > 31)
							throwInvalidUtc(str);
						break;
						
					case 3:
						if(ms > 24)
							throwInvalidUtc(str);
						break;
						
					case 4:
						if(ms > 60)
							throwInvalidUtc(str);
						break;
						
					case 5:
						if(ms > 60)
							throwInvalidUtc(str);
						// A '-' after the seconds begins an offset: the seconds are still stored
						// below, and setting i to len ends the loop.
						if(chars[i] == '-'){
							milliStart = i;
							i = len;
							break;
						}
						break;
						
					// In the fraction, any separator but '-' returns at once. The continue skips
					// the store below because parts has no slot for state 6, so the fraction stays
					// in ms.
					case 6:
						if(chars[i] != '-')
							return new CalendarDate(parts[0],parts[1],parts[2],parts[3],parts[4],
								parts[5],ms,1L);
						milliStart = i;
						i = len;
						continue;
					}
					
					parts[state++] = ms;
						
					length = 0;
					ms = 0;
				}
				break;
				
			case ' ':
			case 'T':
				break;
				
			// The digits still pending before the '+' are stored after the loop.
			case '+':
				if(state < 3)
					throwInvalidUtc(str);
				milliStart = i;
				i = len;
				continue;
				
			case 'Z':
				i = len;
				continue;
		
			case '0': 
			case '1': 
			case '2': 
			case '3': 
			case '4': 
			case '5': 
			case '6': 
			case '7': 
			case '8': 
			case '9': 
				// The year may have up to four digits and every other field two. Fraction digits
				// after the third are skipped, so only the first three digits count.
				if(length > 1){
					if(state == 0){
						if(length > 3)
							throwInvalidUtc(str);
					}else if(state < 6)
						throwInvalidUtc(str);
					else if(length > 2)
						continue;
				}

				// A fraction digit is weighted by its place, so ".5" gives 500 and ".123" gives
				// 123 milliseconds. Every other field builds up in decimal.
				ms = state == 6
					? ms + (chars[i] - '0') * (length == 0 ? 100 : length == 1 ? 10 : 1)
					: ms*10 + chars[i] - '0';
				length++;
				continue;
				
			// Any other char is accepted only once the fraction has begun, and it ends the parse
			// there.
			default:
				if(state != 6)
					throwInvalidUtc(str);
				return new CalendarDate(parts[0],parts[1],parts[2],parts[3],parts[4],
					parts[5],ms,1L);
			}
							
			// Separators have already reset length, so only a space or 'T' with pending digits
			// gets past this point.
			if(length < 1)
				continue;
			
			switch(state){
			case 0:
				if(length != 2 && length != 4)
					throwInvalidUtc(str);
				break;
				
			case 1:
				if(ms > 12)
					throwInvalidUtc(str);
				break;
				
			case 2:
				if(ms > 31)
					throwInvalidUtc(str);
				break;
				
			case 3:
				if(ms > 24)
					throwInvalidUtc(str);
				break;
				
			case 4:
				if(ms > 60)
					throwInvalidUtc(str);
				break;
				
			case 5:
				if(ms > 60)
					throwInvalidUtc(str);
				if(chars[i] == '-'){
					milliStart = i;
					i = len;
					break;
				}
				break;
				
			case 6:
				if(chars[i] != '-')
					return new CalendarDate(parts[0],parts[1],parts[2],parts[3],parts[4],
						parts[5],ms,1L);
				milliStart = i;
				i = len;
				continue;
			}

			parts[state++] = ms;
				
			length = 0;
			ms = 0;
		}
		
		// Stores a last field that no separator closed, such as the seconds in "...:07Z".
		if(length > 0 && state < 6){
			parts[state++] = ms;
			ms = 0;
		}
		
		if(state < 3)
			throwInvalidUtc(str);
	
		// A trailing offset was found: read the time in that zone and convert it to GMT
		if(milliStart > 3){
			// The three already-parsed chars before the offset sign become "GMT", so the text from
			// offStart reads as a zone id. For example "...05:06:07+02:00" gives "GMT+02:00", and
			// 05:06:07 there becomes 03:06:07 GMT.
			chars[milliStart - 3] = 'G';
			chars[milliStart - 2] = 'M';
			chars[milliStart - 1] = 'T';
			int offStart = milliStart - 3;
			
			TimeZone tz = TimeZone.getTimeZone(
				new String(chars,offStart,(chars.length - milliStart) + 3));

			Calendar cal = Calendar.getInstance(tz);
			// Calendar months start at zero, hence the -1 here and the +1 when reading back.
			cal.set(parts[0],parts[1] - 1,parts[2],parts[3],parts[4],parts[5]);
			cal.set(Calendar.MILLISECOND,ms);
		
			// Reading a field makes the Calendar fix its instant in the offset zone before
			// setTimeZone, so the fields read afterwards show that same instant in GMT.
			ms = cal.get(Calendar.MILLISECOND);
			
			TimeZone gmt = TimeZone.getTimeZone("GMT");
			cal.setTimeZone(gmt);
			
			parts[0] = cal.get(Calendar.YEAR);
			parts[1] = cal.get(Calendar.MONTH) + 1;
			parts[2] = cal.get(Calendar.DAY_OF_MONTH);
			parts[3] = cal.get(Calendar.HOUR_OF_DAY);
			parts[4] = cal.get(Calendar.MINUTE);
			parts[5] = cal.get(Calendar.SECOND);
			ms = cal.get(Calendar.MILLISECOND); 
		}

		return new CalendarDate(
			parts[0],parts[1],parts[2],parts[3],parts[4],parts[5],ms,1L);
	}

	/**
	 * Always throws an IllegalArgumentException and never returns. Callers use it as a statement.
	 */
	private static CalendarDate throwInvalidUtc(
		String				s
	){
		throw new IllegalArgumentException(
			"Invalid UTC time value: ["+s+"]. "+
				"Required format: yyyy-MM-ddTHH:mm:ss "+
				"with optional tailing '.S' pattern and character 'Z'");
	}

	/**
	 * The abbreviated month name standing alone, when the pattern shows no day ("LLL"); some
	 * languages inflect a month name next to a day.
	 */
	public static String getShortMonthPattern() {
		return "LLL";
	}

	/**
	 * The abbreviated month name as written with a day ("MMM").
	 */
	public static String getShortMonthWithDayPattern() {
		return "MMM";
	}

	/**
	 * The full month name standing alone ("LLLL").
	 */
	public static String getLongMonthPattern() {
		return "LLLL";
	}

	/**
	 * The full month name as written with a day ("MMMM").
	 */
	public static String getLongMonthWithDayPattern() {
		return "MMMM";
	}

	/**
	 * The index just past an AM/PM marker starting at index -- "AM/PM" or "A/P", in any case --
	 * or index itself when there is none.
	 */
	public static int matchAmPm(
		char[]	pattern,
		int		index,
		int		patternLen
	){
		if(matchesIgnoreCase(pattern,index,patternLen,"AM/PM"))
			return index + 5;
		if(matchesIgnoreCase(pattern,index,patternLen,"A/P"))
			return index + 3;
		return index;
	}

	/**
	 * Only the pattern chars are upper-cased, so the marker must be given in upper case. A marker
	 * that would run past patternLen gives false.
	 */
	private static boolean matchesIgnoreCase(
		char[]	pattern,
		int		index,
		int		patternLen,
		String	marker
	){
		if(index + marker.length() > patternLen)
			return false;
		for(int i=0;i<marker.length();i++){
			if(Character.toUpperCase(pattern[index + i]) != marker.charAt(i))
				return false;
		}
		return true;
	}

	/**
	 * Appends one char as literal text, as appendLiteral does for a run.
	 */
	public static void appendLiteralChar(
		StringBuilder	builder,
		char			ch
	){
		appendLiteral(builder,new char[]{ch},0,1);
	}

	/**
	 * The chars of [start,end) as they are.
	 */
	public static String substring(
		char[]	chars,
		int		start,
		int		end
	){
		return new String(chars,start,end - start);
	}

	public static String getLongDayPattern() {
		return "EEEE";
	}

	public static String getMonthAbbrPattern() {
		return "MMM";
	}

	public static String getMonthShortPattern() {
		return "MMM";
	}

	public static String getMonthLongPattern() {
		return "MMMM";
	}

	public static String getMonthFullPattern() {
		return "MMMM";
	}

	/**
	 * A null pattern is treated as "G", and a single letter is a standard code mapped to a full
	 * pattern, such as 'd' to "MM/dd/yy". An unknown single letter falls through unchanged. "dddd"
	 * is replaced before "ddd", so it becomes "EEEE" and not "EEEd"; "dddd HH:mm tt" becomes "EEEE
	 * HH:mm a".
	 */
	private static String expandPattern(
		String			pattern
	){
		if(pattern == null)
			pattern = "G";
		
		if(pattern.length() == 1){
			char ch = pattern.charAt(0);
			
			if(ch == 'd')
				return "MM/dd/yy";
			else if(ch == 'G')
				return "MM/dd/yy HH:mm:ss";
			else if(ch == 'M' || ch == 'm')
				return "MMMM dd";
			else if(ch == 's')
				return "yyyy-MM-dd'T'HH:mm:ss";
			else if(ch == 'D')
				return "EEEE, MMMM dd, yyyy";
			else if(ch == 'f')
				return "EEEE, MMMM dd, yyyy HH:mm";
			else if(ch == 'F')
				return "EEEE, MMMM dd, yyyy HH:mm:ss";
			else if(ch == 'g')
				return "MM/dd/yy HH:mm";
			else if(ch == 'y' || ch == 'Y')
				return "yyyy MMMM";
			else if(ch == 't')
				return "h:mm a";
			else if(ch == 'r' || ch == 'R')
				return "EEE, dd MMM yyyy HH:mm:ss z";
			else if(ch == 'u')
				return "yyyy-MM-dd HH:mm:ss'Z'";
			else if(ch == 'U')
				return "EEEE, dd MMMM yyyy HH:mm:ss";
			else if(ch == 'T')
				return "HH:mm:ss";
		}else{
			return pattern.replace("tt","a")
				.replace("dddd","EEEE")
				.replace("ddd","EEE")
				.replace("Y","y")
				.replace("f","S")
				.replace("\\T","'T'")
				.replace("\\Z","'Z'");
		}
		
		return pattern;
	}
	
	/**
	 * Uses the default CodecRegistry, while the overload below takes the registry from the caller.
	 */
	public static String format(
		CalendarDate		date,
		String			pattern
	){		
		pattern = expandPattern(pattern);
		
		return DateTimeFormatter.formatWithProvider(
			date,pattern,CodecRegistry.getDefault());
	}
	
	public static String format(
		CalendarDate			date,
		String				pattern,
		CodecRegistry	factory
	){		
		pattern = expandPattern(pattern);
		
		return DateTimeFormatter.formatWithProvider(
			date,pattern,factory);
	}
	
	/**
	 * For a quote, gives the index just past its closing quote, so "'ab'c" at 0 gives 4. For any
	 * other char it gives index + 1.
	 */
	public static int skipQuoted(
		char[]	pattern,
		int		index,
		int		patternLen
	){
		if(pattern[index] == '\''){
			while(++index < patternLen && pattern[index] != '\''){}
		}
		
		return ++index;
	}
	
	/**
	 * Locale.US gets the fixed "MM/dd/yyyy". Any other locale uses the default-style date format
	 * of the JVM's default locale.
	 */
	public static String formatDate(
		CalendarDate			date	
	){
		if(LocaleHolder.current.equals(
			Locale.US)){
			return DateTimeFormatter.formatPattern(date,"MM/dd/yyyy");
		}
		
		DateFormat format = DateFormat.getDateInstance();
		// Set to GMT so that the output does not depend on the JVM's time zone.
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		return format.format(date.toDate());
	}

	public static String formatTime(
		CalendarDate	date
	){
		if(LocaleHolder.current.equals(
			Locale.US)){
			return DateTimeFormatter.formatPattern(date,"HH:mm:ss");
		}

		DateFormat format = DateFormat.getTimeInstance();
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		return format.format(date.toDate());
	}
	
	/**
	 * When the builder ends with a quote and the run starts with one, the two quoted sections
	 * merge: "'ab'" followed by "'cd'x" gives "'abcd'x".
	 */
	public static void appendLiteral(
		StringBuilder		builder,
		char[]			chars,
		int				start,
		int				end
	){
		if(builder.length() < 1){
			builder.append(chars,start,end - start);
			return;
		}

		if(
			builder.charAt(builder.length() - 1) == '\'' &&
			chars[start] == '\''
		){
			// Drops the builder's closing quote, copies the run's quoted text up to its own
			// closing quote, then closes the section again.
			builder.setLength(
				builder.length() - 1);
			
			while(++start < end){
				if(chars[start] == '\''){
					start++;
					break;
				}
				
				builder.append(chars[start]);
			}
			
			builder.append('\'');
		}

		if(start < end){
			builder.append(chars,start,end - start);
		}
	}
	
	/**
	 * A quote is written as the escaped pair "''". Any other char goes inside quotes, reusing a
	 * section the builder ends with, so "'a'" plus 'b' gives "'ab'" and "x" plus 'b' gives "x'b'".
	 */
	public static void appendQuotedChar(
		StringBuilder		builder,
		char			ch
	){
		if(ch == '\''){
			builder.append("''");
		}else{
			if(builder.length() > 0){
				if(builder.charAt(
					builder.length() - 1) == '\''){
					builder.setLength(
						builder.length() - 1);
				}else{
					builder.append('\'');
				}
			}else{
				builder.append('\'');
			}
			
			builder.append(ch);
			builder.append('\'');
		}
	}
	
	/**
	 * unclosed tracks whether a quoted section is open. A quote char met inside an open section is
	 * written as "'''": the escaped pair plus a closing quote. For example "'ab'" plus "cd" gives
	 * "'abcd'".
	 */
	public static void appendQuotedChars(
		StringBuilder		builder,
		char[]			chars,
		int				start,
		int				end
	){
		boolean unclosed = false;
		
		if(builder.length() > 0)
			if(builder.charAt(builder.length() - 1) == '\''){
				builder.setLength(builder.length() - 1);
				unclosed = true;
			}

		for(int i=start;i<end;i++){
			char ch = chars[i];
			
			if(ch == '\''){
				builder.append(unclosed ? "'''" : "''");
				unclosed = false;
			}else{
				if(!unclosed){
					builder.append('\'');
					unclosed = true;
				}
				
				builder.append(chars[i]);
			}
		}
		
		if(unclosed)
			builder.append('\'');
	}
	
	/**
	 * Quoted text is copied without its quotes, and an empty pair gives one quote, so "it''s"
	 * becomes "it's" and "a'b c'd" becomes "ab cd". The builder is created only at the first
	 * quote; with no quotes the range comes back as a plain substring.
	 */
	public static String unquote(
		char[]		chars,
		int			start,
		int			end
	){
		StringBuilder b = null;

		int prevEnd = start;
		
		for(int i=start;i<end;i++){
			if(chars[i] == '\''){
				if(b == null){
					b = new StringBuilder(Math.max(0,(end - prevEnd) - 2));

					if(prevEnd < i){
						b.append(chars,prevEnd,i - prevEnd);
					}
				}
				
				int quoteStart = i + 1;
				int quoteEnd = quoteStart;
				
				while(
					quoteEnd < end && 
					chars[quoteEnd] != '\''){
					quoteEnd++;
				}
				int quotedSize = quoteEnd - quoteStart;
				
				if(quoteStart < quoteEnd)
					b.append(chars,quoteStart,quotedSize);
				else{
					b.append('\'');
				}

				i = quoteEnd;
				prevEnd = i + 1;
			}
		}
		
		if(b != null){
			if(prevEnd < end){
				b.append(chars,prevEnd,end - prevEnd);
			}

			return b.toString();
		}
		
		int size = end - prevEnd;		
		return new String(chars,prevEnd,size);
	}

	public static boolean isBefore(
		CalendarDate date,
		CalendarDate after
	){
		return date.compareTo(after) < 0;
	}

	public static boolean isBeforeOrEqual(
		CalendarDate date,
		CalendarDate after
	){
		return date.compareTo(after) <= 0;
	}

	public static boolean isAfter(
		CalendarDate date,
		CalendarDate after
	){
		return date.compareTo(after) > 0;
	}

	public static boolean isAfterOrEqual(
		CalendarDate date,
		CalendarDate after
	){
		return date.compareTo(after) >= 0;
	}

	public static Duration between(
		CalendarDate         date,
		CalendarDate         time
	){
		return date.minus(time);
	}
	
	/**
	 * Reports the call when ExceptionFormatter is enabled, then parses with the default registry.
	 * A null result is turned into the thrown exception.
	 */
	public static CalendarDate parseDateTime(
		String			str
	){
		if(ExceptionFormatter.isEnabled()){		
			ExceptionFormatter.report(
				"Check your code and avoid invocation of DateTime.Parse(String)");
		}
		
		CalendarDate v = DateTimeParser.tryParse(
			str,CodecRegistry.getDefault());
		
		if(v != null){
			return v;
		}

		throw DateTimeParser.createException(
			0,"\""+str+"\" cannot be parsed as DateTime");
	}
}
