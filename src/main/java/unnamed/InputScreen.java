package unnamed;

/**
 * Page that hosts a ChoiceField and re-registers its commands when the field opens or closes.
 */
public abstract class InputScreen extends ScrollView {
    public boolean commandsHidden;

    public InputScreen(BaseScreen screen) {
        super(screen, (byte) 0);
    }

    public final void refreshCommands() {
        reregisterCommands();
    }
}
