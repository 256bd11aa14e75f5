package com.melritix.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 已自动讲解过的景点，key为景点id
 */
public class SpotCache {

    public static Map<Long, Object> spotMap = new HashMap<Long, Object>();
}
