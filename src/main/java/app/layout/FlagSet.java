package app.layout;

class FlagSet {
int index;
String name;
boolean hidden;
 boolean locked;
int flags;
/** A 4-byte value the record carries beside its flags (an OLE DB connection's drill-through row count). */
int value;
 FlagSet() {
hidden = false;
locked = false;
// 60 sets bits 4, 8, 16 and 32. Since bit 2 is clear, isFlag2 starts true, while isFlag1 and
// isFlag64 start false.
flags = 60;
} // FlagSet()
void setFlag1(boolean flag1) {
// Each mask clears only its own bit.
if (flag1) flags |= 1; else flags &= 0xFFFFFFFE;
}
boolean isFlag1() {
return (flags & 1) != 0;
}
// bit 2 is stored inverted: a cleared bit means the flag is set
void setFlag2(boolean flag2) {
if (flag2) flags &= 0xFFFFFFFD; else flags |= 2;
}
boolean isFlag2() {
return (flags & 2) == 0;
}
void setFlag4(boolean flag4) {
if (flag4) flags |= 4; else flags &= 0xFFFFFFFB;
}
boolean isFlag4() {
return (flags & 4) != 0;
}
void setFlag8(boolean flag8) {
if (flag8) flags |= 8; else flags &= 0xFFFFFFF7;
}
boolean isFlag8() {
return (flags & 8) != 0;
}
void setFlag16(boolean flag16) {
if (flag16) flags |= 0x10; else flags &= 0xFFFFFFEF;
}
boolean isFlag16() {
return (flags & 0x10) != 0;
}
void setFlag32(boolean flag32) {
if (flag32) flags |= 0x20; else flags &= 0xFFFFFFDF;
}
boolean isFlag32() {
return (flags & 0x20) != 0;
}
void setFlag64(boolean flag64) {
if (flag64) flags |= 0x40; else flags &= 0xFFFFFFBF;
}
boolean isFlag64() {
return (flags & 0x40) != 0;
}
} // class FlagSet
