/*
 * Describes one download: a fixed id, URL and file name, plus a total length and a finished byte
 * count that change while it runs. DownloadService sets length from the response's content length
 * and updates finished after each chunk, and because the class is Serializable it travels in the
 * service's Intent extra.
 */
package com.wellanex.howard.update.entity;

import java.io.Serializable;

/**
 * 下载文件信息
 */
public class FileInfo implements Serializable {

    private int id;
    private String url;
    private String fileName;
    /** 文件总长度 */
    private long length;
    /** 已下载长度 */
    private long finished;

    public FileInfo(int id, String url, String fileName, long length, long finished) {
        this.id = id;
        this.url = url;
        this.fileName = fileName;
        this.length = length;
        this.finished = finished;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public long getFinished() {
        return finished;
    }

    public void setFinished(long finished) {
        this.finished = finished;
    }
}
