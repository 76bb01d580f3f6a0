package app.core;

/**
 * Holds the state used while splitting the path of a {@link PathElement} into segments drawn with a plain stroke.
 *
 */
final class Sequencer {

	/** Marker object stored as the payload. */
	private static Object lock = new Object();
	/**
	 * payload is null after analyze, lock after prepare or clearPayload, and the progress line
	 * after markReady.
	 */
	private PathElement scratch;
	private boolean ready;
	private boolean started;
	private boolean finished;
	private boolean analyzed;
	private boolean closed;
	private int index;
	private PathElement source;
	private int phase;
	private PackedColor[] segments;
	private PackedColor[] reversed;
	private Path2 input;
	private TreeNode6 output;
	private PointList endMarker;
	private PointList startMarker;
	private Point2f clock;
	private LineSegment pending;
	private Object payload;

	Sequencer(PathElement source, Point2f clock) {

		super();
		this.clock = clock;
		scratch = new PathElement();
		this.source = source;
		// The state is copied, so the changes below do not affect the source element.
		scratch.setState(source.getState().copy());
		// Dashes and dash style are cleared so segments draw with a plain stroke. For example, a
		// clock x of 0.95 gives width 1.0, while 1.2 is kept.
		scratch.getState().setDashes(PathRounder.EMPTY);
		scratch.getState().setActiveDashes(PathRounder.EMPTY);
		scratch.getState().setDashStyle(0);
		// Widths between 0.9 and 1 are snapped to exactly 1.
		scratch.getState().setWidth(clock.getXCoord() >= 0.9f && clock.getXCoord() <= 1.0f ? 1.0f : clock.getXCoord());
	}

	/**
	 * Links the curve {@code first} to the preceding node {@code order}.
	 *
	 * @param first the curve.
	 * @param order the preceding node.
	 * @param force {@code true} if the preceding node is a line.
	 * @param source the path.
	 * @param start the index at which a link line is inserted.
	 * @return {@code true} if a link line was inserted into {@code source}.
	 */
	private static boolean appendLink(TreeNode6 first, TreeNode6 order, boolean force,
			Path2 source, int start) {

		LineSegment tmp;

		// When force is false, order must be a PackedColor; points within 0.1 of each other count
		// as joined.
		if (force) {

			// Extends the preceding line to the start of the curve.
			appendPoint(order,
					((PackedColor) first).getFirstRaw());
		} else if (!FixedMath.isNear(
				((PackedColor) order).getFourthRaw(),
				((PackedColor) first).getFirstRaw(), 0.1f)) {

			// Adds an intermediary line to link the two curves.
			tmp = new LineSegment(new long[] {
					((PackedColor) order).getFourthRaw(),
					((PackedColor) first).getFirstRaw()}, false);
			(source).getNodes().add(start,
					tmp);

			// The link line goes in at start, the curve's own index, so the curve moves to start +
			// 1.
			return true;
		}

		return false;
	}

	/**
	 * Links the given node to the preceding one.
	 *
	 * @param first the node to be linked.
	 * @param order the preceding node.
	 * @param needed {@code true} if {@code first} is a line.
	 * @param force {@code true} if the preceding node is a line.
	 * @return {@code true} if a link line was inserted into {@code source}.
	 */
	private static boolean linkNodes(TreeNode6 first, TreeNode6 order, boolean needed,
			boolean force, Path2 source, int offset) {

		// Linking a line never inserts a node, so this path returns false.
		if (needed) {

			prependPoint(first, order, force);
		} else {

			return appendLink(first, order, force, source,
					offset);
		}

		return false;
	}

	/**
	 * Collects the end points of the given curve and links it to the preceding node, or to the last node of a closed
	 * path.
	 *
	 * @return {@code true} if a link line was inserted into {@code source}.
	 */
	private static boolean linkLast(PackedColor point, Path2 source, int offset, LongList data,
			TreeNode6 last, boolean force) {

		// Only the curve's end points are collected.
		data.add(point.getFirstRaw());
		data.add(((PackedColor) point).getFourthRaw());

		if (last != null) {

			return linkNodes(point, (TreeNode6) last, false, force,
					source, offset);
		}

		// A path with no preceding node links to its final node only when it is closed and has
		// more than one node, so a single node is never linked to itself.
		if (source.getNodes().size() != 1 && source.isClosed()) {

			return linkNodes(point,
					(TreeNode6) source.getNodes().get(source.getNodes().size() - 1),
					false,
					source.getNodes().get(source.getNodes().size() - 1)
							instanceof LineSegment,
					source, offset);
		}

		return false;
	}

	/**
	 * Links the nodes of the given path and collects their points.
	 *
	 * @return the collected points.
	 */
	private static LongList collectPoints(Path2 source) {

		final LongList path;
		boolean force;
		TreeNode6 last;
		TreeNode6 current;
		int i;

		path = new LongList();
		last = null;
		force = false;
		i = 0;
		// Nodes can be inserted during the loop, so the size is read again on every pass.
		while (i < source.getNodes().size()) {

			current = (TreeNode6) source.getNodes().get(i);

			// Nodes of other types are not linked, but they still become last, and force keeps its
			// value.
			if (current instanceof LineSegment) {

				collectLine(((LineSegment) current), source,
						i, path, last, force);
				force = true;
			} else if (current instanceof PackedColor) {

				// A link line inserted before the curve shifts it forward by one.
				if (linkLast(((PackedColor) current), source,
						i, path, last, force)) {

					++i;
				}

				force = false;
			}

			++i;
			last = current;
		}

		return path;
	}

	/**
	 * Collects the points of the given line and links it to the preceding node, or to the last node of a closed path.
	 */
	private static void collectLine(
			LineSegment item,
			Path2 path,
			int offset,
			LongList points,
			TreeNode6 last,
			boolean flag) {

		points.addAll(((LineSegment) item).getPoints());
		if (last != null) {

			linkNodes(item, last, true, flag,
					path, offset);
		} else if (path.getNodes().size() != 1 && path.isClosed()) {

			linkNodes(item, (TreeNode6) path.getNodes().get(path.getNodes().size() - 1),
					true,
					path.getNodes().get(path.getNodes().size() - 1) instanceof LineSegment, path,
					offset);
		}
	}

	/**
	 * Links the start of the given line to the preceding node.
	 *
	 * @param line   the line.
	 * @param bounds the preceding node.
	 * @param flag   {@code true} if the preceding node is a line.
	 */
	private static void prependPoint(
			TreeNode6 line,
			TreeNode6 bounds,
			boolean flag) {

		if (flag) {

			appendPoint(bounds,
					((LineSegment) line).getPoints().get(0));
		} else if (!FixedMath.isNear(
				((PackedColor) bounds).getFourthRaw(),
				((LineSegment) line).getPoints().get(0), 0.1f)) {

			((LineSegment) line).getPoints().insert(0,
					((PackedColor) bounds).getFourthRaw());
		}
	}

	/**
	 * Appends {@code point} to the given line unless its last point is already near it.
	 *
	 * @param node  the line.
	 * @param point the packed point.
	 */
	private static void appendPoint(TreeNode6 node, long point) {

		final LineSegment line = (LineSegment) node;

		// The line must have at least one point; a point within 0.1 of the last one is not added
		// again.
		if (!FixedMath.isNear(line.getPoints().get(line.getPoints().size() - 1), point, 0.1f)) {

			line.getPoints().add(point);
		}
	}

	final void clearPayload() {

		payload = lock;
	}

	final void setClosed(boolean closed) {

		this.closed = closed;
	}

	/**
	 * Fills the reversed segments from the given points, from the last segment backwards; segments past the available
	 * points repeat the last point.
	 */
	final void fillSegments(PointList state) {

		long last;

		last = 0;
		// Fills from the last slot backwards: with 3 slots and 1 point, slot 2 gets point 0 and
		// slots 1 and 0 repeat it. With no points, every slot is filled with 0.
		for (int i = 0; i < reversed.length; ++i) {

			if (state.size() > i) {

				reversed[reversed.length - 1 - i].setFromPoint(state, i);
				last = state.get(i);
			} else {

				reversed[reversed.length - 1 - i].setFromPacked(last, last, last);
			}
		}
	}

	final void markReady(LineSegment progress, LineSegment repeat) {

		output = repeat;
		payload = progress;
		finished = true;
		// output, payload and finished are updated on every call; started, pending and ready only
		// on the first call after analyze.
		if (started) {

			return;
		}

		started = true;
		pending = progress;
		ready = true;
	}

	/**
	 * Fills the segments from the given points; segments past the available points repeat the last point.
	 */
	final void applySegments(PointList state) {

		long last;

		last = 0;
		// Slot i takes point i. Slots past the end repeat the last point, or 0 when there are no
		// points.
		for (int i = 0; i < segments.length; ++i) {

			if (state.size() > i) {

				segments[i].setFromPoint(state, i);
				last = state.get(i);
			} else {

				segments[i].setFromPacked(last, last, last);
			}
		}

		// endMarker follows the points only in phase 2 while ready is false.
		if (phase == 2 && !ready) {

			endMarker = state;
		}
	}

	/**
	 * Resets the state for the given path and links its nodes.
	 *
	 * @param device the path.
	 */
	final void analyze(Path2 device) {

		input = new Path2();
		input.setClosed(device.isClosed());
		closed = device.isClosed();
		// input keeps the nodes device has before collectPoints changes it in place.
		input.getNodes().addAll(device.getNodes());
		output = null;
		payload = null;
		pending = null;
		started = false;
		phase = 0;
		// The count is taken before collectPoints inserts link lines, so it excludes them.
		index = device.getNodes().size();
		// collectPoints changes device in place, inserting link lines and points.
		// analyzed records the winding, which reverses the left/right tests of the rounder.
		analyzed = FixedMath.isClockwise(
				collectPoints(device).toArray());
	}

	final void setPhase(int phase) {

		this.phase = phase;
	}

	final void prepare(PointList current, PackedColor[] segments, PackedColor original) {

		payload = lock;
		startMarker = current;
		this.segments = segments;
		// Only the first call after analyze sets endMarker and reversed; reversed then refers to
		// the same array as segments, so fillSegments writes into it.
		if (!started) {

			started = true;
			ready = false;
			endMarker = current;
			reversed = segments;
		}

		output = original;
		finished = false;
	}
	
    final PathElement getSource() { return source; }
    
    final int getIndex() { return index; }
    
    final int getPhase() { return phase; }
    
    final boolean isAnalyzed() { return analyzed; }
    
    final boolean isClosed() { return closed; }
    
    final PointList getEndMarker() { return endMarker; }
    
    final PointList getStartMarker() { return startMarker; }
    
    final LineSegment getPending() { return pending; }
    
    final boolean isReady() { return ready; }
    
    final boolean isFinished() { return finished; }

    /** Marks the current piece as done. */
    final void markFinished() { finished = true; }

    /** Whether a first piece has been taken since the last reset. */
    final boolean isStarted() { return started; }
    
    final Object getPayload() { return payload; }
    
    final TreeNode6 getOutput() { return output; }
    
    final PathElement getScratch() { return scratch; }
    
    final Point2f getClock() { return clock; }
    
    final Path2 getInput() { return input; }
}
