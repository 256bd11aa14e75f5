/*
 * Holds a name, a list of GuideInfo entries and a selection flag, each exposed through plain
 * accessors.
 */
package com.melritix.entity;

import java.util.List;

//一级导览列表实体类
public class OneGuideEntity {

	private String scenicSpotsName;
	private List<GuideInfo> boxInfos_guide;

	/**
	 * Defaults to false; the accessors follow the isSelect/setSelect naming for boolean
	 * properties.
	 */
	private boolean isSelect;

	public String getScenicSpotsName() {
		return scenicSpotsName;
	}

	public void setScenicSpotsName(String scenicSpotsName) {
		this.scenicSpotsName = scenicSpotsName;
	}

	public List<GuideInfo> getBoxInfos_guide() {
		return boxInfos_guide;
	}

	public void setBoxInfos_guide(List<GuideInfo> boxInfos_guide) {
		this.boxInfos_guide = boxInfos_guide;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

}
