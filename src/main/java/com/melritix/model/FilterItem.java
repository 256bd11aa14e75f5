/*
 * Describes one picker item for image editing: a name, a picture resource and an ItemType, plus a
 * FilterType only for filter items.
 */
package com.melritix.model;

import com.melritix.constant.ItemType;
import com.melritix.filter.FilterType;

/**
 * 美化图片的滤镜、边框、图文
 */
public class FilterItem {

    private String name;        // 名称
    private int picRes;         // 图片资源
    private FilterType type;    // 滤镜类型，边框和图文没有
    private ItemType itemType;

    public FilterItem(String name, int picRes, FilterType type, ItemType itemType) {
        this.name = name;
        this.picRes = picRes;
        this.type = type;
        this.itemType = itemType;
    }

    /**
     * Leaves type null, so callers must check getType before passing it to FilterFactory, whose
     * switch throws on null.
     */
    public FilterItem(String name, int picRes, ItemType itemType) {
        this.name = name;
        this.picRes = picRes;
        this.itemType = itemType;
    }

    public int getPicRes() {
        return picRes;
    }

    public FilterType getType() {
        return type;
    }
}
