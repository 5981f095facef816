/*
 * Holds one dish's name, count and total as the text it was given; with no setters, the values do
 * not change after construction.
 */
package com.bravara.print;

/**
 * 派送单上的一道菜：名称、份数、金额
 */
public class Dish {
	private String name;
	private String count;
	private String total;

	public Dish(String name, String count, String total) {
		this.name = name;
		this.count = count;
		this.total = total;
	}

	public String getName() {
		return name;
	}

	public String getCount() {
		return count;
	}

	public String getTotal() {
		return total;
	}
}
