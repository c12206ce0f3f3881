package unnamed;

/**
 * A tap that focused a text field, with the field's current text.
 */
public class PassClickResultText extends PassClickResult {
    public final String text;

    public PassClickResultText(boolean changed, String text) {
        super(changed);
        this.text = text;
    }
}
