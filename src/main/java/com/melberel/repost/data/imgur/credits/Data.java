/*
 * Plain holder for five int counters: user limit, remaining and reset, and client limit and
 * remaining. Each is read and written through its own getter and setter, and nothing checks or
 * relates the values.
 */
package com.melberel.repost.data.imgur.credits;

public class Data {

    /**
     * A field that is never set keeps Java's default of 0, so zero may mean either unset or a real
     * zero.
     */
    private int UserLimit;
    private int UserRemaining;
    private int UserReset;
    private int ClientLimit;
    private int ClientRemaining;

    public int getUserLimit() {
        return UserLimit;
    }

    public void setUserLimit(int value) {
        this.UserLimit = value;
    }

    public int getUserRemaining() {
        return UserRemaining;
    }

    public void setUserRemaining(int value) {
        this.UserRemaining = value;
    }

    public int getUserReset() {
        return UserReset;
    }

    public void setUserReset(int value) {
        this.UserReset = value;
    }

    public int getClientLimit() {
        return ClientLimit;
    }

    public void setClientLimit(int value) {
        this.ClientLimit = value;
    }

    public int getClientRemaining() {
        return ClientRemaining;
    }

    public void setClientRemaining(int value) {
        this.ClientRemaining = value;
    }
}
