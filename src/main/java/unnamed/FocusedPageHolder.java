package unnamed;

/**
 * Remembers the page whose form field has the focus, or null when none has. Moving to another page clears it.
 */
public class FocusedPageHolder {
    public static FocusedPageHolder focused;

    public final int pageNumber;

    public FocusedPageHolder(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public static FocusedPageHolder get() {
        return focused;
    }

    public static void set(FocusedPageHolder holder) {
        focused = holder;
    }
}
