/*
 * Maps the flow card offer response: code and msg beside a list of ReturnInfoBean. Each entry
 * carries selectable packages, selectable prices, one package as SpecVOBean, detail picture size
 * and addresses, an equipment id and a description. The three nested types live inside
 * ReturnInfoBean. Entries of both lists hold selected flags that setSelected changes in place.
 */
package com.wellanex.howard.bean.flow;

import java.util.List;

/**
 * Flow card / MiFi offer: packages, deposits, the device and its pictures.
 */
public class FlowcardRegisterInfo {
    private int code;
    private String msg;
    /**
     * Null until set, and it may be empty, so check both before taking an element.
     */
    private List<ReturnInfoBean> returnInfo;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public List<ReturnInfoBean> getReturnInfo() { return returnInfo; }
    public void setReturnInfo(List<ReturnInfoBean> returnInfo) { this.returnInfo = returnInfo; }

    public static class ReturnInfoBean {
        /**
         * Inside ReturnInfoBean, the name SpecListBean resolves to the nested class below, which
         * shadows the package-level SpecListBean used by FlowInfo and FlowStoreInfo. The two are
         * different types.
         */
        private List<SpecListBean> specList;
        private List<PriceListBean> priceList;
        /**
         * A single object, unlike the two lists, and null when absent.
         */
        private SpecVOBean specVO;
        /**
         * Sizes are kept as Strings, so parsing fails on null or non-numeric text.
         */
        private String detailsWidth;
        private String detailsHeight;
        private String productUrl;
        private String detailsUrl;
        private String equipmentId;
        private String listDesc;

        public List<SpecListBean> getSpecList() { return specList; }
        public void setSpecList(List<SpecListBean> specList) { this.specList = specList; }
        public List<PriceListBean> getPriceList() { return priceList; }
        public void setPriceList(List<PriceListBean> priceList) { this.priceList = priceList; }
        public SpecVOBean getSpecVO() { return specVO; }
        public void setSpecVO(SpecVOBean specVO) { this.specVO = specVO; }
        public String getDetailsWidth() { return detailsWidth; }
        public void setDetailsWidth(String detailsWidth) { this.detailsWidth = detailsWidth; }
        public String getDetailsHeight() { return detailsHeight; }
        public void setDetailsHeight(String detailsHeight) { this.detailsHeight = detailsHeight; }
        public String getProductUrl() { return productUrl; }
        public void setProductUrl(String productUrl) { this.productUrl = productUrl; }
        public String getDetailsUrl() { return detailsUrl; }
        public void setDetailsUrl(String detailsUrl) { this.detailsUrl = detailsUrl; }
        public String getEquipmentId() { return equipmentId; }
        public void setEquipmentId(String equipmentId) { this.equipmentId = equipmentId; }
        public String getListDesc() { return listDesc; }
        public void setListDesc(String listDesc) { this.listDesc = listDesc; }

        /**
         * Holds only an id, a level and a pick flag. Setting selected on one entry leaves the rest
         * as they were, so a one-of-many choice is up to the code calling setSelected.
         */
        public static class SpecListBean {
            private String specId;
            private String specLevel;
            private boolean selected;

            public String getSpecId() { return specId; }
            public void setSpecId(String specId) { this.specId = specId; }
            public String getSpecLevel() { return specLevel; }
            public void setSpecLevel(String specLevel) { this.specLevel = specLevel; }
            public boolean isSelected() { return selected; }
            public void setSelected(boolean selected) { this.selected = selected; }
        }

        public static class PriceListBean {
            private String priceId;
            private String specName;
            /**
             * A double, so sums of prices can drift in binary floating point: 0.1 + 0.2 gives
             * 0.30000000000000004, and shown amounts need rounding.
             */
            private double discountPrice;
            /**
             * Separate from SpecListBean's selected, so a chosen package and a chosen price are
             * tracked independently.
             */
            private boolean selected;

            public String getPriceId() { return priceId; }
            public void setPriceId(String priceId) { this.priceId = priceId; }
            public String getSpecName() { return specName; }
            public void setSpecName(String specName) { this.specName = specName; }
            public double getDiscountPrice() { return discountPrice; }
            public void setDiscountPrice(double discountPrice) { this.discountPrice = discountPrice; }
            public boolean isSelected() { return selected; }
            public void setSelected(boolean selected) { this.selected = selected; }
        }

        /**
         * Carries one package with its name, description and price. It is independent of the list
         * entries, so changing their selected flags does not update it.
         */
        public static class SpecVOBean {
            private String specId;
            private String specName;
            /**
             * ReturnInfoBean has its own listDesc too; the two are separate fields and can differ.
             */
            private String listDesc;
            private double discountPrice;

            public String getSpecId() { return specId; }
            public void setSpecId(String specId) { this.specId = specId; }
            public String getSpecName() { return specName; }
            public void setSpecName(String specName) { this.specName = specName; }
            public String getListDesc() { return listDesc; }
            public void setListDesc(String listDesc) { this.listDesc = listDesc; }
            public double getDiscountPrice() { return discountPrice; }
            public void setDiscountPrice(double discountPrice) { this.discountPrice = discountPrice; }
        }
    }
}
