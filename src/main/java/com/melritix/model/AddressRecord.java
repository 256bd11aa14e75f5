/*
 * Immutable record of one recently used place: POI id, name, coordinates as strings and the time
 * of use, with insert handing the whole object to DownloadDao for local storage.
 */
package com.melritix.model;

import com.melritix.util.DownloadDao;

/**
 * 最近使用的地址
 */
public class AddressRecord {

    private String id;          // POI id
    private String name;        // 名称
    /**
     * Latitude and longitude are kept as strings, so callers must parse them before any numeric
     * use.
     */
    private String latitude;    // 纬度
    private String longitude;   // 经度
    private long time;          // 使用时间

    public AddressRecord(String id, String name, String latitude, String longitude, long time) {
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public long getTime() {
        return time;
    }

    /**
     * 保存到本地，DownloadDao.queryAllAddressSearch()读回
     */
    public void insert() {
        // Nothing here checks for duplicate ids or null fields before saving.
        DownloadDao.saveAddressRecord(this);
    }
}
