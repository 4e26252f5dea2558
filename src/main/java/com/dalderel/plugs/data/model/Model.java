/*
 * Value object whose fields are set once by the constructor and never changed. The URL fields hold
 * paths, for example "/video2.mjpg", which StartTest reads back from the stored models.
 */
package com.dalderel.plugs.data.model;

/**
 * A camera model, one row of the cameraModels table, with the URL paths of its still image and
 * its MJPEG video.
 */
public class Model {

    private int id;
    private String name;
    private String imageUrl;
    private String videoUrl;

    public Model(int id, String name, String imageUrl, String videoUrl) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
        this.videoUrl = videoUrl;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
