/*
 * String-only record of GPS and map coordinate pairs without identifier.
 */
package com.allaria;

class WcList {

    public String GPS_X;
    public String GPS_Y;
    public String map_X;
    public String map_Y;

}
