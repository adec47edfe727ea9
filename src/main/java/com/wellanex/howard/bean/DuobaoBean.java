package com.wellanex.howard.bean;

/**
 * The lottery site login (id and token) carried in payBody.
 */
public class DuobaoBean {
    private String id;
    private String token;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
}
