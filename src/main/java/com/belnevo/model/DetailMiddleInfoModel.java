/*
 * Carries one record as plain strings, with a getter and a setter for each field and no checks.
 * Any field is null until its setter runs, and any value, empty or not, is stored as given. Each
 * of bak1 to bak6 has a matching field with "name" appended, and nvgspent has nvgspentname.
 */
package com.belnevo.model;

public class DetailMiddleInfoModel {

	/**
	 * The fields are package-private, so classes in com.belnevo.model can read and write them
	 * without the accessors; each one defaults to null.
	 */
	String createtime, membername, state, bak1, bak2, bak3, bak4, bak5, bak6,
			bak1name, bak2name, bak3name, bak4name, bak5name, bak6name, id,
			imgs, nvgspent, shopid,nvgspentname;

	public String getMembername() {
		return membername;
	}

	public void setMembername(String membername) {
		this.membername = membername;
	}

	public String getImgs() {
		return imgs;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	public String getNvgspent() {
		return nvgspent;
	}

	public void setNvgspent(String nvgspent) {
		this.nvgspent = nvgspent;
	}

	/**
	 * The six bak getter and setter pairs, and their name variants, work the same way, and each
	 * one reads or writes only its own field.
	 */
	public String getBak1() {
		return bak1;
	}

	public void setBak1(String bak1) {
		this.bak1 = bak1;
	}

	public String getBak1name() {
		return bak1name;
	}

	public void setBak1name(String bak1name) {
		this.bak1name = bak1name;
	}

	public String getBak2() {
		return bak2;
	}

	public void setBak2(String bak2) {
		this.bak2 = bak2;
	}

	public String getBak2name() {
		return bak2name;
	}

	public void setBak2name(String bak2name) {
		this.bak2name = bak2name;
	}

	public String getBak3() {
		return bak3;
	}

	public void setBak3(String bak3) {
		this.bak3 = bak3;
	}

	public String getBak3name() {
		return bak3name;
	}

	public void setBak3name(String bak3name) {
		this.bak3name = bak3name;
	}

	public String getBak4() {
		return bak4;
	}

	public void setBak4(String bak4) {
		this.bak4 = bak4;
	}

	public String getBak4name() {
		return bak4name;
	}

	public void setBak4name(String bak4name) {
		this.bak4name = bak4name;
	}

	public String getBak5() {
		return bak5;
	}

	public void setBak5(String bak5) {
		this.bak5 = bak5;
	}

	public String getBak5name() {
		return bak5name;
	}

	public void setBak5name(String bak5name) {
		this.bak5name = bak5name;
	}

	public String getBak6() {
		return bak6;
	}

	public void setBak6(String bak6) {
		this.bak6 = bak6;
	}

	public String getBak6name() {
		return bak6name;
	}

	public void setBak6name(String bak6name) {
		this.bak6name = bak6name;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getShopid() {
		return shopid;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	public String getNvgspentname() {
		return nvgspentname;
	}

	public void setNvgspentname(String nvgspentname) {
		this.nvgspentname = nvgspentname;
	}

}
