/*
 * Picks the text run a field's label applies to and wraps it in an AttributeApplier with a fixed
 * index set. findTarget returns the first node of type 21 in the field's range whose text is not
 * all spaces, accepting styled runs only when the field's start node is styled, and otherwise
 * falls back to the separator.
 */
package app.layout2;

import app.core.StringUtils3;

final class LabelSource2 implements ParserProvider {
    private static int[] fallbackIndexes = new int[]{265, 130};
    private static int[] primaryIndexes = new int[]{265};
    private FieldBase source;

    LabelSource2(FieldBase value) {
        this.source = value;
    }

    public final TextRunBase2 findTarget() {
        boolean startStyled = this.source.getStartNode().hasAnyStyle();
        for (Node2 node : this.source.getRangeFor(0)) {
            if(node.getNodeType() == 21) {
                TextRun2 run = (TextRun2)node;
                if(!run.hasAnyStyle() || startStyled) {
                    if(!StringUtils3.isAllSpaces(run.getText())) {
                        return run;
                    }
                }
            }
        }

        return this.source.getSeparator();
    }

    @Override
    public final NodeVisitor5 getParserSource() {
        TextRunBase2 target = this.findTarget();
        int[] indexes = this.source.getSettings().getSwitches().hasSwitch(53) ? LabelSource2.primaryIndexes : LabelSource2.fallbackIndexes;
        return new AttributeApplier(target, indexes);
    }
}
