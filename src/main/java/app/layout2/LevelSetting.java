/*
 * Reads and writes property 15010 as an integer level, matching only node type 35 whose math
 * properties report kind 0.
 */
package app.layout2;

class LevelSetting extends PropertyDefaults {
	@Override
	final int getKind() {
		return 1;
	}

	@Override
	final boolean matchesKind(Node2 n) {
		MathElement m;
		return n.getNodeType() == 35 && (m = (MathElement)n).getMathProperties().getKind() == 0;
	}

	final int getLevel() {
		return (Integer)getOrDefault(15010);
	}

	final void setLevel(int level) {
		setOrRemove(15010, level, level != 1);
	}
}
