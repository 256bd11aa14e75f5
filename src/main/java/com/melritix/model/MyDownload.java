/*
 * Immutable value for one downloaded scenic-area audio package; all five fields are fixed at
 * construction and exposed through getters only.
 */
package com.melritix.model;

/**
 * 已下载的景区音频包
 */
public class MyDownload {

    private String areaId;      // 景区id
    private String areaName;    // 景区名称
    /**
     * Raw byte count; CacheUtil.getAppSize turns it into readable text such as "1.50MB".
     */
    private long size;          // 音频包大小（字节）
    private String path;        // 解压后的音频目录
    private long time;          // 下载完成时间

    public MyDownload(String areaId, String areaName, long size, String path, long time) {
        this.areaId = areaId;
        this.areaName = areaName;
        this.size = size;
        this.path = path;
        this.time = time;
    }

    public String getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public long getSize() {
        return size;
    }

    public String getPath() {
        return path;
    }

    public long getTime() {
        return time;
    }
}
