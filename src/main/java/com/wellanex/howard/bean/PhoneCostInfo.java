/*
 * Holds one call-credit product as a nested PhoneCost. Implementing PhoneType lets it sit in one
 * list with data products.
 */
package com.wellanex.howard.bean;

/**
 * 话费 top-up products.
 */
public class PhoneCostInfo {

    public static class PhoneCost implements PhoneType {
        private String productName;
        private String sellingPrice;
        /**
         * Mutable per-item pick state. Setting it on one item leaves the others untouched, so a
         * single choice must be kept by the code that flips it.
         */
        private boolean selected;

        public String getProductName() { return productName; }
        public void setProductName(String productName) { this.productName = productName; }
        public String getSellingPrice() { return sellingPrice; }
        public void setSellingPrice(String sellingPrice) { this.sellingPrice = sellingPrice; }
        public boolean isSelected() { return selected; }
        public void setSelected(boolean selected) { this.selected = selected; }
    }
}
