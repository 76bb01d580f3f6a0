package app.core;

/**
 * Recognizes windows-1250 (Central European: Polish, Czech, Slovak, Hungarian, Slovene, Croatian, Romanian).
 */
final class Cp1250Prober extends SingleByteProber {

    Cp1250Prober() {
        super("windows-1250", null,
                "ąćęłńśźżčďěňřšťůžőűĄĆĘŁŃŚŹŻČĎĚŇŘŠŤŮŽŐŰáéíóúýöüÁÉÍÓÚÝÖÜ");
    }
}
