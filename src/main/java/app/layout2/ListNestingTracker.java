/*
 * A state machine fed by enterNode and exitNode. It counts the kind-8 elements exited after a
 * kind-20 element, and keeps the largest count in currentLevel. Entering a kind-19 paragraph
 * resizes its columns to that level, and queued kind-20 elements are padded up to it. state goes
 * 0→1 on exiting kind 20, 1→2 on exiting kind 8, back to 1 once kind-8 entries balance those
 * exits, and 1→0 on entering kind 20.
 */
package app.layout2;

import app.core.IntDictionary;

final class ListNestingTracker
{
    /**
     * Kind-8 exits counted in state 1 since the last kind-20 exit.
     */
    private int startLevel;
    /**
     * Kind-8 exits minus kind-8 entries while in state 2; reaching zero returns to state 1.
     */
    private int nestCount;
    /**
     * Largest startLevel recorded so far; nothing here lowers it.
     */
    private int currentLevel;
    private int state;
    private DocumentNode2 owner;
    private boolean recording;
    private IntDictionary<MathElement> queue;

    ListNestingTracker(DocumentNode2 owner) {
        state = 0;
        this.owner = owner;
        recording = true;
        if (recording) {
            queue = new IntDictionary<>();
        }

    }

    /**
     * Pads every queued element with children of kind 8 up to the current level.
     */
    private void flushPending() {
        // Each entry's index is the level it was queued at. With currentLevel 3, an element queued
        // at 1 gets two new kind-8 children.
        IntDictionary<MathElement>.Enumerator entries = queue.enumerator();

        while (entries.moveNext()) {
            MathElement element = entries.current();
            int missing = currentLevel - entries.index();

            for (int i = 0; i < missing; ++i) {
                element.getMathProperties().getKind();
                element.appendChild(new MathElement(owner, new FixedKindNode(8)));
            }
        }

    }

    /**
     * Predicate helper that classifies particular list events.
     *
     * @param element candidate event
     * @return true if the event denotes a tracked element
     */
    static boolean isListMarker(MathElement element) {
        int kind = element.getMathProperties().getKind();
        return (kind == 20) || (kind == 8);
    }

    final int enterNode(MathElement element) {
        switch (state) {
        case 0:
            // Sizes the paragraph's columns to the deepest level seen.
            if (element.getMathProperties().getKind() == 19) {
                ParagraphProperties paragraph = (ParagraphProperties) element.getMathProperties();
                paragraph.getColumns().resize(currentLevel);
                if (recording) {
                    this.flushPending();
                }
            }
            break;

        case 1:
            // Trace: exit kind 20, exit kind 8, exit kind 8, then enter kind 8 twice leaves
            // startLevel 1 and state 1. Entering kind 20 then queues the element at level 1.
            if (element.getMathProperties().getKind() == 20) {
                state = 0;
                if (currentLevel < startLevel) {
                    currentLevel = startLevel;
                }

                if (recording) {
                    queue.addNew(element, startLevel);
                }
            }
            break;

        case 2:
            if ((element.getMathProperties().getKind() == 8) && (--nestCount == 0)) {
                state = 1;
            }
            break;

        default:
            throw new IllegalStateException("Please report exception");
        }

        return 0;
    }

    final int exitNode(MathElement element) {
        switch (state) {
        case 0:
            if (element.getMathProperties().getKind() == 20) {
                state = 1;
                startLevel = 0;
            }
            break;

        case 1:
            if (element.getMathProperties().getKind() == 8) {
                ++startLevel;
                state = 2;
                nestCount = 1;
            }
            break;

        case 2:
            if (element.getMathProperties().getKind() == 8) {
                ++nestCount;
            }
            break;

        default:
            throw new IllegalStateException("Please report exception");
        }

        return 0;
    }
}
