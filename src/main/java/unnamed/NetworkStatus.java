package unnamed;

/**
 * Where the phone is registered, from the current network's codes (mcc, mnc) and the home
 * network's (cmcc, cmnc): 0 home, 1 another network of the home country, 2 abroad. Missing
 * codes count as home.
 */
public final class NetworkStatus {
    public static int getNetworkStatus() {
        String mcc = System.getProperty("com.sonyericsson.net.mcc");
        String cmcc = System.getProperty("com.sonyericsson.net.cmcc");
        String mnc = System.getProperty("com.sonyericsson.net.mnc");
        String cmnc = System.getProperty("com.sonyericsson.net.cmnc");
        if (mcc == null || cmcc == null) {
            return 0;
        }
        if (!mcc.equals(cmcc)) {
            return 2;
        }
        return mnc == null || cmnc == null || mnc.equals(cmnc) ? 0 : 1;
    }

    /**
     * True when data use must be confirmed first: roaming warnings are on and the phone roams
     * abroad, or in its home country without national roaming allowed.
     */
    public static boolean isRoamingRestricted(boolean warn, boolean allowNational) {
        int status = getNetworkStatus();
        return warn && (status == 2 || status == 1 && !allowNational);
    }
}
