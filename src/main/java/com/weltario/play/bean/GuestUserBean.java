/*
 * The data part names the account, its numeric id and the source of its login. It is filled from
 * the JSON reply and read through getters only.
 */
package com.weltario.play.bean;

/**
 * Reply of oauthAccount.do and queryOauthInfo.do: the account behind a ticket.
 */
public class GuestUserBean extends SuccessBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String account;
        private long id;
        private String oauthSource;

        public String getAccount() {
            return account;
        }

        public long getId() {
            return id;
        }

        public String getOauthSource() {
            return oauthSource;
        }
    }
}
