/*
 * Immutable holder for a single city search keyword; nothing else is stored with it.
 */
package com.melritix.model;

/**
 * 城市搜索历史
 */
public class CitySearchRecord {

    private String keywords;    // 搜索关键字

    public CitySearchRecord(String keywords) {
        this.keywords = keywords;
    }

    public String getKeywords() {
        return keywords;
    }
}
