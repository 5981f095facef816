/*
 * Holds the data printed on one food order's delivery note: customer contact and address, order
 * and delivery times, the list of Dish items, fees, total, and the person in charge. The
 * constructor fills the core order fields, and the rest are filled through setters. The title and
 * the ad start with fixed default texts. setPayType and setOrderType store a display label instead
 * of the value passed in, so their getters return that label.
 */
package com.bravara.print;

import java.util.List;

/**
 * 打印派送单的对象模型
 * 
 */
public class YNCJDeliveryNote {
	/**
	 * Default heading text for every note; setTitle replaces it.
	 */
	private String title = "示例学院帮打饭平台";
	private String ad = "吃喝在食堂,安全、卫生有保障!";// 广告语

	private String orderNo;// 订单号
	private String tel;// 手机号
	private String name;// 姓名
	private String address;// 用户地址
	private String orderTime;// 点餐时间
	private String deliverTime;// 送达时间
	/**
	 * The constructor and setItem both keep the caller's list reference, so later changes to that
	 * list show up on the note.
	 */
	private List<Dish> item;// 购买的食品
	/**
	 * Money amounts are kept as strings and never parsed, so the caller chooses their formatting.
	 */
	private String deliveryPrice;// 配送费
	private String remark;// 备注
	private String total;// 订单总价
	private String chargeTel;// 负责人电话
	private String chargeName;// 负责人名称
	private String orderType;// 送饭，自取
	private String canteenName;// 送饭食堂名称
	private String payType;// 支付方式
	
	/**
	 * Leaves every field except title and ad null until the setters run.
	 */
	public YNCJDeliveryNote(){};

	/**
	 * deliverTime, chargeTel, chargeName, orderType, canteenName and payType are not set here and
	 * stay null until their setters are called.
	 */
	public YNCJDeliveryNote(String orderNo, String tel, String name, String address, String orderTime, List<Dish> item,
			String deliveryPrice, String remark, String total) {
		this.orderNo = orderNo;
		this.tel = tel;
		this.name = name;
		this.address = address;
		this.orderTime = orderTime;
		this.item = item;
		this.deliveryPrice = deliveryPrice;
		this.remark = remark;
		this.total = total;
	}

	public String getDeliverTime() {
		return deliverTime;
	}

	public void setDeliverTime(String deliverTime) {
		this.deliverTime = deliverTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
		if (address.contains("自取")){
		}
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public List<Dish> getItem() {
		return item;
	}

	public void setItem(List<Dish> item) {
		this.item = item;
	}

	public String getDeliveryPrice() {
		return deliveryPrice;
	}

	public void setDeliveryPrice(String deliveryPrice) {
		this.deliveryPrice = deliveryPrice;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getAd() {
		return ad;
	}

	public void setAd(String ad) {
		this.ad = ad;
	}

	public String getChargeTel() {
		return chargeTel;
	}

	public void setChargeTel(String chargeTel) {
		this.chargeTel = chargeTel;
	}

	public String getChargeName() {
		return chargeName;
	}

	public void setChargeName(String chargeName) {
		this.chargeName = chargeName;
	}
	
	public String getPayType() {
		return payType;
	}

	/**
	 * Maps a code to a label: "1" gives the cash label, "2" the online label and "3" the
	 * signed-bill label. Any other value matches no branch, so payType keeps its previous label,
	 * or null if it was never set.
	 */
	public void setPayType(String payType) {
		//1为现金结算，2为线上支付,3签单
		if(payType.equals("1")){
			this.payType = "现金支付";
		}
		else if(payType.equals("2")){
			this.payType = "在线支付";
		}
		else if(payType.equals("3")){
			this.payType = "签单";
		}
	}
	
	public String getCanteenName() {
		return canteenName;
	}

	public void setCanteenName(String canteenName) {
		this.canteenName = canteenName;
	}
	public String getOrderType() {
		return orderType;
	}

	/**
	 * An empty string gives 点餐, exactly "餐厅自取" gives 自取, and anything else, for example "送饭",
	 * gives 外卖.
	 */
	public void setOrderType(String orderType) {
		if(orderType.length()==0){
			this.orderType = "点餐";
		}
		else if(orderType.equals("餐厅自取")){
			this.orderType = "自取";
		}
		else{
			this.orderType = "外卖";
		}
	}
}
