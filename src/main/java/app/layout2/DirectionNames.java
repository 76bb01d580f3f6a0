/*
 * Maps a language id to a fixed pair of words and returns the first when above is true, the second
 * otherwise. An id with no matching case falls back to "above" or "below".
 */
package app.layout2;

final class DirectionNames
{
	static String directionName(int languageId, boolean above)
	{
		// Only the low eight bits choose the case, so 1031 (0x407) and 3079 (0xC07) both reach
		// case 7 and get "oben" or "unten".
		switch (languageId & 0xff)
		{
			case 2:
				return above ? "\u043e\u0442\u0433\u043e\u0440\u0435" : "\u043e\u0442\u0434\u043e\u043b\u0443";
			case 3:
				return above ? "a dalt" : "m\u00e9s avail";
			case 4:
				// Case 4 splits on the full id: 2052 (0x804) takes the second pair, and any other
				// id with low byte 4, such as 1028 (0x404), takes the first.
				if (languageId != 2052)
					return above ? "\u5982\u4e0a" : "\u5982\u4e0b";
				return above ? "\u89c1\u4e0a\u65b9" : "\u89c1\u4e0b\u65b9";
			case 5:
				return above ? "naho\u0159e" : "dole";
			case 6:
				return above ? "ovenfor" : "nedenfor";
			case 7:
				return above ? "oben" : "unten";
			case 8:
				return above ? "\u03c0\u03b1\u03c1\u03b1\u03c0\u03ac\u03bd\u03c9" : "\u03c0\u03b1\u03c1\u03b1\u03ba\u03ac\u03c4\u03c9";
			case 10:
				return above ? "m\u00e1s atr\u00e1s" : "m\u00e1s adelante";
			case 11:
				return above ? "yll\u00e4" : "alla";
			case 12:
				return above ? "ci-dessus" : "ci-dessous";
			case 14:
				return above ? "el\u0151bb" : "al\u00e1bb";
			case 16:
				return above ? "pi\u00f9 sopra" : "pi\u00f9 sotto";
			case 17:
				return above ? "\u4e0a\u306e" : "\u4e0b\u306e";
			case 18:
				return above ? "\uc704\ucc38\uc870" : "\uc544\ub798\ucc38\uc870";
			case 19:
				return above ? "hierboven" : "hieronder";
			// Returns the same pair as case 6.
			case 20:
				return above ? "ovenfor" : "nedenfor";
			case 21:
				return above ? "wy\u017cej" : "ni\u017cej";
			case 22:
				return above ? "acima" : "abaixo";
			case 24:
				return above ? "deasupra" : "dedesubt";
			case 25:
				return above ? "\u0432\u044b\u0448\u0435" : "\u043d\u0438\u0436\u0435";
			case 26:
				return above ? "gore" : "dolje";
			case 27:
				return above ? "vy\u0161\u0161ie" : "ni\u017e\u0161ie";
			case 29:
				return above ? "ovan" : "nedan";
			case 31:
				return above ? "\u00fcst" : "alt";
			case 34:
				return above ? "\u0432\u0438\u0449\u0435" : "\u043d\u0438\u0436\u0447\u0435";
			case 35:
				return above ? "\u0432\u044b\u0448\u044d\u0439" : "\u043d\u0456\u0436\u044d\u0439";
			case 36:
				return above ? "zgoraj" : "spodaj";
			case 37:
				return above ? "\u00fclalpool" : "allpool";
			case 38:
				return above ? "virs" : "zem";
			case 39:
				return above ? "auk\u0161\u010diau" : "\u017eemiau";
			case 43:
				return above ? "\u057e\u0565\u057c\u056a\u0578\u0582\u0574" : "\u0576\u0565\u057c\u0584\u056a\u0578\u0582\u0574";
			case 44:
				// Case 44 splits the same way: 2092 (0x82C) takes the second pair, and other ids
				// whose low byte is 44 take the first.
				if (languageId != 2092)
					return above ? "yuxar\u0131" : "a\u015fa\u011f\u0131";
				return above ? "\u0458\u0443\u0445\u0430\u0440\u044b" : "\u0430\u0448\u0430\u0493\u044b";
			case 45:
				return above ? "goian" : "behean";
			case 54:
				return above ? "hierbo" : "hieronder";
			case 55:
				return above ? "\u10d6\u10d4\u10db\u10dd\u10d7" : "\u10e5\u10d5\u10d4\u10db\u10dd\u10d7";
			case 62:
				return above ? "Atas" : "Bawah";
			case 63:
				return above ? "\u0436\u043e\u0493\u0430\u0440\u0493\u044b" : "\u0442\u04e9\u043c\u0435\u043d\u0433\u0456";
			case 65:
				return above ? "juu ya" : "chini ya";
			case 68:
				return above ? "\u04e9\u0441\u043a" : "\u0430\u0441\u043a\u0430";

			// Also reached for low bytes that fall between the listed cases, such as 0, 1, 9 or
			// 13.
			default:
				return above ? "above" : "below";
		}
	}
}
