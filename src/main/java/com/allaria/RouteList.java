/*
 * String-only record holding an id, a route URL and a name.
 */
package com.allaria;

class RouteList{

    public String p_id;
    public String routeURL;
    public String name;

}
