/*
 * Carries a service entry for a building, made of an id, name, icon image and building id, plus an
 * optional list of POI objects attached with setPoiList. fromJson builds one from JSON text whose
 * keys differ from the field names, and toString prints every field except the POI list.
 */
package com.jalbemex.common.model;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class NewBuinessClass implements Serializable
{
    private int id;
    private String name;
    private String image;
    private String buildingId;
    /**
     * Stays null until setPoiList is called; neither constructor nor fromJson fills it.
     */
    private List<POI> poiList;

    public NewBuinessClass()
    {
    }

    public NewBuinessClass(int id, String name, String image, String buildingId)
    {
        this.id = id;
        this.name = name;
        this.image = image;
        this.buildingId = buildingId;
    }

    public static NewBuinessClass fromJson(String json)
    {
        try
        {

            // Keys map as serviceName to name, iconUrl to image and buildId to buildingId, with id
            // read as an int. Any missing key or parse error yields null.
            JSONObject dataJson = new JSONObject(json);

            String name = dataJson.getString("serviceName");
            String image = dataJson.getString("iconUrl");
            String buildingId = dataJson.getString("buildId");
            int id = dataJson.getInt("id");
            return new NewBuinessClass(id, name, image, buildingId);

        } catch (Exception e)
        {
        }
        return null;
    }

    public String getBuildingId()
    {
        return buildingId;
    }

    public int getId()
    {
        return id;
    }

    public String getImage()
    {
        return image;
    }

    public String getName()
    {
        return name;
    }

    public List<POI> getPoiList()
    {
        return poiList;
    }

    public void setBuildingId(String buildingId)
    {
        this.buildingId = buildingId;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setImage(String image)
    {
        this.image = image;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setPoiList(List<POI> poiList)
    {
        this.poiList = poiList;
    }

    @Override
    public String toString()
    {
        // The id is turned into text with String.valueOf, and buildingId is printed without
        // quotes, unlike name and image.
        return "{" +
                "id=" + String.valueOf(id) +
                ", name='" + name + '\'' +
                ", image='" + image + '\'' +
                ", buildingId=" + buildingId +
                '}';
    }
}
