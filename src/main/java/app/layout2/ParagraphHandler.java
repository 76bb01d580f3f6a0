/*
 * Applies RTF paragraph control words to the secondary DocumentProperties of a PropertyPair2. That
 * is either the one given at construction or the document's current state at each call.
 * matchesPrimary tries ParagraphAttributes lookups in a fixed order. matchesSecondary looks the
 * word up in paragraphKeywords and sends indexes its switch doesn't handle to handleParagraphSprm.
 * A tab stop is built across several words in tabList until \tx or \tb stores it. The \pnr
 * revision words share paragraphProps, and \pnrstart resets the byte counter its parameter
 * selects.
 */
package app.layout2;

import app.core.ByteList;
import app.core.MathUtil;
import app.core.StringIndexMap2;
import app.core.TextEncoding;

final class ParagraphHandler extends TextRuleFilter{

	/**
	 * Each word's position is its case number in matchesSecondary and handleParagraphSprm, so
	 * inserting or reordering entries shifts every case after it. \pnrauth through \pnrpnbr occupy
	 * 93 to 101.
	 */
	private static final StringIndexMap2 paragraphKeywords = new StringIndexMap2(
			"\\pard", "\\intbl", "\\itap", "\\hyphpar", "\\noline",
			"\\nowidctlpar", "\\nocwrap", "\\widctlpar", "\\pagebb", "\\sbys",
			"\\s", "\\fi", "\\sb", "\\sa", "\\lisb", "\\lisa", "\\culi",
			"\\curi", "\\cufi", "\\adjustright", "\\sbauto", "\\saauto",
			"\\nosnaplinegrid", "\\nooverflow", "\\nowwrap", "\\aspalpha",
			"\\aspnum", "\\toplinepunct", "\\pararsid", "\\keep", "\\keepn",
			"\\brdrl", "\\brdrr", "\\brdrt", "\\brdrb", "\\brdrbtw",
			"\\brdrbar", "\\ls", "\\ilvl", "\\dropcapt", "\\dropcapli",
			"\\contextualspace", "\\ltrpar", "\\rtlpar", "\\li", "\\ri",
			"\\lin", "\\rin", "\\sl", "\\slmult", "\\level", "\\outlinelevel",
			"\\tqr", "\\tqc", "\\tqdec", "\\tb", "\\jclisttab", "\\tx", "\\absw",
			"\\absh", "\\posnegx", "\\posx", "\\posnegy", "\\posy", "\\nowrap",
			"\\overlay", "\\wrapdefault", "\\wraparound", "\\wraptight",
			"\\wrapthrough", "\\abslock", "\\dfrmtxtx", "\\dfrmtxty",
			"\\shading", "\\cbpat", "\\cfpat", "\\prauth", "\\prdate",
			"\\absnoovrlp", "\\indmirror", "\\ipgp", "\\txbxtwno",
			"\\txbxtwalways", "\\txbxtwfirstlast", "\\txbxtwfirst",
			"\\txbxtwlast", "\\spv", "\\fafixed", "\\tleq", "\\brdrdashdot",
			"\\brdrdashdotdot", "\\qk", "\\qt", "\\pnrauth", "\\pnrdate",
			"\\pnrnot", "\\pnrstart", "\\pnrstop", "\\pnrxst", "\\pnrrgb",
			"\\pnrnfc", "\\pnrpnbr");

	/**
	 * Revision record created by applyBorders and nulled by reset. \pnrrgb, \pnrnfc, \pnrpnbr and
	 * a kind-0 \pnrstop need one of \pnrauth, \pnrdate or \pnrnot earlier in the paragraph.
	 */
	private Registry2 paragraphProps;

	/**
	 * Parameter of the last \pnrstart. Only kind 0 makes \pnrstop decode borderData.
	 */
	private int kind;

	/**
	 * Bytes from \pnrxst words. The list is created only by \pnrstart with parameter 0, so that
	 * word must come first.
	 */
	private ByteList borderData;

	/**
	 * Next slot in the style byte array for \pnrrgb; it stops at 9.
	 */
	private int borderIndex;

	/**
	 * Count of \pnrnfc bytes taken, at most 18. An even count means a low byte, an odd count a
	 * high byte.
	 */
	private int shortIndex;

	/**
	 * Low byte waiting for its high byte, cleared after each pair is stored.
	 */
	private int shortAccum;

	/**
	 * Count of \pnrpnbr bytes taken, at most 36. Byte n goes to slot n / 4 at bit (n % 4) * 8.
	 */
	private int intIndex;

	/**
	 * Stop being built: leader and alignment words set it, then \tx or \tb stores it and a new
	 * stop starts.
	 */
	private TabStop tabList = new TabStop();

	/**
	 * When non-null this fixes the target state. When null, getSourceState follows the document's
	 * current state.
	 */
	private PropertyPair2 propertySource;

	ParagraphHandler(DocumentModel doc) {
		super(doc);
	}

	ParagraphHandler(DocumentModel doc, PropertyPair2 propertySource) {
		super(doc);
		this.propertySource = propertySource;
	}

	/**
	 * Descriptor taken from the paragraph state for id 1460. Shading, both pattern colours and
	 * matchesPrimary's frame-width lookup all write to it.
	 */
	private BorderDescriptor getListHandler() {
		return BorderControlHelper.getDescriptor(getParagraphState(), 1460);
	}

	private DocumentProperties getParagraphState() {
		return getSourceState().getSecondary();
	}

	private void setIndent(int propertyId, int value) {
		// Values rejected by isValidZoomValue with bound 30 are not stored. A warning carries the
		// value, and the previous setting stays.
		if (DocumentProperties.isValidZoomValue(value, 30)) {
			getParagraphState().setValue2(propertyId, value);
		} else {
			getDocument().warn("Invalid indent value {0} read, ignore.", value);
		}
	}

	private PropertyPair2 getSourceState() {
		if (propertySource != null) {
			return propertySource;
		} else {
			return getDocument().getStates().getCurrent();
		}
	}

	private void applyBorders() {
		// Creates the record on first use, marks it italic again on every call and reattaches it
		// as the state's picture object. \pnrnot runs after this, so it turns italic off and bold
		// on.
		if (paragraphProps == null) {
			paragraphProps = new Registry2();
		}
		paragraphProps.setItalicFlag(true);
		getParagraphState().setPictureObject(paragraphProps);
	}

	private void readBorderBytes() {
		// The final two bytes are left out of the decode: six collected bytes give four bytes,
		// which is two UTF-16LE code units. With two or fewer bytes the family name is left
		// unchanged.
		int byteCount = borderData.size() - 2;
		if (byteCount <= 0) {
			return;
		}
		byte[] name = new byte[byteCount];
		borderData.copyTo(name, byteCount);
		paragraphProps.setFamilyName(TextEncoding.utf16Le()
				.decodeBytes(name));
	}

	private void finishBorders() {
		if (kind == 0) {
			readBorderBytes();
		}
	}

	/**
	 * The list is created on first use. The stop takes the token parameter (twips) as its position in points, then a
	 * fresh stop starts, so leader and alignment never carry over.
	 */
	private void flushTabs(CssTokenBuffer token) {
		if (getParagraphState().getTabStops() == null) {
			getParagraphState().setTabs(new TabList());
		}
		// For example \tx720 gives 720 / 20.0 = 36.0.
		tabList.setPosition(token.parseNumber() / 20.0);
		getParagraphState().getTabStops().add(tabList);
		tabList = new TabStop();
	}

	private void resetState(CssTokenBuffer token) {
		// Only the counter for the chosen kind is reset, so other kinds continue from their old
		// counts. A parameter outside 0 to 3 changes only kind.
		kind = token.parseNumber();
		switch (kind) {
		case 0:
			borderData = new ByteList();
			break;
		case 1:
			borderIndex = 0;
			break;
		case 2:
			shortAccum = 0;
			shortIndex = 0;
			break;
		case 3:
			intIndex = 0;
			break;
		}
	}

	private boolean handleParagraphSprm(CssTokenBuffer token) {
		// Handles \pnrauth to \pnrpnbr. Any other word returns false, which matchesSecondary
		// passes on as unhandled.
		switch (paragraphKeywords.indexOf(token.getStringValue())) {
		case 93:
			applyBorders();
			paragraphProps.setAuthor(getDocument().getRevisionAuthors()
					.getAuthor(token.parseNumber()));
			return true;
		case 94:
			applyBorders();
			paragraphProps.setDateTime(RtfControlWords.unpackDate(token
					.parseNumber()));
			return true;
		case 95:
			applyBorders();
			paragraphProps.setItalicFlag(false);
			paragraphProps.setBoldFlag(true);
			return true;
		case 96:
			resetState(token);
			return true;
		case 97:
			finishBorders();
			return true;
		case 98:
			borderData.add((byte) token.parseNumber());
			return true;
		case 99:
			// Bytes after the ninth are read but dropped.
			if (borderIndex < 9) {
				paragraphProps.getStyleBytes()[borderIndex++] = (byte) token
						.parseNumber();
			}
			return true;
		case 100:
			// assembles little-endian 16-bit values, two bytes each
			if (shortIndex < 18) {
				// Bytes 0x34 then 0x12 give 0x34, then 0x34 | 0x1200 = 0x1234, stored in slot 0.
				// The & 0xff keeps only the low byte, so a parameter of 300 contributes 44.
				shortAccum |= ((byte) token.parseNumber() & 0xff) << ((shortIndex & 1) * 8);
				if (MathUtil.isOdd(shortIndex)) {
					paragraphProps.getSizeArray()[shortIndex / 2] = shortAccum;
					shortAccum = 0;
				}
				shortIndex++;
			}
			return true;
		case 101:
			// assembles little-endian 32-bit values, four bytes each
			if (intIndex < 36) {
				int slot = intIndex / 4;
				int[] words = paragraphProps.getWeightArray();
				// The byte ORs into the slot in place: count 5 lands in slot 1 at bits 8 to 15.
				words[slot] |= ((byte) token.parseNumber() & 0xff) << ((intIndex & 3) * 8);
				intIndex++;
			}
			return true;
		default:
			return false;
		}
	}

	private void applyLayoutValue(int value) {
		// Values above 31681 are ignored without a warning; zero and negatives pass.
		if (value <= 31681) {
			getDocument().getSectionState().setSectionValue(value);
		}
	}

	@Override
	protected final boolean matchesPrimary(CssTokenBuffer token) {
		// Each lookup returns Integer.MIN_VALUE for no match, and the first match wins, so a word
		// known to two lookups goes to the earlier one. Matches other than the tab leader are
		// written straight to the paragraph state. The leader waits in tabList.
		int list = ParagraphAttributes.findListLevel(token.getStringValue());
		if (list != Integer.MIN_VALUE) {
			getParagraphState().setValue2(1610, list);
			return true;
		}

		list = ParagraphAttributes.findListNumber(token.getStringValue());
		if (list != Integer.MIN_VALUE) {
			getParagraphState().setValue2(1510, list);
			return true;
		}

		int tabLeader = ParagraphAttributes.findTabStop(token.getStringValue());
		if (tabLeader != Integer.MIN_VALUE) {
			tabList.setLeader(tabLeader);
			return true;
		}

		int leftIndent = ParagraphAttributes.findIndentLeft(token
				.getStringValue());
		if (leftIndent != Integer.MIN_VALUE) {
			getParagraphState().setValue2(1290, leftIndent);
			return true;
		}

		int rightIndent = ParagraphAttributes.findIndentRight(token
				.getStringValue());
		if (rightIndent != Integer.MIN_VALUE) {
			getParagraphState().setValue2(1300, rightIndent);
			return true;
		}

		int firstIndent = ParagraphAttributes.findIndentFirst(token
				.getStringValue());
		if (firstIndent != Integer.MIN_VALUE) {
			getParagraphState().setValue2(1330, firstIndent);
			return true;
		}

		int hangingIndent = ParagraphAttributes.findIndentHanging(token
				.getStringValue());
		if (hangingIndent != Integer.MIN_VALUE) {
			getParagraphState().setValue2(1320, hangingIndent);
			return true;
		}

		int frameWidth = ParagraphAttributes.findFrameWidth(token
				.getStringValue());
		if (frameWidth != Integer.MIN_VALUE) {
			getListHandler().setTexture(frameWidth);
			return true;
		}

		int outline = ParagraphAttributes.findOutline(token.getStringValue());
		if (outline != Integer.MIN_VALUE) {
			getParagraphState().setValue2(1480, outline);
			return true;
		}

		return false;
	}

	@Override
	protected final boolean matchesSecondary(CssTokenBuffer token) {
		// While isEnabled() is true, every word is declined and nothing changes.
		if (isEnabled()) {
			return false;
		}
		// Cases ending in break and cases returning true both report the word as handled. Only the
		// default path can return false.
		switch (paragraphKeywords.indexOf(token.getStringValue())) {
		case 0:
			// \pard clears everything through reset, including the pending tab stop and the
			// revision record.
			reset();
			break;
		case 1:
			// An explicit zero parameter resets section state. No parameter, or a non-zero one,
			// points the section at the defaults root. A node-type-8 container not under the root
			// is then finished.
			if (token.getTokenLength() > 0 && token.parseNumber() == 0) {
				getDocument().getSectionState().reset();
			} else {
				getDocument().getSectionState().setCurrentSection(
						getDocument().getDefaults().getRoot());
			}
			if (getDocument().getStateMachine().currentContainer()
					.getNodeType() == 8) {
				if (!((StyledBox) getDocument().getStateMachine()
						.currentContainer()).hasRootParent()) {
					getDocument().getStateMachine().finishSectionNode();
				}
			}
			getDocument().getSectionState().setActive(true);
			return true;
		case 2:
			// The value is stored only up to 31681, but a node-type-8 container is finished for
			// any value above 1, such as 2.
			int value = token.parseNumber();
			applyLayoutValue(value);
			if (getDocument().getStateMachine().currentContainer()
					.getNodeType() == 8) {
				if (value > 1) {
					getDocument().getStateMachine().finishSectionNode();
				}
			}
			return true;
		case 3:
			// Stores the negation, so a parameter read as non-zero stores false.
			getParagraphState().setValue2(1410,
					!token.startsWithNonZero()
				);
			return true;
		case 4:
			getParagraphState().setValue2(1130, Boolean.TRUE);
			return true;
		case 5:
			getParagraphState().setValue2(1470, Boolean.FALSE);
			return true;
		case 6:
			getParagraphState().setValue2(1070, Boolean.FALSE);
			break;
		case 7:
			getParagraphState().setValue2(1470, Boolean.TRUE);
			return true;
		case 8:
			getParagraphState()
					.setValue2(1060, Boolean.TRUE);
			return true;
		case 9:
			getParagraphState().setValue2(1030, Boolean.TRUE);
			return true;
		case 10:
			// The style number is resolved through lookupValue with 0 before it is stored.
			getParagraphState().setValue2(1000,
					getDocument().lookupValue(token.parseNumber(), 0));
			return true;
		case 11:
			setIndent(1170, token.parseNumber());
			return true;
		case 12:
			getParagraphState().setValue2(1200, token.parseNumber());
			return true;
		case 13:
			getParagraphState().setValue2(1220, token.parseNumber());
			return true;
		case 14:
			getParagraphState().setValue2(1205,
					token.parseNumber());
			return true;
		case 15:
			getParagraphState().setValue2(1225,
					token.parseNumber());
			return true;
		case 16:
			getParagraphState().setValue2(1165,
					token.parseNumber());
			return true;
		case 17:
			getParagraphState().setValue2(1155,
					token.parseNumber());
			return true;
		case 18:
			getParagraphState().setValue2(1175,
					token.parseNumber());
			return true;
		case 19:
			getParagraphState()
					.setValue2(1270, Boolean.TRUE);
			return true;
		case 20:
			getParagraphState()
					.setValue2(1210, token.startsWithNonZero());
			return true;
		case 21:
			getParagraphState().setValue2(1230, token.startsWithNonZero());
			return true;
		case 22:
			getParagraphState().setValue2(1260,
					Boolean.FALSE);
			return true;
		case 23:
			getParagraphState().setValue2(1090,
					Boolean.FALSE);
			return true;
		case 24:
			getParagraphState().setValue2(1080,
					Boolean.FALSE);
			return true;
		case 25:
			getParagraphState().setValue2(1240,
					Boolean.TRUE);
			return true;
		case 26:
			getParagraphState().setValue2(1250,
					Boolean.TRUE);
			return true;
		case 27:
			getParagraphState().setValue2(1100,
					Boolean.TRUE);
			return true;
		case 28:
			getParagraphState().setValue2(1580, token.parseNumber());
			break;
		case 29:
			getParagraphState().setValue2(1040, token.startsWithNonZero());
			break;
		case 30:
			getParagraphState().setValue2(1050, token.startsWithNonZero());
			break;
		case 31:
			getDocument().applyProperty(getParagraphState(), 1360);
			break;
		case 32:
			getDocument().applyProperty(getParagraphState(), 1380);
			break;
		case 33:
			getDocument().applyProperty(getParagraphState(), 1350);
			break;
		case 34:
			getDocument().applyProperty(getParagraphState(), 1370);
			break;
		case 35:
			getDocument().applyProperty(getParagraphState(), 1390);
			break;
		case 36:
			getDocument().applyProperty(getParagraphState(), 1400);
			break;
		case 37:
			int tocIndex = token.parseNumber();
			getParagraphState().setValue2(1120,
					getDocument()
							.getListNumber(tocIndex));
			break;
		case 38:
			int frameDropped = token.parseNumber();
			// Negative levels wrap as unsigned bytes: -1 becomes 255.
			if (frameDropped < 0) {
				frameDropped += 256;
			}
			getParagraphState().setValue2(1110, frameDropped);
			break;
		case 39:
			getParagraphState().setValue2(1440, token.parseNumber());
			break;
		case 40:
			getParagraphState().setValue2(1450, token.parseNumber());
			break;
		case 41:
			getParagraphState().setValue2(1022,
					Boolean.TRUE);
			break;
		case 42:
			getParagraphState().setValue2(1560,
					Boolean.FALSE);
			break;
		case 43:
			getParagraphState().setValue2(1560,
					Boolean.TRUE);
			break;
		case 44:
			// In legacy documents \li and \ri write the same ids as \lin and \rin (1160 and 1150).
			// Otherwise they use 1620 and 1630.
			if (getDocument().isLegacy()) {
				setIndent(1160, token.parseNumber());
			} else {
				setIndent(1620, token.parseNumber());
			}
			break;
		case 45:
			if (getDocument().isLegacy()) {
				setIndent(1150, token.parseNumber());
			} else {
				setIndent(1630, token.parseNumber());
			}
			break;
		case 46:
			setIndent(1160, token.parseNumber());
			break;
		case 47:
			setIndent(1150, token.parseNumber());
			break;
		case 48:
			// The magnitude goes to the height and the sign picks the width mode: \sl-240 stores
			// 240 and 1, while \sl240 stores 240 and 0. \slmult then sets the mode to 2, so it
			// must follow \sl.
			int pictureHeight = token.parseNumber();
			getParagraphState().setPictureHeight(Math.abs(pictureHeight));
			getParagraphState().setPictureWidth(pictureHeight < 0 ? 1 : 0);
			break;
		case 49:
			if (token.startsWithNonZero()) {
				getParagraphState().setPictureWidth(2);
			}
			break;
		case 50:
			getParagraphState().setValue2(1280, token.parseNumber());
			break;
		case 51:
			getParagraphState().setValue2(1280, token.parseNumber());
			break;
		case 52:
			// \tqr, \tqc and \tqdec only set the pending stop's alignment; a later \tx stores it.
			tabList.setAlignment(2);
			return true;
		case 53:
			tabList.setAlignment(1);
			return true;
		case 54:
			tabList.setAlignment(3);
			return true;
		case 55:
			// \tb sets alignment 4 and stores the stop at once, using its own parameter as the
			// position.
			tabList.setAlignment(4);
			flushTabs(token);
			return true;
		case 56:
			// \jclisttab sets alignment 6 without storing; the next \tx or \tb stores it.
			tabList.setAlignment(6);
			break;
		case 57:
			flushTabs(token);
			return true;
		case 58:
			getParagraphState().setValue2(1310, token.parseNumber());
			break;
		case 59:
			getParagraphState().setValue2(1430,
					RtfControlWords.toLineSpacing(token.parseNumber()));
			break;
		case 60:
		case 61:
			// \posnegx and \posx share one id, as do \posnegy and \posy.
			getParagraphState().setValue2(1292, token.parseNumber());
			break;
		case 62:
		case 63:
			getParagraphState().setValue2(1302, token.parseNumber());
			break;
		case 64:
		case 65:
		case 66:
		case 67:
		case 68:
		case 69:
			getParagraphState().setValue2(1340,
					RtfControlWords.getTextboxWrap(token.getStringValue()));
			break;
		case 70:
			getParagraphState().setValue2(1520, token.startsWithNonZero());
			break;
		case 71:
			getParagraphState().setValue2(1500, token.parseNumber());
			break;
		case 72:
			getParagraphState().setValue2(1490, token.parseNumber());
			break;
		case 73:
			BorderControlHelper.applyShading(getListHandler(), token);
			return true;
		case 74:
			BorderControlHelper.applyBackgroundColor(getDocument(), getListHandler(), token);
			return true;
		case 75:
			BorderControlHelper.applyForegroundColor(getDocument(), getListHandler(), token);
			return true;
		case 76:
			// Unlike \pnrauth and \pnrdate, these set the document-wide revision author and date,
			// not paragraphProps.
			getDocument().setRevisionAuthor(
					getDocument().getRevisionAuthors().getAuthor(
							token.parseNumber()));
			return true;
		case 77:
			getDocument().setRevisionDate(RtfControlWords.unpackDate(token.parseNumber()));
			return true;
		case 78:
			getParagraphState().setValue2(1660,
					token.startsWithNonZero());
			break;
		case 79:
			getParagraphState().setValue2(1145,
					Boolean.TRUE);
			break;
		case 80:
			getParagraphState().setValue2(1585,
					token.parseNumber());
			break;
		case 81:
		case 82:
		case 83:
		case 84:
		case 85:
			// The five \txbxtw words are mapped through getWrapCode on the word itself.
			getParagraphState().setValue2(1590,
					RtfControlWords.getWrapCode(token.getStringValue()));
			break;
		case 86:
		case 87:
		case 88:
		case 89:
		case 90:
			// \spv, \fafixed, \tleq and the two dashed border words go to the document's own
			// handler.
			getDocument().handleControlWord(token.getStringValue());
			break;
		case 91:
			int level = token.parseNumber();
			// 10 maps to 5, 20 to 7 and any other value to 8. \qt writes 9 to the same id, and
			// matchesPrimary's list-level lookup also writes 1610, so the last word wins.
			if (level == 10) {
				getParagraphState().setValue2(1610, 5);
			} else if (level == 20) {
				getParagraphState().setValue2(1610, 7);
			} else {
				getParagraphState().setValue2(1610, 8);
			}
			return true;
		case 92:
			getParagraphState().setValue2(1610, 9);
			return true;
		default:
			return handleParagraphSprm(token);

		}
		return true;
	}

	final void reset() {
		// paragraphProps becomes null, so revision byte words after \pard need a new \pnrauth,
		// \pnrdate or \pnrnot. kind, the counters and borderData are kept.
		getParagraphState().clear();
		RtfControlWords.resetFlags(getParagraphState());
		tabList = new TabStop();
		getDocument().getSectionState().reset();
		paragraphProps = null;
	}

}
