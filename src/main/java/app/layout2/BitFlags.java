/*
 * Keeps one int of on/off flags. Each setter changes a single mask through FlagMerger.setBit, and
 * each getter tests a single mask through FlagMerger.hasFlag. getBits and setBits read or replace
 * the whole word at once.
 */
package app.layout2;

import app.core.FlagMerger;

final class BitFlags {

    /**
     * 0x5024 sets masks 0x4000, 0x1000, 0x20 and 0x4, so hasBit14, hasBit12, hasBit5 and hasBit4
     * start out true.
     */
    BitFlags() {
        bits = 0x5024;
    }

    BitFlags(int i) {
        bits = i;
    }

    /**
     * Every setBitN call goes through here, so the other bits are left as they were.
     */
    private void setBitValue(int mask, boolean on) {
        bits = FlagMerger.setBit(bits, mask, on);
    }

    /**
     * The four low getters are named by mask value, not by position. hasBit8 tests 0x8, the mask
     * that setBit3 sets.
     */
    final boolean hasBit8() {

        return FlagMerger.hasFlag(bits, 0x8);
    }

    /**
     * Tests 0x4, the mask that setBit2 sets.
     */
    final boolean hasBit4() {

        return FlagMerger.hasFlag(bits, 0x4);
    }

    final boolean hasBit2() {

        return FlagMerger.hasFlag(bits, 0x2);
    }

    final boolean hasBit1() {

        return FlagMerger.hasFlag(bits, 0x1);
    }

    final int getBits() {

        return bits;
    }

    final void setBits(int i) {
        bits = i;
    }

    /**
     * From here on, setBitN sets mask 1 << N, for example setBit15 sets 0x8000 and setBit0 sets
     * 0x1.
     */
    final void setBit15(boolean on) {
        setBitValue(0x8000, on);
    }

    final void setBit14(boolean on) {
        setBitValue(0x4000, on);
    }

    final void setBit13(boolean on) {
        setBitValue(0x2000, on);
    }

    final void setBit12(boolean on) {
        setBitValue(0x1000, on);
    }

    final void setBit11(boolean on) {
        setBitValue(0x800, on);
    }

    final void setBit10(boolean on) {
        setBitValue(0x400, on);
    }

    final void setBit9(boolean on) {
        setBitValue(0x200, on);
    }

    final void setBit8(boolean on) {
        setBitValue(0x100, on);
    }

    final void setBit7(boolean on) {
        setBitValue(0x80, on);
    }

    final void setBit6(boolean on) {
        setBitValue(0x40, on);
    }

    final void setBit5(boolean on) {
        setBitValue(0x20, on);
    }

    final void setBit3(boolean on) {
        setBitValue(0x8, on);
    }

    final void setBit2(boolean on) {
        setBitValue(0x4, on);
    }

    final void setBit1(boolean on) {
        setBitValue(0x2, on);
    }

    final void setBit0(boolean on) {
        setBitValue(0x1, on);
    }

    /**
     * hasBitN from here on tests mask 1 << N, pairing with setBitN.
     */
    final boolean hasBit15() {

        return FlagMerger.hasFlag(bits, 0x8000);
    }

    final boolean hasBit14() {

        return FlagMerger.hasFlag(bits, 0x4000);
    }

    final boolean hasBit13() {

        return FlagMerger.hasFlag(bits, 0x2000);
    }

    final boolean hasBit12() {

        return FlagMerger.hasFlag(bits, 0x1000);
    }

    final boolean hasBit11() {

        return FlagMerger.hasFlag(bits, 0x800);
    }

    final boolean hasBit10() {

        return FlagMerger.hasFlag(bits, 0x400);
    }

    final boolean hasBit9() {

        return FlagMerger.hasFlag(bits, 0x200);
    }

    /**
     * Tests 0x100, the mask that setBit8 sets; hasBit8 instead tests 0x8.
     */
    final boolean hasBit8Set() {

        return FlagMerger.hasFlag(bits, 0x100);
    }

    final boolean hasBit7() {

        return FlagMerger.hasFlag(bits, 0x80);
    }

    final boolean hasBit6() {

        return FlagMerger.hasFlag(bits, 0x40);
    }

    final boolean hasBit5() {

        return FlagMerger.hasFlag(bits, 0x20);
    }

    private int bits;
}
