package com.weltario.play.bean;

/**
 * Reply of applyGoogleIap.do: the server's transaction id for a new order.
 */
public class PayOrderID extends SuccessBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private long transactionId;

        public long getTransactionId() {
            return transactionId;
        }
    }
}
