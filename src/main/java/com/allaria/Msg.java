/*
 * Groups one SpotInfo with lists of RouteList, GuideList and WcList records.
 */
package com.allaria;

import java.util.List;

class Msg {

    public SpotInfo spotInfo;
    public List<RouteList> routeList;
    public List<GuideList> guideList;
    public List<WcList> wcList;


}
