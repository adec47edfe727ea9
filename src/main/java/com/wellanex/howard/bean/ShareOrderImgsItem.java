package com.wellanex.howard.bean;

/**
 * A picture picked for a share order: local file, thumbnail and original size.
 */
public class ShareOrderImgsItem {
    private String localPic;
    private String localthbPic;
    private int pw;
    private int ph;

    public String getLocalPic() { return localPic; }
    public void setLocalPic(String localPic) { this.localPic = localPic; }
    public String getLocalthbPic() { return localthbPic; }
    public void setLocalthbPic(String localthbPic) { this.localthbPic = localthbPic; }
    public void setPw(int pw) { this.pw = pw; }
    public void setPh(int ph) { this.ph = ph; }
}
