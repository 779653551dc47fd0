package com.huawei.agconnect.auth;

/** Stand-in for AGConnect's signed-in user (see AGConnectAuth). */
public class AGConnectUser {
    private final String uid;

    AGConnectUser(String uid) {
        this.uid = uid;
    }

    /**
     * Built from the phone number here, while AGConnect assigns its own uid.
     */
    public String getUid() {
        return uid;
    }
}
