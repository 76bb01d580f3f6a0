/*
 * Holds six independent string slots with plain setters and getters and no checks. Any slot not
 * yet set reads as null, and setting one never touches the others.
 */
package app.layout2;

class TextSlots extends RuleEntry {
    private String slotOne;
    private String slotTwo;
    private String slotThree;
    private String slotFour;
    private String slotFive;
    private String slotSix;

    final void setSlotSix(String slotSix) {
    

        this.slotSix = slotSix;
    }

    final void setSlotFive(String slotFive) {
    

        this.slotFive = slotFive;
    }

    final void setSlotFour(String slotFour) {
    

        this.slotFour = slotFour;
    }

    final void setSlotThree(String slotThree) {
    

        this.slotThree = slotThree;
    }

    final void setSlotTwo(String slotTwo) {
    

        this.slotTwo = slotTwo;
    }

    final void setSlotOne(String slotOne) {
    

        this.slotOne = slotOne;
    }

    /**
     * Returns null until setSlotSix is called; the class gives no default.
     */
    final String getSlotSix() {
        return slotSix;
    }

    final String getSlotFive() {
        return slotFive;
    }

    final String getSlotFour() {
        return slotFour;
    }

    final String getSlotThree() {
        return slotThree;
    }

    final String getSlotTwo() {
        return slotTwo;
    }

    final String getSlotOne() {
        return slotOne;
    }

}
