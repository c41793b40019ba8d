/*
 * Plain holder for one saved image row: the database id, the name shown in the list, and the file
 * path on disk. A rename can store a name without the file's extension while the path keeps it.
 */
package com.jalnedor.codec.facebookdownloader.model;

/**
 * A saved image as stored by DatabaseHelper: id 0 until the row is saved.
 */
public class Image {

    private int id;
    private String name;
    private String path;

    public Image() {
    }

    public Image(int id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
