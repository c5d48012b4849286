/*
 * Stacks the name field, the password field, the stay-signed-in label and choice, and the Sign in
 * button in a non-wrapping carousel, with spacer pages between them. The carousel gets the keys
 * and adds its own commands after the page's back command. The name field is pre-filled from the
 * stored login name. Pressing the button compares the typed name with that stored name to pick
 * between the two Notifiable calls.
 */
package unnamed;

import javax.microedition.lcdui.TextField;

/**
 * Sign-in page: user name, masked password, the stay-signed-in choice and the Sign in button.
 * A new user name, or terms not yet accepted, asks for the terms page first; an empty password
 * with the saved session of the same user signs in with that session.
 */
final class SignInScreen extends InputScreen implements IntListener {
    private final Notifiable listener;
    private final BackHandler back;
    private Carousel list;
    private TextInputField name;
    private TextInputField password;
    private TextItem stayLabel;
    private ButtonWidget signIn;

    SignInScreen(Notifiable listener, BackHandler back, BaseScreen screen) {
        super(screen);
        this.listener = listener;
        this.back = back;
    }

    protected final void buildLayout() {
        StretchBitmapSprite background = new StretchBitmapSprite(owner, ResourceRegistry.getResource("BlueBackground"));
        background.setSize(owner.width, owner.height);
        addChild(background);
        BitmapSprite logo = new BitmapSprite(owner, UrlResource.loadImage("/logo_bubble.png"));
        logo.setFlags(20);
        // Shift binds looser than subtraction, so this is (owner.top - 3) << 8: three pixels above
        // the screen's top, in 1/256-pixel units.
        logo.setPosition(-21760, owner.top - 3 << 8);
        addChild(logo);
        list = new Carousel(owner, getAffectors());
        list.wrapAround = false;
        list.rootGroup.setPosition(0, -80 << 8);
        addChild(list.rootGroup);
        name = new TextInputField(owner, 200, Localization.getString(12), 64, TextStyles.plainSmallFont, (byte) 0);
        String stored = SettingsStore.openStore().getLoginName();
        // An empty stored name leaves the field with its default text.
        if (stored.length() > 0) {
            name.setInputText(stored);
        }
        name.onSelect();
        list.addItem(name);
        list.addItem(new EmptyPage(owner, 20));
        password = new TextInputField(owner, 200, Localization.getString(13), 64, TextStyles.plainSmallFont, (byte) 0);
        password.setInputMode(TextField.PASSWORD);
        password.onSelect();
        list.addItem(password);
        list.addItem(new EmptyPage(owner, 20));
        stayLabel = new TextItem(owner, Localization.getString(32), TextStyles.plainSmallFont, TextStyles.plainSmallFont, 20, 200);
        stayLabel.setTextColor(0xFFFFFF);
        list.addItem(stayLabel);
        int stay = SettingsStore.openStore().getStaySignedIn() == 1 ? 34 : 35;
        DialogItem choice = new DialogItem(owner, new ChoiceField(this, owner, Localization.getString(stay), TextStyles.plainSmallFont, TextStyles.plainSmallFont, 200), 200);
        choice.addItem(option(34, 1));
        choice.addItem(option(35, 2));
        choice.content.carousel.selectIndex(stay == 34 ? 0 : 1, true);
        list.addItem(choice);
        list.addItem(new EmptyPage(owner, 20));
        signIn = new ButtonWidget(owner, Localization.getString(11), 200, 200, this);
        list.addItem(signIn);
        onLayoutComplete();
        list.reselectCurrent();
    }

    private TextItem option(int text, int value) {
        TextItem item = new TextItem(owner, Localization.getString(text), TextStyles.plainSmallFont, TextStyles.plainSmallFont, 25, 150);
        item.hasContent = true;
        // position holds the option's value: 1 for string 34 and 2 for string 35.
        item.position = value;
        return item;
    }

    /** Re-reads the labels after a change of language. */
    protected final void onLayoutComplete() {
        name.setTitle(Localization.getString(12));
        password.setTitle(Localization.getString(13));
        stayLabel.setLabel(Localization.getString(32));
        signIn.setLabel(Localization.getString(11));
    }

    public final void handleKey(KeyStateTracker keys) {
        list.handleInput(keys);
    }

    protected final void visit(CommandDispatcher dispatcher) {
        // While the open ChoiceField hides the page's commands, the back command is left out.
        if (!commandsHidden) {
            dispatcher.addCommand(0, Localization.getString(69), 2, 0, this);
        }
        // visit can run before buildLayout, while list is still null.
        if (list != null) {
            list.fireSelect();
        }
    }

    protected final void accept(CommandDispatcher dispatcher) {
        // Mirrors visit: the carousel gets the same chance when commands are accepted.
        super.accept(dispatcher);
        if (list != null) {
            list.fireCancel();
        }
    }

    public final void onSelect(CommandDispatcher dispatcher, int commandId) {
        if (commandId == 0) {
            back.goBack();
        }
    }

    public final void onItemSelected(ListEntry item) {
        if (item != signIn) {
            return;
        }
        String user = name.getText();
        String pass = password.getText();
        boolean sameUser = user.equals(SettingsStore.openStore().getLoginName());
        // Example: the stored name is "ann", the user types "ann" with an empty password, and the
        // session handler is configured, so the saved session is used. The same "ann" with any
        // password takes the full path.
        if (pass.length() == 0 && sameUser && SessionHandler.getInstance().isConfigured()) {
            listener.onSessionSignIn();
        } else {
            // direct is always false from this page. A name different from the stored one always
            // sets termsNeeded; for the same name it is whatever stored boolean 7 holds.
            listener.onSignIn(user, pass, false, !sameUser || SettingsStore.openStore().getBoolean(7));
        }
    }
}
