/*
 * Nests PhoneFlow, a data product with the same fields as PhoneCost. Both implement PhoneType, yet
 * neither type converts into the other.
 */
package com.wellanex.howard.bean;

/**
 * 流量 top-up products.
 */
public class PhoneFlowInfo {

    public static class PhoneFlow implements PhoneType {
        private String productName;
        private String sellingPrice;
        /**
         * Defaults to false. Marking one product does not clear the rest, so exclusive selection
         * belongs to the caller.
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
