/*
 * The body of the offer-details answer, extending ResponseBody like CatalogItem. Unlike
 * CatalogItem, its stores and comments counts are Integer objects. An absent count is therefore
 * null rather than 0, and reading it as an int throws NullPointerException. Price and rating are
 * Double objects and may also be null.
 */
package ru.pelraro.android.torg.entities;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

import ru.pelraro.android.torg.server.AbstractServerResponse;

/**
 * An offer of a shop: the body of the offer-details answer.
 */
public class OffersItem extends AbstractServerResponse.ResponseBody {
	@JsonProperty("offer_id")
	private String offerId;
	@JsonProperty("goods_name")
	private String goodsName;
	private String image;
	private List<String> pictures;
	/**
	 * Null when the answer has no price.
	 */
	private Double price;
	private String currency;
	private Double rating;
	private String url;
	private String phone;
	@JsonProperty("stores_count")
	private Integer storesCount;
	@JsonProperty("comments_count")
	private Integer commentsCount;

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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public List<String> getPictures() {
		return pictures;
	}

	public void setPictures(List<String> pictures) {
		this.pictures = pictures;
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public Integer getStoresCount() {
		return storesCount;
	}

	public void setStoresCount(Integer storesCount) {
		this.storesCount = storesCount;
	}

	public Integer getCommentsCount() {
		return commentsCount;
	}

	public void setCommentsCount(Integer commentsCount) {
		this.commentsCount = commentsCount;
	}
}
