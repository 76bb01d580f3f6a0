package app.layout2;

final class LayoutPassRunner {
    /**
     * The mark is always cleared. Detached or locked walkers get nothing else.
     */
    static void runPasses(NodeWalker walker, boolean again) {
        walker.setMarked(false);
        if (walker.isAttached() && !walker.isLocked()) {
            PartRule rule1 = new LeadingPartRule();
            PartRule rule2 = new MiddlePartRule();
            PartRule rule3 = new TrailingPartRule();
            // Non-short-circuit ORs: every rule runs each round until none changes anything.
            while (rule3.tryApply(walker, again) | false | rule2.tryApply(walker, again) |
                    rule1.tryApply(walker, again)) {
            }
        }
    }
}
