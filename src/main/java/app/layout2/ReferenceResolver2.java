/*
 * Resolves a field's start node to a named source in the main document and, when the name is
 * valid, wraps it in a ReferenceEvaluator that ReferenceBuilder uses for run properties and the
 * update flag. The entry points return the source's options, a formatting range, or a list of text
 * runs; an unresolved reference gives null for the first two and an empty list for the third.
 */
package app.layout2;

import app.core.StringUtils3;
import java.util.ArrayList;

final class ReferenceResolver2 {
    /**
     * Tokens 90, 52, 53 and 54 take the separate paths in getSource and needsUpdate.
     */
    static boolean isSupportedOperation(int op) {
        switch (op) {
            case 90, 52, 53, 54 -> {
                return true;
            }
        }
        return false;
    }

    static ListNumberState resolveValue(FieldBase field) {
        ReferenceEvaluator evaluator = resolveReference(field.getStartNode(), field);
        if (evaluator == null)
            return null;
        return evaluator.getReference().getOptions();
    }

    static NodeRange resolveFormatting(FieldBase field) {
        ReferenceEvaluator evaluator = resolveReference(field.getStartNode(), field);
        if (evaluator == null)
            return null;
        return ReferenceBuilder.buildFormatting(evaluator.getReference().getName(), evaluator.getSheet(), evaluator, evaluator.needsUpdate());
    }

    static ArrayList<TextRun2> resolveList(FieldBase field) {
        return resolveReferences(field.getStartNode(), field);
    }

    /**
     * Falls back to '.' for null or empty input.
     */
    static char firstChar(String value) {
        return StringUtils3.isNotEmpty(value) ? value.charAt(0) : '.';
    }

    private static ReferenceEvaluator resolveReference(GroupNode2 targetNode, FieldBase context) {
        context.getStartToken();
        context.getStartNode();
        Document sheet = context.getStartNode().getMainDocument();
        targetNode.getMainDocument();
        // The lookup uses the main document of the field's start node, not of targetNode.
        NamedSource ref = sheet.getObjectData(targetNode);
        if (ref == null || !ref.isValidName())
            return null;
        return new ReferenceEvaluator(ref, targetNode, context, sheet);
    }

    public static ArrayList<TextRun2> resolveReferences(GroupNode2 targetNode, FieldBase context) {
        ReferenceEvaluator evaluator = resolveReference(targetNode, context);
        if (evaluator == null)
            return new ArrayList<>();
        return ReferenceBuilder.buildList(evaluator.getReference().getName(), evaluator.getSheet(), evaluator, evaluator.needsUpdate());
    }

    private static final class ReferenceEvaluator implements ResourceProvider {
        private NamedSource reference;
        private GroupNode2 owner;
        private FieldBase context;
        private Document sheet;

        ReferenceEvaluator(NamedSource reference, GroupNode2 owner, FieldBase context, Document sheet) {
            this.reference = reference;
            this.owner = owner;
            this.context = context;
            this.sheet = sheet;
        }

        /**
         * Supported tokens get fresh properties from createProperties; others reuse the start
         * node's run properties, which are also assigned to the owner unless the token is 13. The
         * source's style properties are then applied on top when present.
         */
        @Override
        public final RunSource getSource() {
            RunSource result;
            if (ReferenceResolver2.isSupportedOperation(this.context.getStartToken())) {
                result = MergeUtil.createProperties(this.owner, 1);
            } else {
                result = this.context.getStartNode().getRunProps();
                if (this.context.getStartToken() != 13)
                    this.owner.setRunProps(result);
            }
            if (this.reference.hasSource())
                this.reference.getSource().setStyleProperties(result);
            return result;
        }

        final Document getSheet() {
            return this.sheet;
        }

        final NamedSource getReference() {
            return this.reference;
        }

        /**
         * False whenever the table helper is disabled; tokens 0, 2 and 3 test flag 265 on the
         * owner, 13 gives false, supported tokens require a bidi parent paragraph, and any other
         * token throws.
         */
        final boolean needsUpdate() {
            if (!this.sheet.getTableHelper().isEnabled())
                return false;
            int op = this.context.getStartToken();
            switch (op) {
                case 0:
                case 2:
                case 3:
                    return MergeUtil.hasFlag(this.owner, 265);
                case 13:
                    return false;
            }
            if (ReferenceResolver2.isSupportedOperation(this.context.getStartToken()))
                return this.context.getStartNode().getParentParagraph() != null && this.context.getStartNode().getParentParagraph().getParagraphFormat().isBidi();
            throw new IllegalStateException("Invalid reference field type for the operation.");
        }
    }
}
