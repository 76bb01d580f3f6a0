/*
 * Keeps two colour tracks, each a Path2 added to slot one's geometry in the constructor, and runs
 * every recorded segment or entry through one frame step. At each step a track gets a copy of the
 * node at its end when its forwardSteps list holds the current frame number. It gets a reset copy
 * at its front when its reverseSteps list does instead. The frame counter then rises by one.
 */
package app.layout2;

import app.core.IntList;
import app.core.LineSegment;
import app.core.Lists;
import app.core.PackedColor;
import app.core.Path2;
import app.core.TreeNode6;

abstract class ColorFrameAnimator extends MultiSlotCache {
	private int frameCounter;
	protected Path2[] colorTracks;
	protected IntList[] forwardSteps;
	protected IntList[] reverseSteps;

	protected ColorFrameAnimator() {
		initTracks();
	}

	private void advanceFrame(TreeNode6 node) {
		for(int i = 0; i < 2; i++) {
			// forwardSteps entries are read without a null check, so they must be set before the
			// first frame. A frame listed in both lists only appends.
			if(forwardSteps[i].contains(frameCounter)) {
				Lists.addAndGetIndex(colorTracks[i].getNodes(), node.copy());
			}
			else if(reverseSteps[i] != null && reverseSteps[i].contains(frameCounter)) {
				TreeNode6 reversedClipboard = node.copy();
				reversedClipboard.reset();
				colorTracks[i].getNodes().add(0, reversedClipboard);
			}
		}
		++frameCounter;
	}

	private void initTracks() {
		colorTracks = new Path2[2];
		for(int i=0; i<colorTracks.length; i++) {
			colorTracks[i] = new Path2();
			Lists.addAndGetIndex(this.getSlot1().getGeometry().getPaths(), colorTracks[i]);
		}
		forwardSteps = new IntList[2];
		reverseSteps = new IntList[2];
	}

	@Override
	final void onRecord(int ordinal, LineSegment sheet) {
		advanceFrame(sheet);
	}

	@Override
	final void onEntry(int ordinal, PackedColor chunk, int height) {
		advanceFrame(chunk);
	}
}
