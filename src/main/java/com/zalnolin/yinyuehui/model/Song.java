package com.zalnolin.yinyuehui.model;

/**
 * An audio file found on the device: its title and path.
 */
public class Song {
    public String song;
    public String path;
}
