/*
 * Tracks which rule list new rules go into while nested blocks are open. A root list serves when
 * nothing is pushed. Each push adds an empty list paired with its owner on a second stack, and
 * each pop removes both, so the two stacks always have the same height.
 */
package app.layout2;

import app.core.ReverseStack;
import java.util.ArrayList;

final class NestedRuleStack
{
    private ArrayList<NumberedLevel> rules = new ArrayList<NumberedLevel>();
    private ReverseStack<ArrayList<NumberedLevel>> ruleStack;
    private ReverseStack<MediaQuery> ruleOwnerStack;
    
    final boolean isStackEmpty() {
        return this.ruleStack == null || this.ruleStack.size() == 0;
    }
    
    final void pushRuleList(final MediaQuery item) {
        if (this.ruleStack == null) {
            this.ruleStack = new ReverseStack<ArrayList<NumberedLevel>>();
        }
        if (this.ruleOwnerStack == null) {
            this.ruleOwnerStack = new ReverseStack<MediaQuery>();
        }
        final ArrayList<NumberedLevel> list = new ArrayList<NumberedLevel>();
        this.ruleStack.push(list);
        this.ruleOwnerStack.push(item);
    }
    
    final void popRuleList() {
        // Call only after a matching pushRuleList; both stacks are created by the first push.
        if (this.ruleStack.size() == 0 || this.ruleOwnerStack.size() == 0) {
            throw new IllegalStateException("The stack of nested rule lists is empty.");
        }
        this.ruleOwnerStack.pop();
        this.ruleStack.pop();
    }
    
    final MediaQuery peekOwner() {
        if (this.isStackEmpty()) {
            return null;
        }
        return this.ruleOwnerStack.peek();
    }
    
    final ArrayList<NumberedLevel> currentRules() {
        if (this.isStackEmpty()) {
            return this.rules;
        }
        return this.ruleStack.peek();
    }
}
