/*
 * Three plain constants with no fields or methods; their ordinals follow declaration order.
 */
package com.melritix.constant;

/**
 * 美化图片的列表项类型
 */
public enum ItemType {
    FILTER,     // 滤镜
    BOUND,      // 边框
    PICTEXT     // 图文
}
