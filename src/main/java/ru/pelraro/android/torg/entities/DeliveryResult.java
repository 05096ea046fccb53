package ru.pelraro.android.torg.entities;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A row of a results list: a goods card (goods_id set, with a price bracket and an offers count) or
 * an offer of a shop (goods_id null, with a price and the shop's name).
 */
public class DeliveryResult {
	private String image;
	@JsonProperty("goods_name")
	private String goodsName;
	/**
	 * Null marks an offer row rather than a goods card row.
	 */
	@JsonProperty("goods_id")
	private String goodsId;
	@JsonProperty("offer_id")
	private String offerId;
	@JsonProperty("store_name")
	private String storeName;
	/**
	 * Set only on goods card rows; null on offer rows, including those made by
	 * CardOffer.toDeliveryResults.
	 */
	@JsonProperty("price_bracket")
	private PriceBracket priceBracket;
	private String currency;
	/**
	 * Reads as 0 on offer rows.
	 */
	@JsonProperty("offers_count")
	private int offersCount;
	private Double price;
	private Double rating;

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

	public String getOfferId() {
		return offerId;
	}

	public void setOfferId(String offerId) {
		this.offerId = offerId;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public PriceBracket getPriceBracket() {
		return priceBracket;
	}

	public void setPriceBracket(PriceBracket priceBracket) {
		this.priceBracket = priceBracket;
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

	public Double getRating() {
		return rating;
	}

	public void setRating(Double rating) {
		this.rating = rating;
	}

	/**
	 * The lowest price of a card's offers.
	 */
	public static class PriceBracket {
		private Double from;

		public Double getFrom() {
			return from;
		}

		public void setFrom(Double from) {
			this.from = from;
		}
	}
}
