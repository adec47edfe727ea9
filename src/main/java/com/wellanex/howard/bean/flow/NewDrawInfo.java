/*
 * Holds a list of DataBean entries, each pairing an id with a commodityId; both ints read 0 until
 * set, and data stays null until setData is called.
 */
package com.wellanex.howard.bean.flow;

import java.util.List;

/**
 * The newest draw of a commodity.
 */
public class NewDrawInfo {
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }
    public void setData(List<DataBean> data) { this.data = data; }

    public static class DataBean {
        private int id;
        private int commodityId;

        public int getId() { return id; }
        public void setId(int id) { this.id = id; }
        public int getCommodityId() { return commodityId; }
        public void setCommodityId(int commodityId) { this.commodityId = commodityId; }
    }
}
