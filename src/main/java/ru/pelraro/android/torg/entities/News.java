package ru.pelraro.android.torg.entities;

/**
 * A news item of a goods card; date is in seconds since the epoch.
 */
public class News {
	private String title;
	private String body;
	/**
	 * Seconds since the epoch, as a string.
	 */
	private String date;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
