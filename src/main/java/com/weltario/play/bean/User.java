/*
 * The logged-in user, serialisable so it can be kept between runs. Fields are set one by one, and
 * the bound-email flag has two setters that behave differently.
 */
package com.weltario.play.bean;

import java.io.Serializable;

/**
 * The logged-in user as stored in preferences. String fields start empty, never null.
 */
public class User implements Serializable {
    /**
     * A fixed serialVersionUID keeps users stored earlier readable after compatible field changes.
     * Without it, the computed id would change with the class.
     */
    private static final long serialVersionUID = 1L;

    private String ticket = "";
    private String sdkmemberType = "";
    private String userName = "";
    private String userId = "";
    private String userPsw = "";
    private String facebookId = "";
    private String email = "";
    /**
     * Starts false. The boolean overload of setBindEmail sets only this flag and leaves email
     * unchanged. The String overload sets the address as well and always sets the flag to true.
     */
    private boolean bindEmail;

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getSdkmemberType() {
        return sdkmemberType;
    }

    public void setSdkmemberType(String sdkmemberType) {
        this.sdkmemberType = sdkmemberType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserPsw(String userPsw) {
        this.userPsw = userPsw;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public boolean isBindEmail() {
        return bindEmail;
    }

    public void setBindEmail(boolean bindEmail) {
        this.bindEmail = bindEmail;
    }

    /** Stores the bound address and marks the email as bound. */
    public void setBindEmail(String email) {
        this.email = email;
        this.bindEmail = true;
    }
}
