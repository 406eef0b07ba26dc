/*
 * Holds one VIP purchase option built from a map by toIns. Prices are kept as whole numbers and
 * turned into two-decimal text for display. getFinalPrice, getGapPrice and getProductIdByPm use
 * the gap price when it is positive and fall back to the regular price otherwise. toIns never
 * reads gapPrice, which is set only through setGapPrice.
 */
package com.daltetec.com.xichuangzhu.model;

import java.text.DecimalFormat;
import java.util.Map;

public class VipProductInfo {

	public int months;
	public boolean isPremium;
	public boolean isAutoRenew;
	public boolean availableForAliCyclePay;
	private int price;
	private int gapPrice;
	private int originalPrice;
	private String productId;

	public String getProductName() {
		// For auto-renew options, 1, 3, 6 and 12 months get fixed labels and any other count goes
		// into a template. Options that do not renew get the month count plus a unit, so 3 becomes
		// "3个月".
		if (isAutoRenew) {
			if (months == 1) {
				return "连续包月";
			} else if (months == 3) {
				return "连续包季";
			} else if (months == 6) {
				return "连续包半年";
			} else if (months == 12) {
				return "连续包年";
			} else {
				return "连续包" + months + "个月";
			}
		}
		return months + "个月";
	}

	public int getFinalPrice(boolean needGap){
		// Example: with price 30 and gapPrice 12, true gives 12 and false gives 30. If gapPrice is
		// 0, both give 30.
		if(needGap){
			if(gapPrice > 0){
				return gapPrice;
			}
			return price;
		}
		return price;
	}
	public String getPrice() {
		return convertPriceTxt(price);
	}

	public String getOriginalPrice(){
		// Returns "" rather than formatting a zero or negative original price.
		if(originalPrice <= 0){
			return "";
		}
		return convertPriceTxt(originalPrice);
	}

	public String getGapPrice(){
		// A non-positive gap price falls back to the formatted regular price.
		if(gapPrice <= 0){
			return getPrice();
		}
		return convertPriceTxt(gapPrice);
	}

	public void setGapPrice(int price){
		this.gapPrice = price;
	}

	/**
	 * @param checkGap  是否检查gap
	 * @return 商品id
	 */
	public String getProductIdByPm(boolean checkGap){
		if(isPremium){
			// Only premium options with checkGap build a gap id: a fixed prefix followed by
			// getFinalPrice(true). A gap price of 12 makes the id end in ".12". Every other case
			// returns productId.
			if(checkGap){
				return "com.example.xcz.gap."+getFinalPrice(true);
			}
			return productId;
		}
		return productId;
	}

	public String getProductIdForAli(){
		return productId;
	}
	private String convertPriceTxt(int price) {
		// "#.00" drops the integer digit for zero, so 0 formats as ".00" and 30 as "30.00".
		DecimalFormat format = new DecimalFormat("#.00");
		return format.format(price);
	}

	/**
	 * Keys that are absent or null leave the defaults of 0, false or null. The casts on Object
	 * require Integer, Boolean and String values, and any other type throws ClassCastException.
	 */
	public static VipProductInfo toIns(Map map) {
		VipProductInfo ins = new VipProductInfo();
		if (map.containsKey("price") && map.get("price") != null) {
			ins.price = (int) map.get("price");
		}
		if (map.containsKey("isPremium") && map.get("isPremium") != null) {
			ins.isPremium = (boolean) map.get("isPremium");
		}
		if (map.containsKey("months") && map.get("months") != null) {
			ins.months = (int) map.get("months");
		}
		if (map.containsKey("originalPrice") && map.get("originalPrice") != null) {
			ins.originalPrice = (int) map.get("originalPrice");
		}
		if (map.containsKey("isAutoRenew") && map.get("isAutoRenew") != null) {
			ins.isAutoRenew = (boolean) map.get("isAutoRenew");
		}
		if (map.containsKey("productId") && map.get("productId") != null) {
			ins.productId = (String) map.get("productId");
		}
		if (map.containsKey("availableForAliCyclePay") && map.get("availableForAliCyclePay") != null) {
			ins.availableForAliCyclePay = (boolean) map.get("availableForAliCyclePay");
		}
		return ins;
	}
}
