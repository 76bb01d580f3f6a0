package app.core;

public class WrappedWriter extends Position {

    /**
     * begin and end bracket the base output. end is skipped if super.write throws.
     */
    @Override
    public final void write(TreeVisitor visitor) {
        visitor.begin();

        super.write(visitor);
        visitor.end();
    }
}
