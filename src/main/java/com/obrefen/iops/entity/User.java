package com.obrefen.iops.entity;

/**
 * The session of the logged-in user, kept in memory only: the user's Contact and the current
 * access token. There is one instance for the whole process.
 */
public class User {
    private static User user;

    /**
     * Null until login sets it.
     */
    private Contact contact;
    private String access_token;

    /**
     * Created on first use and never null, so callers can chain on it without checking.
     */
    public static synchronized User getUser() {
        if (user == null)
            user = new User();
        return user;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }
}
