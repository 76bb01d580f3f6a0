/*
 * A declaration made of a subclass-supplied name, a ValueList and an important flag; appendTo
 * writes the name, a colon, the value and, when flagged, " !important". Two declarations are equal
 * only when they have the same runtime class, the same flag and values that match through
 * ValueList.matchesOther.
 */
package app.layout2;

import app.core.NumberFormatter;
import app.core.ObjectUtils;
import app.core.StringBuilders;

abstract class Declaration {
    private ValueList value;
    private boolean important;

    protected Declaration(ValueList valueList, boolean important) {
        this.value = valueList;
        this.important = important;
    }

    final void appendTo(StringBuilder sb) {
        StringBuilders.appendIfNotNull(sb, getName());
        sb.append(':');
        this.value.writeTo(sb);
        if (this.important) {
            StringBuilders.appendIfNotNull(sb, " !important");
        }
    }

    final boolean hasValueType(int type) {
        // True only for a one-item list whose item has the given type; a two-item list fails even
        // when both items have that type.
        return this.value.getCount() == 1 && this.value.first().getType() == type;
    }

    protected final boolean matchesDeclaration(Declaration declaration) {
        if (declaration == null) {
            return false;
        }
        return this.important == declaration.important && this.value.matchesOther(declaration.value);
    }

    final boolean isImportant() {
        return this.important;
    }

    final ValueList getValue() {
        return this.value;
    }

    @Override
    public boolean equals(Object obj) {
        boolean isSameObject = ObjectUtils.isSameObject(null, obj);
        if (isSameObject) {
            return false;
        }
        boolean isSameObject2 = ObjectUtils.isSameObject(this, obj);
        if (!isSameObject2) {
            return obj.getClass() == getClass() && matchesDeclaration((Declaration) obj);
        }
        return true;
    }

    abstract String getName();

    @Override
    public int hashCode() {
        // Multiplication binds before XOR, so the flag's hash is multiplied by 397 and then XORed
        // with the value's hash.
        return NumberFormatter.hashCodeOf(this.important) * 397 ^ this.value.hashCode();
    }
}
