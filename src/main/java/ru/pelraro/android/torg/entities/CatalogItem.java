/*
 * The body of the card-details answer; it extends ResponseBody so the details service can return
 * it, and CardActivity reads it from getResponse. The counts are primitive ints, so an absent key
 * reads as 0, and CardActivity shows a button only when its count is above 0. Pictures, price
 * bracket and rating may be null, and CardActivity checks each one before use.
 */
package ru.pelraro.android.torg.entities;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

import ru.pelraro.android.torg.server.AbstractServerResponse;

/**
 * A goods card: the body of the card-details answer, with the price range of its offers.
 */
public class CatalogItem extends AbstractServerResponse.ResponseBody {
	@JsonProperty("goods_name")
	private String goodsName;
	/**
	 * Null or empty hides the card's gallery.
	 */
	private List<String> pictures;
	@JsonProperty("price_bracket")
	private PriceBracket priceBracket;
	private String currency;
	/**
	 * Null shows as 0 stars.
	 */
	private Double rating;
	@JsonProperty("offers_count")
	private int offersCount;
	@JsonProperty("stores_count")
	private int storesCount;
	@JsonProperty("comments_count")
	private int commentsCount;
	@JsonProperty("news_count")
	private int newsCount;

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public List<String> getPictures() {
		return pictures;
	}

	public void setPictures(List<String> pictures) {
		this.pictures = pictures;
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

	public Double getRating() {
		return rating;
	}

	public void setRating(Double rating) {
		this.rating = rating;
	}

	public int getOffersCount() {
		return offersCount;
	}

	public void setOffersCount(int offersCount) {
		this.offersCount = offersCount;
	}

	public int getStoresCount() {
		return storesCount;
	}

	public void setStoresCount(int storesCount) {
		this.storesCount = storesCount;
	}

	public int getCommentsCount() {
		return commentsCount;
	}

	public void setCommentsCount(int commentsCount) {
		this.commentsCount = commentsCount;
	}

	public int getNewsCount() {
		return newsCount;
	}

	public void setNewsCount(int newsCount) {
		this.newsCount = newsCount;
	}

	/**
	 * The lowest and the highest price of the card's offers; both null when it has none.
	 */
	public static class PriceBracket {
		/**
		 * The lower bound; the price text is written only when it is set.
		 */
		private Double from;
		/**
		 * May be null even when the lower bound is set, and is passed on as it is.
		 */
		private Double to;

		public Double getFrom() {
			return from;
		}

		public void setFrom(Double from) {
			this.from = from;
		}

		public Double getTo() {
			return to;
		}

		public void setTo(Double to) {
			this.to = to;
		}
	}
}
