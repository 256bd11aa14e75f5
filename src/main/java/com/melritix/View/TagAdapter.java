/*
 * Holds the tag data for TagFlowLayout, which calls getCount, getItem and getView once per item
 * when setAdapter runs. A null list counts as empty.
 */
package com.melritix.view;

import android.view.View;

import java.util.List;

/**
 * TagFlowLayout 的数据适配器：每个数据项由 getView 生成一个标签视图
 */
public abstract class TagAdapter<T> {

	private List<T> tagDatas;

	public TagAdapter(List<T> datas) {
		this.tagDatas = datas;
	}

	public int getCount() {
		return tagDatas == null ? 0 : tagDatas.size();
	}

	public T getItem(int position) {
		return tagDatas.get(position);
	}

	public abstract View getView(int position, T content);
}
