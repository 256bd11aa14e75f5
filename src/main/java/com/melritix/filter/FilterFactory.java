/*
 * Maps each FilterType to a GPUImage filter at full intensity 1.0. YUANTU and any unmatched type
 * get a pass-through GPUImageFilter, LAOCHANGPIAN gets a fixed color matrix, and every other type
 * goes through tint with its own saturation and channel scales.
 */
package com.melritix.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * 根据滤镜类型生成GPUImage滤镜。原图不变，其余每种滤镜是一次颜色变换：
 * 先调整饱和度，再分别缩放红、绿、蓝通道（大于1变亮，小于1变暗）；老唱片为怀旧的棕褐色。
 */
public class FilterFactory {

	/** 亮度权重（红、绿、蓝），用于饱和度变换 */
	private static final float LUM_R = 0.213f;
	private static final float LUM_G = 0.715f;
	private static final float LUM_B = 0.072f;

	/**
	 * A null type throws NullPointerException at the switch.
	 */
	public static GPUImageFilter createFilterForType(Context context, FilterType type) {
		switch (type) {
		case BOHE: // 薄荷：清凉的薄荷绿
			return tint(1.0f, 0.85f, 1.10f, 1.00f);
		case BIBO: // 碧波：蓝绿色的水波
			return tint(1.0f, 0.80f, 1.05f, 1.15f);
		case CHUJU: // 雏菊：柔和的淡黄
			return tint(0.9f, 1.08f, 1.05f, 0.88f);
		case DANLAN: // 淡蓝：淡淡的蓝色
			return tint(0.8f, 0.92f, 1.00f, 1.18f);
		case LANGMAN: // 浪漫：粉红
			return tint(1.0f, 1.15f, 0.90f, 0.95f);
		case LAOCHANGPIAN: // 老唱片：棕褐色怀旧
			return new GPUImageColorMatrixFilter(1.0f, new float[] {
					0.393f, 0.769f, 0.189f, 0f,
					0.349f, 0.686f, 0.168f, 0f,
					0.272f, 0.534f, 0.131f, 0f,
					0f, 0f, 0f, 1f });
		case LIANLIANHUAFANG: // 恋恋花房：玫瑰紫
			return tint(1.2f, 1.08f, 0.92f, 1.15f);
		case LVZHU: // 绿竹：浓郁的绿色
			return tint(1.15f, 0.85f, 1.15f, 0.85f);
		case NUANYE: // 暖夜：偏暗的暖色
			return tint(1.0f, 1.05f, 0.90f, 0.72f);
		case POXIAO: // 破晓：明亮的晨光橙
			return tint(1.0f, 1.18f, 1.05f, 0.92f);
		case QINGXIN: // 清新：明亮、略冷、淡雅
			return tint(0.9f, 1.05f, 1.10f, 1.10f);
		case SHIGUANGJI: // 时光机：黑白
			// Saturation 0 makes all three color rows proportional to the luminance weights, so
			// every channel receives the same weighted gray and the picture becomes black and
			// white.
			return tint(0f, 1.0f, 1.0f, 1.0f);
		case TIANYAHAIJIAO: // 天涯海角：深海蓝
			return tint(1.2f, 0.80f, 0.95f, 1.20f);
		case XIAOSHIDAI: // 小时代：鲜艳时尚
			return tint(1.5f, 1.00f, 1.00f, 1.08f);
		case XUESHAN: // 雪山：冷而明亮
			return tint(0.7f, 1.10f, 1.18f, 1.30f);
		case YINGHUA: // 樱花：明亮的浅粉
			return tint(0.9f, 1.20f, 1.05f, 1.12f);
		case ZHUJIAO: // 主角：鲜艳的暖色
			return tint(1.3f, 1.10f, 1.00f, 0.92f);
		case LEMON: // Lemon：柠檬黄
			return tint(1.1f, 1.12f, 1.12f, 0.75f);
		case YUANTU: // 原图
		default:
			return new GPUImageFilter();
		}
	}

	/**
	 * 饱和度为 saturation（0 黑白，1 不变，大于1 更鲜艳），再把红、绿、蓝分别乘以 r、g、b
	 */
	private static GPUImageFilter tint(float saturation, float r, float g, float b) {
		float s = saturation;
		float[] scale = { r, g, b };
		float[] lum = { LUM_R, LUM_G, LUM_B };
		float[] matrix = new float[16];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				// Entry = scale[i] * ((1-s)*lum[j], plus s on the diagonal); the weights sum to
				// 1.0, so each row sums to scale[i]. Example XIAOSHIDAI (s=1.5, r=1.0): red row is
				// 1.3935, -0.3575, -0.036, which pushes red away from gray.
				matrix[i * 4 + j] = scale[i] * ((1 - s) * lum[j] + (i == j ? s : 0f));
			}
		}
		// The other fourth-row and fourth-column entries stay 0 from array creation, so alpha
		// passes through unchanged and never mixes into color.
		matrix[15] = 1f;
		return new GPUImageColorMatrixFilter(1.0f, matrix);
	}
}
