/*
 * Holds a phase number, two colour values named time and baseTime, start and end specs, and
 * enabled, paused and finished flags behind plain accessors. scheduleDay picks a step from the day
 * modulo 19. updateState acts on the current phase, and canAdvance gates progress on the phase and
 * on time's alpha.
 */
package app.layout;

import app.core.Color2;


/**
 * While phase is 0, getTime and getBaseTime return Color2.TRANSPARENT whatever is stored.
 */
class ScheduleState implements ImageAccess {
	protected Color2 baseTime;
	protected Anchor anchor;
	protected Color2 time;
	protected int phase;
	protected ColorSpec startPoint;
	protected ColorSpec endPoint;
	/**
	 * Starts true and is cleared only by setEnabled, whatever value that is given.
	 */
	boolean fresh = true;
	protected boolean enabled = false;
	protected boolean paused = false;
	protected boolean finished = false;

	public void setBaseTime(Color2 value) {
		baseTime = value;
	}

	public void setEndPoint(ColorSpec value) {
		endPoint = value;
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * Phases 3, 4 and 5 never advance and phase 0 always does. Other phases advance while time's
	 * alpha (0–255) is at most 250, so 251 stops it.
	 */
	boolean canAdvance() {
		if (isPhaseSkipped())
			return false;
		if (phase == 0)
			return true;
		return (time.getAlpha() & 255) <= 250;
	}

	public Color2 getBaseTime() {
		if (phase == 0)
			return Color2.TRANSPARENT;
		return baseTime;
	}

	/**
	 * Phase 0 is left alone, phase 2 turns time to grayscale, and any other phase asks the
	 * scheduler to finish.
	 */
	void updateState() {
		if (getPhase() == 0)
			return;
		if (getPhase() == 2)
			setTime(LayoutUtils.toGrayscale(getTime()));
		else
			getScheduler().finish();
	}

	public void setPhase(int value) {
		phase = value;
	}

	void scheduleDay(int day) {
		// Remainders 2 to 18 pass shadow, highlight and a per-remainder number to curveTo.
		// Remainder 1 enters phase 2 with highlight as time, and 0 enters phase 2 with shadow. A
		// negative day such as -1 gives a negative remainder that matches no case, so only setTime
		// with shadow runs.
		int i = day % 19;
		Color2 c = Color2.shadow();
		Color2 hl = Color2.highlight();
		switch (i) {
		case 18:
			getScheduler().curveTo(c, hl, 6);
			return;
		case 17:
			getScheduler().curveTo(c, hl, 5);
			return;
		case 16:
			getScheduler().curveTo(c, hl, 48);
			return;
		case 15:
			getScheduler().curveTo(c, hl, 19);
			return;
		case 14:
			getScheduler().curveTo(c, hl, 18);
			return;
		case 13:
			getScheduler().curveTo(c, hl, 24);
			return;
		case 12:
			getScheduler().curveTo(c, hl, 25);
			return;
		case 11:
			getScheduler().curveTo(c, hl, 46);
			return;
		case 10:
			getScheduler().curveTo(c, hl, 49);
			return;
		case 9:
			getScheduler().curveTo(c, hl, 21);
			return;
		case 8:
			getScheduler().curveTo(c, hl, 20);
			return;
		case 7:
			getScheduler().curveTo(c, hl, 28);
			return;
		case 6:
			getScheduler().curveTo(c, hl, 29);
			return;
		case 5:
			getScheduler().curveTo(c, hl, 8);
			return;
		case 4:
			getScheduler().curveTo(c, hl, 9);
			return;
		case 3:
			getScheduler().curveTo(c, hl, 15);
			return;
		case 2:
			getScheduler().curveTo(c, hl, 12);
			return;
		case 1:
			setPhase(2);
			setTime(hl);
			return;
		case 0:
			setPhase(2);
			break;
		}
		setTime(c);
	}

	public Color2 getTime() {
		if (phase == 0)
			return Color2.TRANSPARENT;
		return time;
	}

	public void setStartPoint(ColorSpec startPoint) {
		this.startPoint = startPoint;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean value) {
		enabled = value;
		fresh = false;
	}

	public void setPaused(boolean value) {
		paused = value;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setTime(Color2 value) {
		time = value;
	}

	boolean isPhaseSkipped() {
		return phase == 3 || phase == 5 || phase == 4;
	}

	public PathSink getScheduler() {
		throw null;
	}

	public void setFinished(boolean value) {
		finished = value;
	}

	public int getPhase() {
		return phase;
	}

	public ColorSpec getEndPoint() {
		return endPoint;
	}
}
