/*
 * Public fields and accessors reach the same state; the constructor fills text, icon resource,
 * notification settings and viewStyle, while the URLs, trackingLink and statisticsUrl stay null
 * until set.
 */
package ru.pelraro.android.torg.entities;

/**
 * Сущность, что хранит набор данных, что будет отображен в sidebar
 */
public class SideBarEntry {
	public static final int PROMO = 0;
	public static final int PROMO_HEADER = 1;
	public static final int MENU_ITEM = 2;
	public static final int COPYRIGHT = 3;

	public String text;
	public String textForNotification;
	public String drawableUrl;
	public String statusUrl;
	public int drawableResource;
	public boolean isNotificationEnabled;
	public int viewStyle;
	private String trackingLink;

	private String statisticsUrl;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTrackingLink() {
		return trackingLink;
	}

	public void setTrackingLink(String trackingLink) {
		this.trackingLink = trackingLink;
	}

	/**
	 * drawableUrl and statusUrl are not set here and stay null until assigned directly through
	 * their public fields.
	 */
	public SideBarEntry(String text, int drawableResource, boolean isNotificationEnabled, String textForNotification, int viewStyle) {
		this.text = text;
		this.drawableResource = drawableResource;
		this.isNotificationEnabled = isNotificationEnabled;
		this.textForNotification = textForNotification;
		this.viewStyle = viewStyle;
	}

	/**
	 * Записываем ссылку для отправки статистики
     */
	public void setStatisticsUrl(String url) {
		statisticsUrl = url;
	}

	/**
	 * Получаем ссылку для отправки статистики
     */
	public String getStatisticsUrl() {
		return statisticsUrl;
	}
}
