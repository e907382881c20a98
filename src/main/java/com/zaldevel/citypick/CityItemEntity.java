/*
 * One row of the city picker. Adjacent rows with the same title form a section, content and area
 * name are the two visible texts, and cityId identifies the chosen city.
 */
package com.zaldevel.citypick;

/**
 * 城市列表项，title为所在分组（首字母或“定位城市”）
 */
public class CityItemEntity {
	private String title;
	private String content;
	private String cityId;
	private String areaName;

	public CityItemEntity(String title, String content, String cityId, String areaName) {
		this.title = title;
		this.content = content;
		this.cityId = cityId;
		this.areaName = areaName;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCityId() {
		return cityId;
	}

	public String getAreaName() {
		return areaName;
	}
}
