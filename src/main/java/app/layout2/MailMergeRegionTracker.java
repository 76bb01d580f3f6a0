/*
 * Pairs the start and end markers of mail merge regions as nodes are passed in document order to
 * processNode, keeping a stack of open region names so regions can nest. Only outermost regions
 * are recorded, each with its start node, end node and table-cell flag. finish must be called
 * after the last node: it first rejects a region left open, then rejects any two recorded regions
 * that isMergeCompatible reports for a pair.
 */
package app.layout2;

import app.core.ReverseStack;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class MailMergeRegionTracker {

	private ReverseStack<String> openRegionNames = new ReverseStack<String>();
	/**
	 * Start node of the outermost open region; it is set only when nothing is open, so inner
	 * starts leave it unchanged.
	 */
	private FieldBase regionStartNode;
	private NodeList regions = new NodeList();

	/**
	 * Checks each pair once (j > i), so n regions need n(n-1)/2 checks; for example, 4 regions
	 * need 6.
	 */
	private void validateNoOverlap() {
		for (int i = 0; i < regions.getCount(); i++) {
			MailMergeRegion region1 = regions.get(i);
			for (int j = i + 1; j < regions.getCount(); j++) {
				MailMergeRegion region2 = regions.get(j);
				if (MailMergeRegion.isMergeCompatible(region1, region2)) {
					throw new IllegalStateException(
							StringUtils2.format(
									"Mail merge regions '{0}' and '{1}' overlap. Two regions cannot start/end in the same paragraph or occupy the same table row.",
									region1.getRegionName(), region2.getRegionName()));
				}
			}
		}
	}

	private void checkNoUnclosedRegion() {
		if (hasOpenRegion()) {
			// Only the innermost open name is reported, even when several regions remain open.
			String regionName = openRegionNames.pop();
			throw new IllegalStateException(
					StringUtils2.format("Found start of mail merge region '{0}' without matching end.", regionName));
		}
	}

	private void openRegion(String regionName, FieldBase node) {
		if (!hasOpenRegion()) {
			regionStartNode = node;
		}
		openRegionNames.push(regionName);
	}

	/**
	 * Fails when nothing is open or when the name differs from the innermost open one. For
	 * example, starts A then B followed by an end A fails, because B is innermost. Starts A, B,
	 * ends B, A record only A, from A's start node to A's end node.
	 */
	private void closeRegion(String regionName, FieldBase node, boolean isTableCell) {
		if (!hasOpenRegion()) {
			throw new IllegalStateException(
					StringUtils2.format("Found end of mail merge region '{0}' without matching start.", regionName));
		}
		String openRegionName = openRegionNames.pop();
		// The names are compared for equality, ignoring case.
		if (!StringUtils3.equalsIgnoreCase(regionName, openRegionName)) {
			throw new IllegalStateException(StringUtils2.format(
					"Found end of mail merge region '{0}' that does not match start of mail merge region '{1}'.",
					regionName, openRegionName));
		}
		// Only top-level regions are recorded
		if (!hasOpenRegion()) {
			MailMergeRegion region = new MailMergeRegion(regionName, regionStartNode,
					node/* regionEndNode */, isTableCell);
			regions.add(region);
		}
	}

	final boolean processNode(FieldBase node, boolean isTableCell) {
		// Class 0 is not a region marker and returns false; class 1 opens and class 2 closes a
		// region named by the node's alt text, both returning true; any other class throws.
		switch (OpcodeClassifier.classify(node)) {
		case 0:
			return false;
		case 1:
			openRegion(((ImageAnnotation) node).getAltText(), node);
			return true;
		case 2:
			closeRegion(((ImageAnnotation) node).getAltText(), node, isTableCell);
			return true;
		default:
			throw new IllegalStateException();
		}
	}

	final NodeList getRegions() {
		return regions;
	}

	final boolean hasOpenRegion() {
		return openRegionNames.size() > 0;
	}

	final void finish() {
		checkNoUnclosedRegion();
		validateNoOverlap();
	}

}
