package unnamed;

/**
 * What a tap on a page did: whether it changed the document (a field toggled or filled).
 */
public class PassClickResult {
    public final boolean changed;

    public PassClickResult(boolean changed) {
        this.changed = changed;
    }
}
