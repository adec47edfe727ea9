package com.wellanex.howard.bean;

/**
 * A device connected to the MiFi router, read from its user table.
 */
public class DevicesInfo {
    private String name;
    private String mac;
    private String ip;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setMac(String mac) { this.mac = mac; }
    public String getIp() { return ip; }
    public void setIp(String ip) { this.ip = ip; }

    @Override
    public String toString() {
        return "DevicesInfo{name=" + name + ", mac=" + mac + ", ip=" + ip + "}";
    }
}
