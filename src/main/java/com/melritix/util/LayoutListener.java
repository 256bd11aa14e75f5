package com.melritix.util;

/**
 * 页面布局的标记接口（BaseActivity实现）
 */
public interface LayoutListener {
}
