/*
 * Groups the Order value read from the user's order list; all its fields are set once, in the
 * constructor.
 */
package com.valreria.register.model;

public class Orders {

    /** one order of the user; state 0 = not paid, 1 = paid */
    public static class Order {
        private String productName;
        private String description;
        private int state;

        public Order(String productName, String description, int state) {
            this.productName = productName;
            this.description = description;
            // The number is stored as received; nothing here limits it to 0 or 1.
            this.state = state;
        }

        public String getProductName() {
            return productName;
        }

        public String getDescription() {
            return description;
        }

        public int getState() {
            return state;
        }
    }
}
