/*
 * String-only record holding an id, audio URL, coordinates and name.
 */
package com.allaria;

class GuideList {

    public String p_id;
    public String audioURL;
    public String GPS_X;
    public String GPS_Y;
    public String map_X;
    public String map_Y;
    public String name;


}
