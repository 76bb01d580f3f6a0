package app.layout;

/**
 * The out-parameter of a token match (CharTokenHandler.matchForward/matchBackward): the kind of
 * token the handler recognised (17, 19, 48 ... as the handlers assign them).
 */
class ScanState {

    int kind;
}
