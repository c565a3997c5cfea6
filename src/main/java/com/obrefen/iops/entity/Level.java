/*
 * Holds one building level mapped by Gson. The @SerializedName annotations tie snake_case JSON
 * keys such as level_name to camelCase fields, while id, nla and gfa have no annotation and so use
 * their field names as keys.
 */
package com.obrefen.iops.entity;

import com.google.gson.annotations.SerializedName;

public class Level {
	
	/**
	 * All three are strings, so any area figures in nla and gfa stay as text until a caller parses
	 * them.
	 */
	private String id,nla,gfa;
	@SerializedName("property_id")
	private String propertyId;
	@SerializedName("level_name")
	private String levelName;
	@SerializedName("floor_plan_img")
	private String floorPlanImg;
	@SerializedName("floor_plan_date")
	private String floorPlanDate;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPropertyId() {
		return propertyId;
	}
	public void setPropertyId(String propertyId) {
		this.propertyId = propertyId;
	}
	public String getLevelName() {
		return levelName;
	}
	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}
	public String getFloorPlanImg() {
		return floorPlanImg;
	}
	public void setFloorPlanImg(String floorPlanImg) {
		this.floorPlanImg = floorPlanImg;
	}
	public String getFloorPlanDate() {
		return floorPlanDate;
	}
	public void setFloorPlanDate(String floorPlanDate) {
		this.floorPlanDate = floorPlanDate;
	}
	public String getNla() {
		return nla;
	}
	public void setNla(String nla) {
		this.nla = nla;
	}
	public String getGfa() {
		return gfa;
	}
	public void setGfa(String gfa) {
		this.gfa = gfa;
	}
}
