/*
 * Seven plain constants naming map layers; they carry no data or behavior.
 */
package com.melritix.constant;

/**
 * 景区地图的图层
 */
public enum MapLayerType {
    GUIDE,          // 景点
    COMFORTABLE,    // 舒适度
    ROUTE,          // 路线点
    TOILTE,         // 厕所
    WIFI,
    PARK,           // 停车场
    BUSINESS        // 商家
}
