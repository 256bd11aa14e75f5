/*
 * Stand-in for the app maker's API client (not public), written from the app's calls alone:
 * Result of ApiClient.queryMyTimeTravel.
 */
package com.sdk.api.client.core.bean.travel.photo;

import java.io.Serializable;
import java.util.List;

public class TimeTravelListResult implements Serializable {

    public Boolean isSuccess;
    public List<TimeTravelDto> dtoList;

    public Boolean getIsSuccess() {
        return isSuccess;
    }

    public List<TimeTravelDto> getDtoList() {
        return dtoList;
    }
}
