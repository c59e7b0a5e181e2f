package com.weltario.play.bean;

/**
 * Reply of the login calls: the user's ticket and id.
 */
public class LoginBean extends SuccessBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String ticket;
        private long userid;

        public String getTicket() {
            return ticket;
        }

        public long getUserid() {
            return userid;
        }
    }
}
