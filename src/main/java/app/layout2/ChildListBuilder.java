package app.layout2;

import java.util.ArrayList;
import app.core.Lists;

final class ChildListBuilder extends BaseFilter {
    public ChildListBuilder(TransitionNavigator navigator, boolean flag) {
        super(navigator, flag);
    }

    @Override
    public final ArrayList<StyleBox> collectChildren(StyleBox box) {
        ArrayList<StyleBox> level1 = collectLevel(2, box);
        ArrayList<StyleBox> result = new ArrayList<>();

        for (StyleBox child : level1) {
            Lists.addAndGetIndex(result, child);
            if (child.getMode() == 2) {
                Lists.addAllFrom(result, collectLevel(3, child));
            }
        }

        return result;
    }
}
