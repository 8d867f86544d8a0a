package com.ixriza.sdk.social.web.model;

import java.util.List;

/**
 * Params of uploadImage (one path) and uploadMultiImages (paths); sizes 0 mean the defaults.
 */
public class UploadWrapper {

    private String url;
    private String params;
    private String path;
    private List<String> paths;
    private int width;
    private int height;
    private int limitSize;

    public String getUrl() {
        return url;
    }

    public String getParams() {
        return params;
    }

    public String getPath() {
        return path;
    }

    public List<String> getPaths() {
        return paths;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getLimitSize() {
        return limitSize;
    }
}
