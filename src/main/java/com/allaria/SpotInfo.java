/*
 * String-only record holding id, name, map URL and two coordinate pairs.
 */
package com.allaria;

class SpotInfo {

    public String id;
    public String name;
    public String mapUrl;
    public String GPS_X;
    public String GPS_Y;
    public String map_X;
    public String map_Y;

}
