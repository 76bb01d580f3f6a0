/*
 * Declares operations for reading and writing Operand values by column and index, moving between
 * positioned children, reporting count, size and depth, checking and setting ranges, and filtering
 * or resolving against an EvalContext into a Grid.
 */
package app.layout;

interface SchemaBuilder {

    Operand getValueAt(int i);

    void setValueAt(int col, int i, Operand result);

    SchemaBuilder select(Grid others);

    void finish();

    boolean isEmpty();

    boolean hasChild(int pos);

    public abstract SchemaBuilder child(int pos);

    Operand current();

    int count();

    boolean containsRange(int min, int max);

    void setRange(int spansTo, int pop);

    int size();

    int depth();

    SchemaBuilder step(int pos);

    void clear();

    Operand valueAt(int col, int i);

    void push(Operand result);

    void pop(int col);

    void insert(int col, Operand result);

    void filter(EvalContext layoutEnv);

    Grid resolve(EvalContext env, int reference);
}
