/*
 * Mutable holder pairing a path with a region given as a float top x/y position and an integer
 * width and height.
 */
package com.dalvatec.common.player.coolshotplayer.filter;

public class RegionSegment {
    public String path;
    public float region_top_x;
    public float region_top_y;
    public int region_width;
    public int region_height;

    public RegionSegment(){

    }

    public RegionSegment(String path, float top_x, float top_y, int width, int height){
        this.path = path;
        this.region_top_x = top_x;
        this.region_top_y = top_y;
        this.region_width = width;
        this.region_height = height;
    }

}
