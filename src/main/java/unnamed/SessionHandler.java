/*
 * Singleton that holds a signed-in session. It passes a ContactEntry signer carrying the token and
 * secret to each API request, queues the requests on a TaskQueue, and advances a numbered state
 * machine as replies arrive in onRequestComplete. A sign-in runs the login, user profile,
 * indicators and user status requests in turn, and the first status reply moves the state to
 * CONNECTED. A feed refresh runs a friends-activity request and then a comments fetch, whose
 * success sorts and trims the collected items and notifies tick listeners. Credentials persist
 * through ProfileData, tagged with the subscriber number so that a stored session is kept only for
 * the same subscriber. Separate locks guard the state, each listener list and the store.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class SessionHandler implements CallbackHandler {
	public static final int MS_SESSION_NOT_CONNECTED = 0;
    public static final int MS_SESSION_AUTHENTICATING = 1;
    public static final int MS_SESSION_AUTHENTICATED = 3;
    public static final int MS_SESSION_CONNECTED = 4;
    public static final int MS_SESSION_DISCONNECTING = 5;
    public static final int MS_SESSION_ERROR_NOT_CONNECTED = 7;
    public static final int MS_SESSION_SUCCEDED = 8;
    private int resultCode = 0;
    private int curState = MS_SESSION_NOT_CONNECTED;
    private int tokenExpiry = 0;
    private ContactEntry signer = null;
    private String username = "";
    private String password = "";
    private String sessionToken = "";
    private String sessionKey = "";
    private String userId = "";
    private Vector stateListeners = new Vector();
    private Vector accountListeners = new Vector();
    private Vector tickListeners = new Vector();
    /**
     * Profile built by createLocalAccount or replaced by each profile reply; it is null until one
     * of those happens.
     */
    private UserProfile account;
    /**
     * Feed items appended by onFeedItem and ordered by onRequestComplete.
     */
    private Vector items;
    /**
     * Set by the first status reply of a sign-in and cleared by reset; it guards the single entry
     * into CONNECTED.
     */
    private boolean accLoaded = false;
    private Object stateLock = new Object();
    private Object listenerLock = new Object();
    private Object accountLock = new Object();
    private Object tickLock = new Object();
    private Object storeLock = new Object();
    private TaskQueue requestQueue = null;
    private ProfileData store = null;
    /**
     * Set once by createInstance; volatile so that other threads see the assignment.
     */
    private static volatile SessionHandler ourInstance = null;

    public static SessionHandler getInstance() {
        if (ourInstance == null) {
            throw new RuntimeException("Session Handler not created!");
        }

        return ourInstance;
    }

    /**
     * Only the first call creates the handler; later calls are ignored along with their arguments.
     */
    public static void createInstance(CacheHost co, OAuthSigner config, ProfileData profileData) {
        if (ourInstance == null)
            ourInstance = new SessionHandler(co, config, profileData);
    }

    /**
     * Restores userId, token, key and token expiry from the saved session. The store and its
     * getSubscriberNumber() must not be null, or this constructor throws.
     */
    private SessionHandler(CacheHost c, OAuthSigner config, ProfileData dat) {
        requestQueue = null;
        store = null;
        requestQueue = new TaskQueue(c);
        store = dat;
        items = new Vector();
        ContactRecord rec = new ContactRecord("HMAC-SHA1", "YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
        signer = new ContactEntry(rec);
        synchronized(stateLock) {
            userId = "";
            sessionToken = "";
            sessionKey = "";
            tokenExpiry = 0;
        }

        String subscriberNumber;
        synchronized(storeLock) {
            userId = store.getUserId();
            sessionToken = store.getSessionToken();
            sessionKey = store.getTokenSecret();
            tokenExpiry = store.getTokenExpiry();
            subscriberNumber = store.getSubscriberNumber();
            // The signer gets the restored token and secret, so requests can be signed before any
            // new login.
            signer.token = sessionToken;
            signer.tokenSecret = sessionKey;
        }

        // saveSession writes subscriberNumber into its slot only when a token exists. A
        // stored session therefore survives only if it was saved with a token under the same
        // subscriber number; otherwise it is wiped and the empty values are persisted.
        if (!subscriberNumber.equals(LocaleInfo.subscriberNumber)) {
            clearSession();
        }

    }

    /**
     * Each request built in this class is given this handler, so its reply comes back to
     * onRequestComplete.
     */
    private void sendRequest(ApiRequest request) {
        requestQueue.enqueue(request);
    }

    public final void cancelRequests() {
        requestQueue.cancelAll();
    }

    public final void addMessageListener(MessageListener listener) {
        // Listeners go on the queue's own list, at most once, without taking any of this class's
        // locks.
        if(!requestQueue.messageListeners.contains(listener)) {
            requestQueue.messageListeners.addElement(listener);
        }
    }

    public final boolean isConfigured() {
        boolean configured = false;
        // All three credentials must be non-empty; tokenExpiry is not consulted.
        if(sessionToken.length() > 0 && sessionKey.length() > 0 && userId.length() > 0) {
            configured = true;
        }

        return configured;
    }

    public final void addStateListener(SessionStateListener listener) {
        synchronized(listenerLock) {
            if(!stateListeners.contains(listener)) {
                stateListeners.addElement(listener);
            }

        }
    }

    public final void addAccountListener(AccountListener listener) {
        synchronized(accountLock) {
            if(!accountListeners.contains(listener)) {
                accountListeners.addElement(listener);
            }

        }
    }

    public final void removeAccountListener(AccountListener listener) {
        synchronized(accountLock) {
            accountListeners.removeElement(listener);
        }
    }

    public final void addTickListener(TickListener listener) {
        synchronized(tickLock) {
            if(!tickListeners.contains(listener)) {
                tickListeners.addElement(listener);
            }

        }
    }

    public final void removeTickListener(TickListener listener) {
        synchronized(tickLock) {
            tickListeners.removeElement(listener);
        }
    }

    private void notifyTicks() {
        // Listeners run with tickLock held, so adding or removing a tick listener from another
        // thread waits until all of them have been called.
        synchronized(tickLock) {
            for(int i = 0; i < tickListeners.size(); ++i) {
                ((TickListener)tickListeners.elementAt(i)).onRefresh();
            }

        }
    }

    private void setState(int newState) {
        // Setting the same state again does nothing, so listeners hear only real changes, as (new,
        // previous).
        if(curState == newState)
            return;

        int previousState = curState;
        curState = newState;
        // State listeners run with listenerLock held. When setState is called from
        // onRequestComplete or reset, stateLock is held as well.
        synchronized(listenerLock) {
            for(int i = 0; i < stateListeners.size(); ++i) {
                ((SessionStateListener)stateListeners.elementAt(i)).onStateChange(curState, previousState);
            }

        }
    }

    public final void logout() {
        // State 6 has no named constant: stateName reports it as not recognized, getAccount
        // rejects it, and login refuses it, so reset is needed before signing in again.
        setState(6);
    }

    /**
     * Allowed only from NOT_CONNECTED or ERROR_NOT_CONNECTED. The stored session is wiped before
     * the login request is queued, and the result arrives in onRequestComplete.
     */
    public final void login(String userName, String passWord) throws SessionException {
        if(curState != MS_SESSION_NOT_CONNECTED && curState != MS_SESSION_ERROR_NOT_CONNECTED) {
            throw new SessionException("Required state for action was MS_SESSION_NOT_CONNECTED but it was " + stateName(curState));
        } else {
            setState(MS_SESSION_AUTHENTICATING);
            // Clearing before the request means a failed sign-in leaves no old credentials stored.
            clearSession();
            synchronized(stateLock) {
                username = userName;
                password = passWord;
            }

            requestQueue.enqueue(new LoginTask(signer, username, password, this));
        }
    }

    public final void refreshAccount() throws SessionException {
        // A success starts the profile, indicators and status chain again, which ends with account
        // listeners being given the refreshed profile.
        if(curState != MS_SESSION_CONNECTED) {
            throw new SessionException("Required state for action was MS_SESSION_CONNECTED but it was " + stateName(curState));
        } else {
            sendRequest(new UserProfileRequest(signer, userId, this));
        }
    }

    public final void refreshItems() throws SessionException {
        if(curState != MS_SESSION_CONNECTED) {
            throw new SessionException("Required state for action was MS_SESSION_CONNECTED but it was " + stateName(curState));
        } else {
            // Items are emptied before the fetch and refilled one by one through onFeedItem.
            items.removeAllElements();
            sendRequest(new FriendsActivityLoader(signer, userId, this));
        }
    }

    public final int getResultCode() {
        return resultCode;
    }

    public final void reset() {
        synchronized(stateLock) {
            // Queued requests are cancelled and the state goes to NOT_CONNECTED while stateLock is
            // held, so state listeners run under that lock.
            requestQueue.cancelAll();
            // The next sign-in connects again.
            accLoaded = false;
            setState(MS_SESSION_NOT_CONNECTED);
        }

        items.removeAllElements();
    }

    public final FeedItem getItem(int index) {
        FeedItem item = null;
        // An out-of-range index gives null instead of throwing.
        if(index >= 0 && index < items.size()) {
            item = (FeedItem)items.elementAt(index);
        }

        return item;
    }

    public final void uploadImage(String filePath, String contentType, String caption, Scheduler listener) throws SessionException {
        if(curState != MS_SESSION_CONNECTED) {
            throw new SessionException("Required state for action was MS_SESSION_CONNECTED but it was " + stateName(curState));
        } else {
            // An ImageUpload reply is none of the chained types, so a success only sets the tick
            // flag, and a failure while CONNECTED leaves the state unchanged.
            sendRequest(new ImageUpload(signer, filePath, contentType, caption, this, listener));
        }
    }

    public final boolean createLocalAccount() throws SessionException {
        // A stored session becomes a provisional profile built from the saved uid and name, and
        // the state jumps to AUTHENTICATED without a login request. The profile request that
        // follows leads on to CONNECTED, as in a normal sign-in.
        if(!isConfigured()) {
            return false;
        } else if(curState != MS_SESSION_NOT_CONNECTED) {
            throw new SessionException("Required state for action was MS_SESSION_NOT_CONNECTED but it was " + stateName(curState));
        } else {
            Hashtable data = new Hashtable();
            data.put("uid", userId);
            data.put("name", loadStoredName());
            account = new UserProfile(data);
            setState(MS_SESSION_AUTHENTICATED);
            sendRequest(new UserProfileRequest(signer, userId, this));
            return true;
        }
    }

    private void clearSession() {
        // Blanks the credentials and persists them; with no token, saveSession also blanks the
        // stored subscriber number.
        userId = "";
        sessionToken = "";
        sessionKey = "";
        tokenExpiry = 0;
        saveSession();
    }

    /**
     * setSubscriberNumber gets subscriberNumber only when the token is non-empty, and "" otherwise.
     * The constructor relies on this to decide whether to keep the stored session.
     */
    public final void saveSession() {
        synchronized(storeLock) {
            store.setUserId(userId);
            store.setSessionToken(sessionToken);
            store.setTokenSecret(sessionKey);
            store.setTokenExpiry(tokenExpiry);
            String subscriberNumber = "";
            if(sessionToken.length() > 0) {
                subscriberNumber = LocaleInfo.subscriberNumber;
            }

            store.setSubscriberNumber(subscriberNumber);
        }
    }

    /**
     * Reads the stored display name. Exceptions and null both give "".
     */
    private String loadStoredName() {
        String userName = null;
        synchronized(storeLock) {
            try {
                userName = store.getDisplayName();
            } catch (Exception e) {
                // ignore
            }
        }

        if(userName == null) {
            userName = "";
        }

        return userName;
    }

    public final void onRequestComplete(ApiRequest request) {
        // Tick listeners are told after stateLock is released: they take page locks, and the
        // page code takes stateLock under those (getAccount).
        boolean ticks = false;
        synchronized(stateLock) {
            System.currentTimeMillis();
            // resultCode is kept from every reply, including cancelled and failed ones.
            resultCode = request.resultCode;
            if(request.cancelled) {
                // A cancellation before CONNECTED returns to NOT_CONNECTED; once connected, the
                // state is kept.
                if(curState < MS_SESSION_CONNECTED) {
                    setState(MS_SESSION_NOT_CONNECTED);
                }
            } else if(request.isSuccess() && request instanceof LoginTask) {
                LoginTask obj = (LoginTask)request;
                // A successful login stores and persists the new credentials, then starts the
                // profile request.
                userId = obj.getUserId();
                sessionToken = obj.getToken();
                sessionKey = obj.getTokenSecret();
                tokenExpiry = obj.getTokenExpiry();
                saveSession();
                setState(MS_SESSION_AUTHENTICATED);
                sendRequest(new UserProfileRequest(signer, userId, this));
            } else if(request.isSuccess() && request instanceof UserProfileRequest) {
                account = ((UserProfileRequest)request).profile;
                // The profile, indicators and status replies each queue the next request, so
                // account ends up holding the latest profile with the new mail count and status
                // filled in.
                sendRequest(new IndicatorsRequest(signer, account.getUserId(), this));
            } else if(request.isSuccess() && request instanceof IndicatorsRequest) {
                IndicatorsRequest obj1 = (IndicatorsRequest)request;
                account.newMailCount = obj1.indicators.getNewMailCount();
                sendRequest(new UserStatusRequest(signer, account.getUserId(), this));
            } else if(request.isSuccess() && request instanceof UserStatusRequest) {
                UserStatusRequest obj2 = (UserStatusRequest)request;
                account.status = obj2.status;
                // Runs once per sign-in (reset clears it). Later status replies neither rewrite the
                // stored name nor re-enter CONNECTED, but account listeners are notified on every reply.
                if(!accLoaded) {
                    // The display name is saved so that createLocalAccount can rebuild a
                    // provisional profile from it on a later start.
                    String accName = account.getDisplayName();
                    synchronized(storeLock) {
                        try {
                            store.setDisplayName(accName);
                        } catch (Exception e) {
                            // ignore
                        }
                    }

                    accLoaded = true;
                    // CONNECTED is entered only here, on the first status reply of a sign-in.
                    setState(MS_SESSION_CONNECTED);
                }

                UserProfile accCopy = account;
                // Account listeners are called with accountLock held inside stateLock.
                synchronized(accountLock) {
                    if(accCopy != null) {
                        account = accCopy;
                        for(int i = 0; i < accountListeners.size(); ++i) {
                            ((AccountListener)accountListeners.elementAt(i)).applyContent(account);
                        }
                    }
                }
            } else if(request.isSuccess() && request instanceof FriendsActivityLoader) {
                // Comments are fetched only after the friends-activity request succeeds.
                sendRequest(new CommentsFetchTask(signer, account.getUserId(), this));
            } else if(!request.isSuccess() || !(request instanceof CommentsFetchTask)) {
                if(request.isSuccess()) {
                    ticks = true;
                } else if(curState < MS_SESSION_CONNECTED) {
                    setState(MS_SESSION_ERROR_NOT_CONNECTED);
                }
            } else {
                // bubble sort the items, then keep at most 10
                Vector temp = items;
                // Repeats passes until one makes no swap, giving ascending compareTo order. Every
                // item must be an Orderable. Example: [3,1,2] becomes [1,2,3] in the first pass,
                // and a second pass with no swaps ends the loop.
                boolean b = false;
                while(temp.size() > 0 && !b) {
                    b = true;
                    // Sorting works in place on items, because temp is the same Vector.
                    for(int j = 0; j < temp.size() - 1; ++j) {
                        Orderable feedItem = (Orderable) temp.elementAt(j);

                        Object otherObj = temp.elementAt(j + 1);
                        int result = feedItem.compareTo(otherObj);
                        if(result > 0) {
                            temp.setElementAt(otherObj, j);
                            temp.setElementAt(feedItem, j + 1);
                            b = false;
                        }
                    }
                }
                // After sorting, only the first 10 remain. Example: 13 items lose the last 3.
                while(items.size() > 10) {
                    items.removeElementAt(items.size() - 1);
                }
                ticks = true;
            }
        }
        if(ticks) {
            notifyTicks();
        }
    }

    public final void onFeedItem(FeedItem item) {
        // Items are appended without a lock and unsorted; their order is set only when the
        // comments fetch completes.
        items.addElement(item);
    }

    /**
     * CONNECTED, DISCONNECTING and SUCCEDED pass; ERROR_NOT_CONNECTED, the logged-out state 6 and
     * any state below CONNECTED throw.
     */
    public final UserProfile getAccount() throws SessionException {
    	synchronized(stateLock) {
            if(curState < MS_SESSION_CONNECTED || curState == 6 || curState == MS_SESSION_ERROR_NOT_CONNECTED) {
                throw new SessionException("Required state for action was atleast MS_SESSION_CONNECTED but it was " + stateName(curState));
            } else {
                return account;
            }
        }
    }

    private static String stateName(int state) {
        String stateName;
        // States 2 and 6 have no name here and fall to the default text.
        switch(state) {
            case 0:
                stateName = "MS_SESSION_NOT_CONNECTED";
                break;
            case 1:
                stateName = "MS_SESSION_AUTHENTICATING";
                break;
            case 3:
                stateName = "MS_SESSION_AUTHENTICATED";
                break;
            case 4:
                stateName = "MS_SESSION_CONNECTED";
                break;
            case 5:
                stateName = "MS_SESSION_DISCONNECTING";
                break;
            case 7:
                stateName = "MS_SESSION_ERROR_NOT_CONNECTED";
                break;
            case 8:
                stateName = "MS_SESSION_SUCCEDED";
                break;
            default:
                stateName = "State value not recognized";
        }

        return stateName;
    }

    public static void updateTimestamp() {
        System.currentTimeMillis();
    }
}
