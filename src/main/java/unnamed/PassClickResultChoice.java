package unnamed;

/**
 * A tap that focused a list or combo box, with its options and the ones selected.
 */
public class PassClickResultChoice extends PassClickResult {
    public final String[] options;
    public final String[] selected;

    public PassClickResultChoice(boolean changed, String[] options, String[] selected) {
        super(changed);
        this.options = options;
        this.selected = selected;
    }
}
