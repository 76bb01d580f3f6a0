/*
 * Wraps a ReverseStack of AbstractEncoding items. Pop on an empty stack returns the result of
 * FieldError.syntaxError instead of popping the underlying stack.
 */
package app.layout2;

import app.core.ReverseStack;

/// <summary>
    ///     A stack of <see cref="AbstractEncoding" /> items.
    /// </summary>
    final class ObjectStack2 {
        private ReverseStack<AbstractEncoding> items
        = new ReverseStack<AbstractEncoding>();
        final int size() {
            return items.size();
        }

        final AbstractEncoding pop() {
            if (items.size() == 0) {
                return FieldError.<AbstractEncoding>syntaxError();
            }
            return items.pop();
        }

        final void push(AbstractEncoding obj) {
            items.push(obj);
        }
    }
