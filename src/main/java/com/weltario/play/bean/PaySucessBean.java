package com.weltario.play.bean;

/**
 * Reply of the purchase notify: the delivered transaction, its value and currency.
 */
public class PaySucessBean extends SuccessBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private long transactionId;
        private double nutsValue;
        private String tradeCurrency;

        public long getTransactionId() {
            return transactionId;
        }

        public double getNutsValue() {
            return nutsValue;
        }

        public String getTradeCurrency() {
            return tradeCurrency;
        }
    }
}
