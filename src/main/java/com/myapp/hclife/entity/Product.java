/*
 * Holds one dish as server strings plus sum_count, the number of portions ordered, and can be
 * written by Java serialization. The string fields start as "" rather than null, so reads return
 * "" until a setter stores something else. price stays text; OrderUtil parses it with
 * Float.parseFloat when totalling, so it must hold a number there.
 */
package com.myapp.hclife.entity;

import java.io.Serializable;

/**
 * 菜品，sum_count 是点的份数
 */
public class Product implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id = "";
	private String category_id = "";
	private String name = "";
	private String price = "";
	private String memo = "";
	private String img_url = "";
	private String body = "";
	/**
	 * Starts at 0. OrderUtil multiplies the price by it for subtotals and writes it as the count
	 * in the foods parameter.
	 */
	private int sum_count;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getSum_count() {
		return sum_count;
	}

	public void setSum_count(int sum_count) {
		this.sum_count = sum_count;
	}
}
