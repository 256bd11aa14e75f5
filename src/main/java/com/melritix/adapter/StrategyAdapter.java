/*
 * City guide version of the shared guide result row: the place text is the guide's city name.
 */
package com.melritix.adapter;

import android.content.Context;

import com.sdk.api.client.core.bean.city.guide.CityGuideSummary;

import java.util.List;

/**
 * 城市攻略搜索结果：图片、标题、摘要、城市
 */
public class StrategyAdapter extends GuideSummaryAdapter<CityGuideSummary> {

	/**
	 * @param list 调用方的列表，addData 向它追加
	 */
	public StrategyAdapter(List<CityGuideSummary> list, Context context) {
		super(list, context);
	}

	@Override
	protected String placeName(CityGuideSummary guide) {
		return guide.getCityName();
	}
}
