package com.melritix.util;

import com.sdk.api.client.core.bean.search.HotSearchItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局常量和几个页面间共享的静态变量
 */
public class Constants {

    // ==============================Handler消息================================
    /**
     * 请求成功
     */
    public static final int HANDLER_MSG_SUCCESS = 1;
    /**
     * 请求失败
     */
    public static final int HANDLER_MSG_FAILED = 2;

    // ==============================页面返回码================================
    /**
     * 搜索城市页返回
     */
    public static final int RESULT_SEARCH_CITY = 101;
    /**
     * 搜索景点（浪漫地点）页返回
     */
    public static final int RESULT_UPDATE_ROMAUNT = 102;
    /**
     * 选择位置页关闭，未选择位置
     */
    public static final int RESULT_DISMISS_LOCATION = 103;
    /**
     * 选择位置页返回所选位置
     */
    public static final int RESULT_RETURN_LOCATION = 104;

    // ==============================Intent参数================================
    /**
     * 注册成功后传递的账号
     */
    public static final String EXTRA_TRANS_ACCOUNT = "extra_trans_account";
    /**
     * 返回的名称
     */
    public static final String RESULT = "result";
    /**
     * 返回的上级（POI）id
     */
    public static final String PARENT_ID = "parent_id";
    /**
     * 返回的景点名称
     */
    public static final String ROMAUNT = "romaunt";
    /**
     * 返回的纬度
     */
    public static final String RESULT_INTENT_LATITUDE = "result_latitude";
    /**
     * 返回的经度
     */
    public static final String RESULT_INTENT_LONGITUDE = "result_longitude";

    // ==============================接口参数================================
    /**
     * 上报热门搜索的类型：首页搜索城市
     */
    public static final Short HOME_SEARCH_CITY_REPORT = (short) 1;
    /**
     * 接口返回的失败码
     */
    public static final Integer RESULT_FAILED = 1;

    // ==============================页面间共享================================
    /**
     * 当前城市id
     */
    public static Long cityId;
    /**
     * 当前城市名称
     */
    public static String currentCityName;
    /**
     * 目的地是否从首页的热门搜索选出
     */
    public static boolean destFromHome = false;
    /**
     * 首页热门搜索选中的目的地（接口的热门搜索项）
     */
    public static List<HotSearchItem> hotDestTargets = new ArrayList<HotSearchItem>();
}
