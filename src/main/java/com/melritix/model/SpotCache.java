/*
 * Exposes one process-wide, mutable HashMap with no synchronization.
 */
package com.melritix.model;

import com.sdk.api.client.core.bean.area.map.AreaSpot;

import java.util.HashMap;
import java.util.Map;

/**
 * 已自动讲解过的景点，key为景点id
 */
public class SpotCache {

    public static Map<Long, AreaSpot> spotMap = new HashMap<Long, AreaSpot>();
}
