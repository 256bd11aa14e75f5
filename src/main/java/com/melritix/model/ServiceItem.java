/*
 * Serializable bean for one scenic-area service entry that resolves its icon resource from the
 * type string.
 */
package com.melritix.model;

import com.melritix.R;

import java.io.Serializable;

/**
 * 景区服务项（景区详情里的服务面板）：名称和类型，类型与导览地图的 type 一致（park|toilet|wifi|business）
 */
public class ServiceItem implements Serializable {

    private String name;    // 名称
    private String type;    // 类型

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /** 按类型取图标，与导览地图上同类设施的按钮图标相同 */
    public int getDrawableRes() {
        // The literal is compared first, so a null type does not throw. Null, "business" and any
        // unmatched type all fall through to the shop icon.
        if ("park".equals(type)) {
            return R.drawable.r_btn4_p_nor;
        } else if ("toilet".equals(type)) {
            return R.drawable.r_btn2_wc_nor;
        } else if ("wifi".equals(type)) {
            return R.drawable.r_btn3_wifi_nor;
        }
        return R.drawable.r_btn5_shop_nor;
    }
}
