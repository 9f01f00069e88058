/*
 * One ad as parsed with fastjson: its images, texts, click URL, video URL and tracker URL arrays.
 */
package com.cybevik.ads.adexpress.network;

/**
 * One ad of the ad server's JSON array, read and written with fastjson.
 */
public class NativeResponse {
    /**
     * Fields are public and also have getters; a field absent from the JSON stays null.
     */
    public String iconimage, mainimage, title, text, ctatext, clk, video;
    public String[] clktracker, imptracker;

    public String getIconimage() {
        return iconimage;
    }

    public String getMainimage() {
        return mainimage;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getCtatext() {
        return ctatext;
    }

    public String getClk() {
        return clk;
    }

    public String getVideo() {
        return video;
    }

    public String[] getClktracker() {
        return clktracker;
    }

    public String[] getImptracker() {
        return imptracker;
    }
}
