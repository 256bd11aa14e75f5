/*
 * Specialises GuideSummaryAdapter for area guide summaries. The only part specific to this type is
 * the place name, which is taken from the guide's area name.
 */
package com.melritix.adapter;

import android.content.Context;

import com.sdk.api.client.core.bean.area.guide.AreaGuideSummary;

import java.util.List;

/**
 * 区域攻略搜索结果：图片、标题、摘要、景区
 */
public class AreaStrategyAdapter extends GuideSummaryAdapter<AreaGuideSummary> {

	/**
	 * @param list 调用方的列表，addData 向它追加
	 */
	public AreaStrategyAdapter(List<AreaGuideSummary> list, Context context) {
		super(list, context);
	}

	@Override
	protected String placeName(AreaGuideSummary guide) {
		return guide.getAreaName();
	}
}
