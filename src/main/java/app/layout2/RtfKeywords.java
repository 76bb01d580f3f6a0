/*
 * Resolves RTF control words to keyword items through one static HashMap filled by the static
 * initializer below. register wraps each word and its type number in an IndexedName2 and stores it
 * under that item's name; lookup hands the word to MapUtils.mapGetOrNull on that map. Several
 * words share one type number, so a caller switching on the type handles them alike.
 */
package app.layout2;

import app.core.MapUtil;
import app.core.MapUtils;
import java.util.HashMap;

/**
 * Static keyword table mapping each RTF control word to an IndexedName2 that carries its numeric
 * keyword type. It is built once during class initialization and only read afterwards, so lookups
 * need no locking.
 */
final class RtfKeywords {
	/**
	 * Keys include the leading backslash, as in "\\rtf", and String keys compare case-sensitively,
	 * so "\\mr" and "\\mR" are different keys. This declaration must stay above the static block:
	 * Java runs static initializers in textual order, and register would otherwise meet a null
	 * map.
	 */
	private static HashMap<String, IndexedName2> keywordTable = new HashMap();

	/**
	 * Matching is by exact key, so a caller must strip any numeric parameter first: "\\s" is
	 * registered, "\\s12" is not.
	 */
	static IndexedName2 lookup(String keyword) {
		return MapUtils.mapGetOrNull(keywordTable, keyword);
	}

	/**
	 * The map key comes from the built item's getName and the type number travels only inside the
	 * item; nothing checks that a number is unused, which is how 269 is shared by several words.
	 */
	private static void register(String keyword, int keywordType) {
		IndexedName2 keywordItem = new IndexedName2(keyword, keywordType);
		MapUtil.add(keywordTable, keywordItem.getName(), keywordItem);
	}

	static {
		// Order of registration does not affect lookups because the table is hashed; numbers
		// belong to words, not positions, so \\generator gets 7 although it is registered first.
		register("\\generator", 7);
		register("\\rtf", 0);
		register("\\colortbl", 1);
		register("\\fonttbl", 2);
		register("\\falt", 3);
		register("\\panose", 4);
		register("\\fontemb", 5);
		// The block from \\info to \\docvar uses 6 and then 8 to 27 in sequence, 7 having gone to
		// \\generator above.
		register("\\info", 6);
		register("\\title", 8);
		register("\\subject", 9);
		register("\\author", 10);
		register("\\manager", 11);
		register("\\company", 12);
		register("\\hlinkbase", 13);
		register("\\operator", 14);
		register("\\category", 15);
		register("\\keywords", 16);
		register("\\doccomm", 17);
		register("\\creatim", 18);
		register("\\revtim", 19);
		register("\\printim", 20);
		register("\\userprops", 21);
		register("\\propname", 22);
		register("\\staticval", 23);
		register("\\linkval", 24);
		register("\\template", 25);
		register("\\xform", 26);
		register("\\docvar", 27);
		// Style-sheet words; \\s, \\cs and \\ts are the paragraph, character and table style
		// words, typed 29 to 31.
		register("\\stylesheet", 28);
		register("\\s", 29);
		register("\\cs", 30);
		register("\\ts", 31);
		// Header and footer destinations take 32 to 39, one number per variant.
		register("\\header", 32);
		register("\\headerr", 33);
		register("\\footer", 34);
		register("\\footerr", 35);
		register("\\headerl", 36);
		register("\\headerf", 37);
		register("\\footerl", 38);
		register("\\footerf", 39);
		// Field words take 40 to 42 and form-field words 43 to 51.
		register("\\field", 40);
		register("\\fldinst", 41);
		register("\\fldrslt", 42);
		register("\\formfield", 43);
		register("\\ffname", 44);
		register("\\ffhelptext", 45);
		register("\\ffstattext", 46);
		register("\\ffentrymcr", 47);
		register("\\ffexitmcr", 48);
		register("\\ffdeftext", 49);
		register("\\ffformat", 50);
		register("\\ffl", 51);
		register("\\protusertbl", 52);
		register("\\protstart", 53);
		register("\\protend", 54);
		// These numbers differ from registration order: \\mvtof and \\mvtol take 55 and 56, the
		// \\mvfm words 57 and 58.
		register("\\mvfmf", 57);
		register("\\mvtof", 55);
		register("\\mvfml", 58);
		register("\\mvtol", 56);
		register("\\bkmkstart", 59);
		register("\\bkmkend", 60);
		// List-table words take 61 to 71, with \\listpicture (71) registered before \\lfolevel
		// (70).
		register("\\listtable", 61);
		register("\\list", 62);
		register("\\listname", 63);
		register("\\liststylename", 64);
		register("\\listlevel", 65);
		register("\\leveltext", 66);
		register("\\levelnumbers", 67);
		register("\\listoverridetable", 68);
		register("\\listoverride", 69);
		register("\\listpicture", 71);
		register("\\lfolevel", 70);
		// Annotation words take 72 to 78; \\atnparent and \\atnicn are typed 259 and 260 further
		// down.
		register("\\annotation", 72);
		register("\\atnid", 73);
		register("\\atnauthor", 74);
		register("\\atnref", 75);
		register("\\atndate", 76);
		register("\\atrfstart", 77);
		register("\\atrfend", 78);
		register("\\defchp", 79);
		// Footnote and endnote separator words take 80 to 86.
		register("\\footnote", 80);
		register("\\ftnsep", 81);
		register("\\ftnsepc", 82);
		register("\\ftncn", 83);
		register("\\aftnsep", 84);
		register("\\aftnsepc", 85);
		register("\\aftncn", 86);
		register("\\nesttableprops", 87);
		register("\\revtbl", 88);
		// Shape words take 89 to 102; \\sp, \\sn and \\sv are the shape property group with its
		// name and value.
		register("\\shp", 89);
		register("\\shpgrp", 90);
		register("\\shpinst", 91);
		register("\\sp", 92);
		register("\\sn", 93);
		register("\\sv", 94);
		register("\\hl", 95);
		register("\\hlloc", 96);
		register("\\hlsrc", 97);
		register("\\hlfr", 98);
		register("\\shptxt", 99);
		register("\\shppict", 100);
		register("\\do", 101);
		register("\\dptxbxtext", 102);
		// Picture and embedded-object words take 103 to 109.
		register("\\pict", 103);
		register("\\picprop", 104);
		register("\\background", 105);
		register("\\object", 106);
		register("\\objclass", 107);
		register("\\objdata", 108);
		register("\\result", 109);
		register("\\upr", 110);
		register("\\ud", 111);
		register("\\password", 112);
		register("\\passwordhash", 113);
		register("\\writereservhash", 114);
		register("\\wgrffmtfilter", 115);
		register("\\latentstyles", 116);
		register("\\lsdlockedexcept", 117);
		// Paragraph numbering words take 118 to 120; \\pnseclvl is typed 268 further down and
		// \\pntext shares 269.
		register("\\pn", 118);
		register("\\pntxtb", 119);
		register("\\pntxta", 120);
		// XML namespace, element and attribute words take 121 to 129.
		register("\\xmlnstbl", 121);
		register("\\xmlns", 122);
		register("\\xmlopen", 123);
		register("\\xmlclose", 124);
		register("\\factoidname", 125);
		register("\\xmlname", 126);
		register("\\xmlattr", 127);
		register("\\xmlattrname", 128);
		register("\\xmlattrvalue", 129);
		// Table-of-contents and index entry words take 130 to 134, and the file table 135 and 136.
		register("\\tc", 130);
		register("\\tcn", 131);
		register("\\xe", 132);
		register("\\txe", 133);
		register("\\rxe", 134);
		register("\\filetbl", 135);
		register("\\file", 136);
		// Math words start at 138, leaving 137 unregistered. Their numbers skip around: \\mboxPr
		// to \\margSz take 200 to 206 amid the lower run, and \\mtype (163) sits between \\mf
		// (209) and \\mfunc (210).
		register("\\moMathPara", 138);
		register("\\moMath", 139);
		register("\\maccPr", 140);
		register("\\mbarPr", 141);
		register("\\mborderBoxPr", 142);
		register("\\mhideBot", 143);
		register("\\mhideLeft", 144);
		register("\\mhideRight", 145);
		register("\\mhideTop", 146);
		register("\\mstrikeBLTR", 147);
		register("\\mstrikeH", 148);
		register("\\mstrikeTLBR", 149);
		register("\\mstrikeV", 150);
		register("\\mboxPr", 200);
		register("\\mdiff", 201);
		register("\\mnoBreak", 202);
		register("\\mopEmu", 203);
		register("\\mbrk", 204);
		register("\\mlit", 205);
		register("\\margSz", 206);
		register("\\mdPr", 151);
		register("\\mbegChr", 152);
		register("\\mendChr", 153);
		register("\\msepChr", 154);
		register("\\mshp", 155);
		register("\\meqArrPr", 156);
		register("\\mbaseJc", 161);
		register("\\mmaxDist", 157);
		register("\\mobjDist", 158);
		register("\\mrSp", 159);
		register("\\mrSpRule", 160);
		register("\\mfPr", 162);
		register("\\mfuncPr", 164);
		register("\\mgroupChrPr", 165);
		register("\\mpos", 166);
		register("\\mvertJc", 167);
		register("\\mlimLowPr", 168);
		register("\\mlimUppPr", 169);
		register("\\mmPr", 170);
		register("\\mplcHide", 171);
		register("\\mcGp", 172);
		register("\\mcGpRule", 173);
		register("\\mcSp", 174);
		register("\\mnaryPr", 175);
		register("\\mlimLoc", 176);
		register("\\msubHide", 177);
		register("\\msupHide", 178);
		register("\\mgrow", 180);
		register("\\mchr", 179);
		register("\\mphantPr", 217);
		register("\\mshow", 218);
		register("\\mtransp", 219);
		register("\\mzeroAsc", 220);
		register("\\mzeroDesc", 221);
		register("\\mzeroWid", 222);
		register("\\mradPr", 181);
		register("\\mdegHide", 182);
		register("\\msPrePr", 183);
		register("\\msSubPr", 184);
		register("\\msSubSupPr", 185);
		register("\\malnScr", 186);
		register("\\msSupPr", 187);
		register("\\mctrlPr", 188);
		register("\\mr", 195);
		register("\\mmcs", 193);
		register("\\mmc", 194);
		register("\\mmcPr", 190);
		register("\\mcount", 191);
		register("\\mmcJc", 192);
		register("\\macc", 196);
		register("\\mbar", 197);
		register("\\mborderBox", 198);
		register("\\mbox", 199);
		register("\\md", 207);
		register("\\meqArr", 208);
		register("\\mf", 209);
		register("\\mtype", 163);
		register("\\mfunc", 210);
		register("\\mgroupChr", 211);
		register("\\mlimLow", 212);
		register("\\mlimUpp", 213);
		register("\\mm", 214);
		register("\\mmr", 228);
		register("\\mnary", 215);
		register("\\mphant", 216);
		register("\\mrad", 223);
		register("\\msPre", 224);
		register("\\msSub", 225);
		register("\\msSubSup", 226);
		register("\\msSup", 227);
		register("\\moMathParaPr", 229);
		// \\margPr takes 189, between \\mctrlPr (188) and \\mmcPr (190); 230 stays unregistered
		// before \\svb takes 231.
		register("\\margPr", 189);
		register("\\svb", 231);
		// The four old-properties words take 232 to 235.
		register("\\oldcprops", 232);
		register("\\oldsprops", 233);
		register("\\oldpprops", 234);
		register("\\oldtprops", 235);
		// Mail-merge and data-source words take 236 to 255.
		register("\\mailmerge", 236);
		register("\\mmconnectstrdata", 237);
		register("\\mmconnectstr", 238);
		register("\\mmquery", 239);
		register("\\mmdatasource", 240);
		register("\\mmheadersource", 241);
		register("\\mmaddfieldname", 242);
		register("\\mmmailsubject", 243);
		register("\\mmodso", 244);
		register("\\mmodsoudl", 245);
		register("\\mmodsoudldata", 246);
		register("\\mmodsotable", 247);
		register("\\mmodsosrc", 248);
		register("\\mmodsofilter", 249);
		register("\\mmodsosort", 250);
		register("\\mmodsofldmpdata", 251);
		register("\\mmodsoname", 252);
		register("\\mmodsomappedname", 253);
		register("\\mmodsorecipdata", 254);
		register("\\mmodsouniquetag", 255);
		// Theme data, colour scheme mapping and data store take 256 to 258.
		register("\\themedata", 256);
		register("\\colorschememapping", 257);
		register("\\datastore", 258);
		register("\\atnparent", 259);
		register("\\atnicn", 260);
		register("\\hsv", 261);
		register("\\objtime", 262);
		register("\\objalias", 263);
		register("\\objsect", 264);
		register("\\pgptbl", 265);
		register("\\pgp", 266);
		// Registered out of numeric order (268 before 267), which is harmless since only the
		// number in each item is read.
		register("\\pnseclvl", 268);
		register("\\rsidtbl", 267);
		// The fallbacks RTF writers put next to a shape for old readers: a picture-only copy of a
		// picture shape and the result of a drawing shape. A reader that reads the shapes skips them.
		register("\\nonshppict", 269);
		// Unlike \\nonshppict it keeps its own type, 270, outside the shared 269.
		register("\\shprslt", 270);
		// The number text written for old readers before a list paragraph; the reader numbers the
		// paragraph from \\pn or \\ls itself, so it is skipped like the fallbacks above (l2-rtf).
		register("\\pntext", 269);
		register("\\listtext", 269);
		// The flat copy of nested tables for readers without them (l2-rtf).
		register("\\nonesttables", 269);
	}
}
