/*
 * An offer of a shop on a card, mapped from JSON by Jackson. toDeliveryResults turns a list of
 * offers into results-list rows.
 */
package ru.pelraro.android.torg.entities;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * An offer of a shop on a goods card.
 */
public class CardOffer {
	@JsonProperty("offer_id")
	private String offerId;
	@JsonProperty("goods_name")
	private String goodsName;
	@JsonProperty("store_name")
	private String storeName;
	private Double price;
	private String currency;
	private Double rating;

	public String getOfferId() {
		return offerId;
	}

	public void setOfferId(String offerId) {
		this.offerId = offerId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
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

	/**
	 * Offer rows for the results adapter: no goods id, so each row shows as an offer.
	 */
	public static List<DeliveryResult> toDeliveryResults(List<CardOffer> offers) {
		// Keeps the order of the offers; an empty list gives an empty list, and a null list throws
		// on the loop.
		List<DeliveryResult> results = new ArrayList<DeliveryResult>();
		for (CardOffer offer : offers) {
			// Image, goods id, price bracket and offers count are left unset, so each row has a
			// null goods id and 0 offers.
			DeliveryResult result = new DeliveryResult();
			result.setOfferId(offer.getOfferId());
			result.setGoodsName(offer.getGoodsName());
			result.setStoreName(offer.getStoreName());
			result.setPrice(offer.getPrice());
			result.setCurrency(offer.getCurrency());
			result.setRating(offer.getRating());
			results.add(result);
		}
		return results;
	}
}
