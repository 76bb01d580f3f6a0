package app.core;

/**
 * A marker interface extending {@link KeyParameters}.
 */
public interface DsaKeyParams extends KeyParameters {
}
