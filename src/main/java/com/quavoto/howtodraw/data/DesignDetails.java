package com.quavoto.howtodraw.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Where the image of a step was saved on the device.
 */
@DatabaseTable(tableName = "design_details")
public class DesignDetails {
    @DatabaseField(generatedId = true)
    public Integer id;
    @DatabaseField(columnName = "image url")
    public String imageurl;
    @DatabaseField(columnName = "image address")
    public String imageaddress;
    @DatabaseField
    public boolean fav;
}
