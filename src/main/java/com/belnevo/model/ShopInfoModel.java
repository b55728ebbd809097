/*
 * Holds one shop's fields from a page in ShopModel: its id, name, picture path, address and
 * description, plus youhuitype and memberdiscount, all kept as strings.
 */
package com.belnevo.model;

/**
 * One shop row.
 */
public class ShopInfoModel {

	String id;
	String name;
	String shopimg;
	String youhuitype;
	String memberdiscount;
	String address;
	String description;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getShopimg() {
		return shopimg;
	}

	public String getYouhuitype() {
		return youhuitype;
	}

	public String getMemberdiscount() {
		return memberdiscount;
	}

	public String getAddress() {
		return address;
	}

	public String getDescription() {
		return description;
	}

}
