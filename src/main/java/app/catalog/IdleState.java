/*
 * A status with no data, kept as one shared INSTANCE so it can be compared by identity.
 */
package app.catalog;

public final class IdleState extends AppStatus {
    public static final IdleState INSTANCE = new IdleState();
}
