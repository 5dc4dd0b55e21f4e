/*
 * Firebase builds this through the empty constructor and reads the getters, so the stored children
 * are userName and password.
 */
package com.lorrivio.onlinequiz.model;

/**
 * A signed-up user, stored under Users/&lt;userName&gt;.
 */
public class User {
    private String userName, password;

    public User() {
    }

    public User(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
