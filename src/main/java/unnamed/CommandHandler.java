package unnamed;

/**
 * Receives the commands a CommandDispatcher was given for it.
 */
public interface CommandHandler {
    void onSelect(CommandDispatcher dispatcher, int commandId);
}
