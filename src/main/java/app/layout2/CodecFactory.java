package app.layout2;

final class CodecFactory {
    /**
     * Maps a kind number to a new field instance. Kinds 0 and 2 both give FieldType0. Kind 1
     * throws UnsupportedOperationException. Any number without a case, such as 76, 82, 86, 96 or a
     * negative value, throws IllegalArgumentException. The order of the cases has no effect,
     * because each one returns or throws. Beyond 95, only 1980, 6301, 6302 and 100500 are
     * accepted, and 1980 is the only kind that yields a TextEscapeCodec rather than a FieldTypeN
     * class.
     */
    private static FieldBase createForType(final int n) {
        switch (n) {
            default: {
                throw new IllegalArgumentException();
            }
            case 1: {
                throw new UnsupportedOperationException("Should not reach this line.");
            }
            case 2:
            case 0: {
                return new FieldType0();
            }
            case 3: {
                return new FieldType3();
            }
            case 4: {
                return new FieldType4();
            }
            case 5: {
                return new FieldType5();
            }
            case 6: {
                return new FieldType6();
            }
            case 9: {
                return new FieldType9();
            }
            case 10: {
                return new FieldType10();
            }
            case 11: {
                return new FieldType11();
            }
            case 12: {
                return new FieldType12();
            }
            case 13: {
                return new FieldType13();
            }
            case 15: {
                return new FieldType15();
            }
            case 16: {
                return new FieldType16();
            }
            case 14: {
                return new FieldType14();
            }
            case 17: {
                return new FieldType17();
            }
            case 18: {
                return new FieldType18();
            }
            case 19: {
                return new FieldType19();
            }
            case 20: {
                return new FieldType20();
            }
            case 21: {
                return new FieldType21();
            }
            case 22: {
                return new FieldType22();
            }
            case 23: {
                return new FieldType23();
            }
            case 24: {
                return new FieldType24();
            }
            case 25: {
                return new FieldType25();
            }
            case 26: {
                return new FieldType26();
            }
            case 27: {
                return new FieldType27();
            }
            case 28: {
                return new FieldType28();
            }
            case 29: {
                return new FieldType29();
            }
            case 30: {
                return new FieldType30();
            }
            case 31: {
                return new FieldType31();
            }
            case 32: {
                return new FieldType32();
            }
            case 33: {
                return new FieldType33();
            }
            case 34: {
                return new FieldType34();
            }
            case 35: {
                return new FieldType35();
            }
            case 37: {
                return new FieldType37();
            }
            case 36: {
                return new FieldType36();
            }
            case 39: {
                return new FieldType39();
            }
            case 38: {
                return new FieldType38();
            }
            case 40: {
                return new FieldType40();
            }
            case 41: {
                return new FieldType41();
            }
            case 42: {
                return new FieldType42();
            }
            case 43: {
                return new FieldType43();
            }
            case 44: {
                return new FieldType44();
            }
            case 45: {
                return new FieldType45();
            }
            case 46: {
                return new FieldType46();
            }
            case 47: {
                return new FieldType47();
            }
            case 48: {
                return new FieldType48();
            }
            case 49: {
                return new FieldType49();
            }
            case 52: {
                return new FieldType52();
            }
            case 53: {
                return new FieldType53();
            }
            case 54: {
                return new FieldType54();
            }
            case 50: {
                return new FieldType50();
            }
            case 51: {
                return new FieldType51();
            }
            case 55: {
                return new FieldType55();
            }
            case 56: {
                return new FieldType56();
            }
            case 57: {
                return new FieldType57();
            }
            case 58: {
                return new FieldType58();
            }
            case 59: {
                return new FieldType59();
            }
            case 60: {
                return new FieldType60();
            }
            case 61: {
                return new FieldType61();
            }
            case 62: {
                return new FieldType62();
            }
            case 63: {
                return new FieldType63();
            }
            case 64: {
                return new FieldType64();
            }
            case 65: {
                return new FieldType65();
            }
            case 66: {
                return new FieldType66();
            }
            case 67: {
                return new FieldType67();
            }
            case 68: {
                return new FieldType68();
            }
            case 69: {
                return new FieldType69();
            }
            case 70: {
                return new FieldType70();
            }
            case 71: {
                return new FieldType71();
            }
            case 8: {
                return new FieldType8();
            }
            case 72: {
                return new FieldType72();
            }
            case 73: {
                return new FieldType73();
            }
            case 74: {
                return new FieldType74();
            }
            case 75: {
                return new FieldType75();
            }
            case 7: {
                return new FieldType7();
            }
            case 77: {
                return new FieldType77();
            }
            case 78: {
                return new FieldType78();
            }
            case 79: {
                return new FieldType79();
            }
            case 80: {
                return new FieldType80();
            }
            case 81: {
                return new FieldType81();
            }
            case 83: {
                return new FieldType83();
            }
            case 84: {
                return new FieldType84();
            }
            case 85: {
                return new FieldType85();
            }
            case 87: {
                return new FieldType87();
            }
            case 88: {
                return new FieldType88();
            }
            case 89: {
                return new FieldType89();
            }
            case 90: {
                return new FieldType90();
            }
            case 91: {
                return new FieldType91();
            }
            case 92: {
                return new FieldType92();
            }
            case 93: {
                return new FieldType93();
            }
            case 94: {
                return new FieldType94();
            }
            case 95: {
                return new FieldType95();
            }
            case 6301: {
                return new FieldType6301();
            }
            case 6302: {
                return new FieldType6302();
            }
            case 1980: {
                return new TextEscapeCodec();
            }
            case 100500: {
                return new FieldType100500();
            }
        }
    }
    
    /**
     * The range's start, middle and end elements become the node, element and shape, in that
     * order.
     */
    static FieldBase createFromParams(final ElementRange range) {
        return createWithContext(range.getStartElement(), range.getMiddleElement(), range.getEndElement());
    }
    
    /**
     * The kind of the group node alone picks the class. initState runs only after construction, so
     * no field is handed out uninitialised. An unsupported kind throws before initState is
     * reached.
     */
    static FieldBase createWithContext(final GroupNode2 node, final ElementNode2 element, final FlaggedShape shape) {
        final FieldBase field = createForType(node.getKind());
        field.initState(node, element, shape);
        return field;
    }
}
