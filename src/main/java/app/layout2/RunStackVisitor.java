/*
 * Rebuilds a document's content as a tree of Options groups whose paths become stroked runs. A
 * stack tracks the group being filled: beginOptions pushes an emptied copy of each group into the
 * current one, endOptions pops it, and each visited path or stream object is copied into a run
 * inserted at the front of the current group. visitAndGet returns the top of the stack afterwards,
 * which is the root when begin and end calls pair up.
 */
package app.layout2;

import app.core.Color2;
import app.core.ColorOperator;
import app.core.ContentVisitor;
import app.core.Document;
import app.core.Options;
import app.core.PathElement;
import app.core.PdfStreamObject;
import app.core.ReverseStack;
import app.core.StrokeStyle;

final class RunStackVisitor extends ContentVisitor {
	/**
	 * The root pushed in the constructor stays at the bottom, so peekNode has a target as long as
	 * each endOptions follows a matching beginOptions.
	 */
	private ReverseStack<Options> nodeStack;
	private float width;
	private boolean flagged;

	private RunStackVisitor(float width, boolean flagged) {
		nodeStack = new ReverseStack<>();
		nodeStack.push(new Options());
		this.width = width;
		this.flagged = false;
	}

	public static Options visitAndGet(Document v, float width) {
		RunStackVisitor visitor = new RunStackVisitor(width, false);
		v.accept(visitor);
		return visitor.peekNode();
	}

	/**
	 * Each run gets a new StrokeStyle of the visitor's width with composite mode 2, replacing the
	 * copied state; when needsClip is set, the clip becomes a default-colour ColorOperator.
	 */
	private void emitRun(PathElement run, boolean needsClip, int index) {
		if (needsClip) {
			run.setClip(new ColorOperator(Color2.DEFAULT_COLOR));
		}

		Color2 color = flagged ? new Color2(30, Color2.DEFAULT_COLOR) : Color2.RED;
		run.setState(new StrokeStyle(color, width));
		run.getState().setCompositeMode(2);
		// New content goes in at index 0, so later items come first: paths A then B end up in the
		// group as [B, A].
		peekNode().insert(index, run);
	}

	private void popNode() {
		Options node = nodeStack.pop();
		// The finished group's index drives both branches: an empty group is removed so no empty
		// groups remain, and a group with a clip path gets a run of that path inserted at its
		// index, just before the group.
		int nodeIndex = peekNode().indexOf(node);
		if (node.size() == 0) {
			peekNode().removeAt(nodeIndex);
		} else if (node.getPublicKey() != null) {
			// getPublicKey is the group's clip path (setClipPath).
			PathElement run = new PathElement(node.getPublicKey());
			emitRun(run, false, nodeIndex);
		}
	}

	private void pushNode(Options node) {
		peekNode().insert(0, node);
		nodeStack.push(node);
	}

	private Options peekNode() {
		return nodeStack.peek();
	}

	@Override
	public final void beginOptions(Options group) {
		// The copy keeps the group's own state but clear empties it, so only content visited
		// inside this group refills it.
		Options node = (Options) group.copyState();
		node.clear();
		pushNode(node);
	}

	@Override
	public final void endOptions(Options group) {
		popNode();
	}

	@Override
	public final void visitPathElement(PathElement text) {
		PathElement run = (PathElement) text.copyState();
		boolean hasClip = run.getClip() != null;
		emitRun(run, hasClip, 0);
	}

	@Override
	public final void visitStreamObject(PdfStreamObject field) {
		PathElement run = PathElement.create(field.getReference());
		emitRun(run, true, 0);
	}
}
