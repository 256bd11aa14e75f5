/*
 * Lists the filter choices; FilterFactory switches on each constant, and YUANTU gets the
 * unmodified pass-through filter.
 */
package com.melritix.filter;

/**
 * 美化图片的滤镜类型
 */
public enum FilterType {
	YUANTU, // 原图
	BOHE, // 薄荷
	BIBO, // 碧波
	CHUJU, // 雏菊
	DANLAN, // 淡蓝
	LANGMAN, // 浪漫
	LAOCHANGPIAN, // 老唱片
	LIANLIANHUAFANG, // 恋恋花房
	LVZHU, // 绿竹
	NUANYE, // 暖夜
	POXIAO, // 破晓
	QINGXIN, // 清新
	SHIGUANGJI, // 时光机
	TIANYAHAIJIAO, // 天涯海角
	XIAOSHIDAI, // 小时代
	XUESHAN, // 雪山
	YINGHUA, // 樱花
	ZHUJIAO, // 主角
	LEMON // Lemon
}
