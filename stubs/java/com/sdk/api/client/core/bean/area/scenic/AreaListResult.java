/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * Result of ApiClient's area lists.
 */
package com.sdk.api.client.core.bean.area.scenic;

import java.io.Serializable;
import java.util.List;

public class AreaListResult implements Serializable {

    public Boolean isSuccess;
    public List<AreaDto> dtoList;

    public Boolean getIsSuccess() {
        return isSuccess;
    }

    public List<AreaDto> getDtoList() {
        return dtoList;
    }
}
