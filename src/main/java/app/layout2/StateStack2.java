/*
 * A stack of integer states plus two flags that record whether a state of group A (6, 7, 10) or
 * group B (8, 9, 11) is open.
 */
package app.layout2;

import app.core.ReverseStack;

final class StateStack2
{
    private boolean typeAFlag;
    private boolean typeBFlag;
    private ReverseStack<Integer> stack;
    
    StateStack2() {
        this.stack = new ReverseStack<Integer>();
    }
    
    private void updateFlags(final int type, final boolean value) {
        // A flag changes only when the new value differs, and a type belongs to at most one group,
        // so at most one flag moves per call.
        if ((value ? (!this.typeAFlag) : this.typeAFlag) && isTypeA(type)) {
            this.typeAFlag = value;
        }
        else if ((value ? (!this.typeBFlag) : this.typeBFlag) && isTypeB(type)) {
            this.typeBFlag = value;
        }
    }
    
    private static boolean isTypeB(final int type) {
        return type == 8 || type == 11 || type == 9;
    }
    
    private static boolean isTypeA(final int type) {
        return type == 6 || type == 10 || type == 7;
    }
    
    final void push(final int state) {
        this.stack.push(state);
        this.updateFlags(state, true);
    }
    
    final boolean isBFlagged() {
        return this.typeBFlag;
    }
    
    final boolean isAFlagged() {
        return this.typeAFlag;
    }
    
    final boolean isAnyFlagged() {
        return this.typeAFlag || this.typeBFlag;
    }
    
    final int peek() {
        return this.stack.peek();
    }

    final int size() {
        return this.stack.size();
    }
    
    final void pop(final int expected) {
        this.peek();
        this.stack.pop();
        // The flag is cleared by the expected type, not by the value popped, and the flags are not
        // counts. After pushing 6 and 10, popping with 10 clears group A even though 6 is still on
        // the stack.
        this.updateFlags(expected, false);
    }
}
