/*
 * Holds a project's VBA modules in insertion order, with a name-keyed map beside the list for the
 * duplicate check. insertModule validates a module, attaches it to the owning project and updates
 * both structures. The public addModule also resets the project afterwards, while copyFor
 * deep-clones every module into a new collection for another project without that reset.
 */
package app.layout2;

import app.core.Lists;
import app.core.StringKeyedMap;
import app.core.StringUtils3;
import java.util.ArrayList;
import java.util.Iterator;

public final class VbaModuleCollection implements Iterable<VbaModule> {
    private VbaProject project;
    private ArrayList<VbaModule> modules;
    private StringKeyedMap<VbaModule> moduleIndex;

    VbaModuleCollection(VbaProject project) {
        this.modules = new ArrayList<>();
        this.moduleIndex = new StringKeyedMap<>();
        this.project = project;
    }

    public final void addModule(VbaModule module) {
        this.insertModule(module);
        this.project.reset();
    }

    final VbaModuleCollection copyFor(VbaProject project) {
        VbaModuleCollection copy = new VbaModuleCollection(project);
        for (VbaModule module : this.modules) {
            copy.insertModule(module.deepClone());
        }
        return copy;
    }

    /**
     * Both checks run before setProject, so a rejected module is not attached to this project.
     */
    final void insertModule(VbaModule module) {
        if (!StringUtils3.isNotEmpty(module.getName())) {
            throw new IllegalArgumentException("A module name must be specified before adding to the VBA Project.");
        }
        if (this.moduleIndex.containsKey(module.getName())) {
            throw new IllegalArgumentException("Cannot add a VbaModule because a module with the same name already exists.");
        }
        module.setProject(this.project);
        Lists.addAndGetIndex(this.modules, module);
        this.moduleIndex.add3(module.getName(), module);
    }

    public final int getCount() {
        return this.modules.size();
    }

    @Override
    @Deprecated
    public final Iterator<VbaModule> iterator() {
        return this.modules.iterator();
    }
}
