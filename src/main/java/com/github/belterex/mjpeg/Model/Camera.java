/*
 * Holds one camera's stored settings, its id, alias, address, port, credentials, image and video
 * paths, model name and group, built either from explicit values or from the current row of a
 * database cursor. CameraStream reads the IP, port, image path and credentials from it to build
 * each snapshot request. A groupId of -1 means the camera is in no group; it is the field's
 * default and also the value used when the row's group column is NULL. toString returns the alias.
 */
package com.github.belterex.mjpeg.Model;

import android.database.Cursor;

public class Camera {

    private int id;

    private String alias;
    private String ip;
    private String username;
    private String password;
    private String port;
    private String videoExtension;
    private String imageExtension;
    private String modelName;
    /**
     * -1 means no group; AddCameraActivity passes the same value for its "None" choice.
     */
    private int groupId = -1;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int id) {
        groupId = id;
    }

    /**
     * The parameter order differs from the field order (port comes before username, imageExtension
     * before videoExtension), so callers must follow this signature.
     */
    public Camera(int id, String alias, String ip, String port, String username, String password, String imageExtension, String videoExtension, String modelName, int group_id) {
        this.id = id;
        this.alias = alias;
        this.ip = ip;
        this.password = password;
        this.username = username;
        this.port = port;
        this.imageExtension = imageExtension;
        this.videoExtension = videoExtension;
        this.modelName = modelName;
        this.groupId = group_id;
    }

    /**
     * Every field is read by column name; SQL NULL in camera_group_id becomes -1.
     */
    public Camera(Cursor cursor) {
        // The cursor must already be positioned on a row that has all of these columns.
        this.id = cursor.getInt(cursor.getColumnIndex("Id"));
        this.alias = cursor.getString(cursor.getColumnIndex("Alias"));
        this.ip = cursor.getString(cursor.getColumnIndex("IP"));
        this.port = cursor.getString(cursor.getColumnIndex("Port"));
        this.username = cursor.getString(cursor.getColumnIndex("_Username"));
        this.password = cursor.getString(cursor.getColumnIndex("_Password"));
        this.imageExtension = cursor.getString(cursor.getColumnIndex("imageExtension"));
        this.videoExtension = cursor.getString(cursor.getColumnIndex("videoExtension"));
        this.modelName = cursor.getString(cursor.getColumnIndex("modelName"));
        int groupColumn = cursor.getColumnIndex("camera_group_id");
        // The NULL check is needed because SQLite's getInt reads NULL as 0, which would look like
        // a group with id 0.
        if (cursor.isNull(groupColumn))
            this.groupId = -1;
        else
            this.groupId = cursor.getInt(groupColumn);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getVideoExtension() {
        return videoExtension;
    }

    public void setVideoExtension(String videoExtension) {
        this.videoExtension = videoExtension;
    }

    public String getImageExtension() {
        return imageExtension;
    }

    public void setImageExtension(String imageExtension) {
        this.imageExtension = imageExtension;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    /**
     * Returns the alias, so adapters that show items through toString display the camera's alias.
     */
    public String toString() {
        return this.alias;
    }

}
