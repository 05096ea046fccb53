/*
 * A best-price row mapped from JSON by Jackson; JsonProperty maps the snake_case keys, and the
 * other fields bind by their own names. Missing Double fields stay null, while the int offers
 * count reads as 0.
 */
package ru.pelraro.android.torg.entities;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A goods card whose best price fell below the average: price_change is the drop in per cent.
 */
public class BestPriceDeliveryResult {
	private String image;
	@JsonProperty("goods_name")
	private String goodsName;
	@JsonProperty("goods_id")
	private String goodsId;
	/**
	 * Null when the answer has no average price.
	 */
	@JsonProperty("price_avg")
	private Double priceAvg;
	private String currency;
	/**
	 * A primitive int, so an absent key gives 0, not null.
	 */
	@JsonProperty("offers_count")
	private int offersCount;
	private Double price;
	@JsonProperty("store_name")
	private String storeName;
	/**
	 * Null when the key is absent; callers must check it before unboxing.
	 */
	@JsonProperty("price_change")
	private Double priceChange;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public Double getPriceAvg() {
		return priceAvg;
	}

	public void setPriceAvg(Double priceAvg) {
		this.priceAvg = priceAvg;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public int getOffersCount() {
		return offersCount;
	}

	public void setOffersCount(int offersCount) {
		this.offersCount = offersCount;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public Double getPriceChange() {
		return priceChange;
	}

	public void setPriceChange(Double priceChange) {
		this.priceChange = priceChange;
	}
}
