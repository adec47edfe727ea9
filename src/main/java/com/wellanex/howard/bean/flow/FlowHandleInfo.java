/*
 * Maps a flow package response: code and msg, a list of FlowTypeBean packages, a picture width and
 * height, and a picture address. Only the nested FlowTypeBean is Serializable, so a single chosen
 * package can be handed on through Java serialization while the outer response cannot.
 */
package com.wellanex.howard.bean.flow;

import java.io.Serializable;
import java.util.List;

/**
 * The flow packages of one kind with the detail picture.
 */
public class FlowHandleInfo {
    private int code;
    private String msg;
    private List<FlowTypeBean> returnInfo;
    /**
     * Width and height are Strings. Using them as sizes needs parsing, which fails on null or
     * non-numeric text, so check both before dividing one by the other.
     */
    private String pictureWidth;
    private String pictureHeight;
    private String portraitUrl;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public List<FlowTypeBean> getReturnInfo() { return returnInfo; }
    public void setReturnInfo(List<FlowTypeBean> returnInfo) { this.returnInfo = returnInfo; }
    public String getPictureWidth() { return pictureWidth; }
    public void setPictureWidth(String pictureWidth) { this.pictureWidth = pictureWidth; }
    public String getPictureHeight() { return pictureHeight; }
    public void setPictureHeight(String pictureHeight) { this.pictureHeight = pictureHeight; }
    public String getPortraitUrl() { return portraitUrl; }
    public void setPortraitUrl(String portraitUrl) { this.portraitUrl = portraitUrl; }

    /**
     * No serialVersionUID is declared, so changing the fields changes the computed one and breaks
     * reading copies written before.
     */
    public static class FlowTypeBean implements Serializable {
        private String specId;
        private String specLevel;
        private String specName;
        private String specDetails;
        private String specRule;
        /**
         * The pick flag is stored on the package itself. It defaults to false, and setting it on
         * one package does not clear the others.
         */
        private boolean selected;

        public String getSpecId() { return specId; }
        public void setSpecId(String specId) { this.specId = specId; }
        public String getSpecLevel() { return specLevel; }
        public void setSpecLevel(String specLevel) { this.specLevel = specLevel; }
        public String getSpecName() { return specName; }
        public void setSpecName(String specName) { this.specName = specName; }
        public String getSpecDetails() { return specDetails; }
        public void setSpecDetails(String specDetails) { this.specDetails = specDetails; }
        public String getSpecRule() { return specRule; }
        public void setSpecRule(String specRule) { this.specRule = specRule; }
        public boolean isSelected() { return selected; }
        public void setSelected(boolean selected) { this.selected = selected; }
    }
}
