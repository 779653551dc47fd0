package com.huawei.agconnect.auth;

/**
 * Stand-in for Huawei AGConnect's sign-in service (not served by the registries): signing in
 * with a phone number makes that number's user the current one, kept in memory.
 */
public class AGConnectAuth {
    private static final AGConnectAuth INSTANCE = new AGConnectAuth();
    private AGConnectUser currentUser;

    public static AGConnectAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null before a sign-in. */
    public AGConnectUser getCurrentUser() {
        return currentUser;
    }

    /**
     * No verification code is checked, unlike AGConnect sign-in.
     */
    public AGConnectUser signInWithPhone(String phone) {
        currentUser = new AGConnectUser("phone-" + phone);
        return currentUser;
    }
}
