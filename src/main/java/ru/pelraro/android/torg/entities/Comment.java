package ru.pelraro.android.torg.entities;

import java.io.Serializable;

/**
 * A user's comment on a goods card or an offer; date is in seconds since the epoch. Serializable,
 * as it travels in an Intent to the comment screen.
 */
public class Comment implements Serializable {
	/**
	 * A fixed id, so the serialized form does not depend on an id computed from the class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Null when the comment has no rating.
	 */
	private Double rating;
	private String author;
	/**
	 * A string of seconds since the epoch; it must be parsed before it can be formatted.
	 */
	private String date;
	private String body;
	private String pros;
	private String cons;

	public Double getRating() {
		return rating;
	}

	public void setRating(Double rating) {
		this.rating = rating;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getPros() {
		return pros;
	}

	public void setPros(String pros) {
		this.pros = pros;
	}

	public String getCons() {
		return cons;
	}

	public void setCons(String cons) {
		this.cons = cons;
	}
}
