/*
 * Mutable bean for one group header in search results, filled through setters; fields start as
 * null or 0.
 */
package com.melritix.model;

/**
 * 搜索结果的分组
 */
public class SearchGroup {

    private String groupName;   // 分组名称
    private int status;
    /**
     * Stays 0 until setChildCount is called.
     */
    private int childCount;     // 子项个数

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }
}
