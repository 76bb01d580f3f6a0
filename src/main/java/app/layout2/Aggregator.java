/*
 * Reads latent style control words. \lsdstimax and the \lsd...def words write straight into the
 * document's LatentStyles. The per-exception words only set this reader's pending fields. When
 * destination 117 ends, its text is trimmed and parsed to a style id; unless that id is 4094, an
 * exception is added with the pending values, and the pending values are then reset from the
 * defaults. Other words and destinations go to the base builder.
 */
package app.layout2;

import app.core.StringIndexMap2;

/**
 * Reads the latent style control words (\lsd...) into the latent style defaults and their exceptions.
 */
final class Aggregator extends TextRunBuilder2 {
	/**
	 * Each word's position is its case number in onStart, so reordering these strings changes
	 * which setter runs.
	 */
	private static final StringIndexMap2 LSD_KEYS = new StringIndexMap2("\\lsdstimax",
			"\\lsdlockeddef", "\\lsdsemihiddendef", "\\lsdunhideuseddef", "\\lsdqformatdef", "\\lsdprioritydef",
			"\\lsdsemihidden", "\\lsdunhideused", "\\lsdqformat", "\\lsdpriority", "\\lsdlocked");
	private boolean locked, semiHidden, qFormat;
	private int priority;
	private boolean unhideUsed;

	Aggregator(DocumentModel document) {
		super(document);
	}

	private LatentStyles latentDefaults() {
		return getDocument().getStyleCollection().getLatentStyles();
	}

	/**
	 * Pending values start from the current defaults, so an exception that omits a word keeps the
	 * default.
	 */
	private void syncDefaults() {
		locked = latentDefaults().isLockedDefault();
		semiHidden = latentDefaults().isSemiHiddenDefault();
		qFormat = latentDefaults().isQFormatDefault();
		priority = latentDefaults().getPriorityDefault();
		unhideUsed = latentDefaults().isUnhideUsedDefault();
	}

	@Override
	final void onStart(CssTokenBuffer ca) {
		// Cases 0 to 5 change the defaults at once, while cases 6 to 10 only affect the next
		// exception.
		switch (LSD_KEYS.indexOf(ca.getStringValue())) {
		case 0:
			latentDefaults().setMaxCount(ca.parseNumber());
			return;
		case 1:
			latentDefaults().setLockedDefault(ca.startsWithNonZero());
			return;
		case 2:
			latentDefaults().setSemiHiddenDefault(ca.startsWithNonZero());
			return;
		case 3:
			latentDefaults().setUnhideUsedDefault(ca.startsWithNonZero());
			return;
		case 4:
			latentDefaults().setQFormatDefault(ca.startsWithNonZero());
			return;
		case 5:
			latentDefaults().setPriorityDefault(ca.parseNumber());
			return;
		case 6:
			semiHidden = ca.startsWithNonZero();
			return;
		case 7:
			unhideUsed = ca.startsWithNonZero();
			return;
		case 8:
			qFormat = ca.startsWithNonZero();
			return;
		case 9:
			priority = ca.parseNumber();
			return;
		case 10:
			locked = ca.startsWithNonZero();
			return;
		default:
			super.onStart(ca);
		}
	}

	@Override
	final void onEnd(CssTokenBuffer ca) {
		if (getDestination().getIndex() != 117) {
			super.onEnd(ca);
			return;
		}
		int code = HashUtil.parseStyleId(app.core.StringUtils2.trim(ca.getTextWithoutTerminator()));
		if (code != 4094) {
			latentDefaults().addException(new StyleDescriptor(code, locked, qFormat, semiHidden, priority, unhideUsed));
		}
		// Runs whether or not an exception was added, so values from this exception do not carry
		// into the next one.
		syncDefaults();
	}

	@Override
	final DestinationState selectChild(IndexedName2 fe) {
		if (fe.getIndex() != 117)return super.selectChild(fe);
		return this;
	}

	@Override
	final void onElement(CssTokenBuffer ca) {
		if (getDestination().getIndex() != 117) {
			super.onElement(ca);
			return;
		}
		syncDefaults();
	}
}
