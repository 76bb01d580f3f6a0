package app.layout2;

import app.core.Lists;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The references of a VBA project, in the order they are read and written.
 */
public final class VbaReferenceList implements Iterable<VbaReference> {
    private VbaProject project;
    private ArrayList<VbaReference> references;

    VbaReferenceList(VbaProject project) {
        this.project = project;
        this.references = new ArrayList<>();
    }

    final void add(VbaReference reference) {
        Lists.addAndGetIndex(this.references, reference);
    }

    /**
     * Each reference is duplicated; the copy still names the project of this list.
     */
    final VbaReferenceList copy() {
        VbaReferenceList copy = new VbaReferenceList(this.project);
        for (VbaReference reference : this.references) {
            copy.add(reference.duplicate());
        }
        return copy;
    }

    public final int getCount() {
        return this.references.size();
    }

    @Override
    public final Iterator<VbaReference> iterator() {
        return this.references.iterator();
    }
}
