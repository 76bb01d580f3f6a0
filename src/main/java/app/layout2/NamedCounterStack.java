package app.layout2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The CSS counters in scope while the HTML element tree is walked: counter-reset (setValue),
 * counter-increment (addCount), counter() (getCount) and counters() (getValues). Each element
 * opens a scope (beginScope) and closes it when it ends (endScope); the counters reset inside an
 * element end with it.
 */
final class NamedCounterStack {
    /**
     * One map per open scope, outermost first; a counter is a one-element array so that an
     * increment changes it in the scope that holds it.
     */
    private final ArrayList<HashMap<String, int[]>> scopes = new ArrayList<HashMap<String, int[]>>();

    NamedCounterStack() {
        // The document scope, which endScope never closes.
        beginScope();
    }

    final void beginScope() {
        this.scopes.add(new HashMap<String, int[]>());
    }

    final void endScope() {
        if (this.scopes.size() > 1) {
            this.scopes.remove(this.scopes.size() - 1);
        }
    }

    /**
     * counter-reset: a new counter named name with the given value in the innermost scope.
     */
    final void setValue(String name, int value) {
        this.scopes.get(this.scopes.size() - 1).put(name, new int[] {value});
    }

    /**
     * counter-increment: adds by to the innermost counter named name; when none is in scope, one
     * starting at 0 is first made in the innermost scope.
     */
    final void addCount(String name, int by) {
        int[] counter = find(name);
        if (counter == null) {
            counter = new int[1];
            this.scopes.get(this.scopes.size() - 1).put(name, counter);
        }
        counter[0] += by;
    }

    /**
     * counter(): the value of the innermost counter named name; 0 when none is in scope.
     */
    final int getCount(String name) {
        int[] counter = find(name);
        return counter != null ? counter[0] : 0;
    }

    /**
     * counters(): the values of all counters named name in scope, outermost first; {0} when none
     * is in scope.
     */
    final int[] getValues(String name) {
        ArrayList<Integer> values = new ArrayList<Integer>();
        for (HashMap<String, int[]> scope : this.scopes) {
            int[] counter = scope.get(name);
            if (counter != null) {
                values.add(counter[0]);
            }
        }
        if (values.isEmpty()) {
            return new int[] {0};
        }
        int[] result = new int[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }

    private int[] find(String name) {
        for (int i = this.scopes.size() - 1; i >= 0; i--) {
            int[] counter = this.scopes.get(i).get(name);
            if (counter != null) {
                return counter;
            }
        }
        return null;
    }
}
