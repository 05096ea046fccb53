package ru.pelraro.android.social.sharing.network;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import ru.pelraro.android.social.sharing.AuthorizationStateKeeper;
import ru.pelraro.android.social.sharing.WebViewWithProgressBar;
import ru.pelraro.android.social.sharing.utils.PreferencesService;

/**
 * @file SocialNetworkAuthorizator.java
 * Абстрактный предок для классов авторизации в разных социальных сетях
 *
 */

public abstract class SocialNetworkAuthorizator {

	/**
	 * Отображает окно для авторизации в социальной сети
	 */
	public abstract void authorize(WebViewWithProgressBar webView);


	/// Хранит код социальной сети, для которой будет производиться авторизация
	protected AuthorizationStateKeeper.SocialNetworks socialNetwork = null;

	/**
	 * Инициализация имени социальной сети
	 * @param socialNetwork - код социальной  сети, для которой будет производиться авторизация
	 */
	protected void initSocialNetworkName(AuthorizationStateKeeper.SocialNetworks socialNetwork) {
		this.socialNetwork = socialNetwork;
	}

	/// Вспомогательный класс для отправки запросов
	protected RequestsApi requestsApi = new RequestsApi();

	///Вспомогательный класс для получения сохраненных данных
	protected PreferencesService preferencesService = new PreferencesService();

	/**
	 * Сохранить параметры авторизации, полученные в процессе.
	 * Реализация отличается в разных соц.сетях
	 * @param parameters - параметры авторизации
	 */
	abstract protected void saveAuthorizingParameters(HashMap<String, String> parameters);

	/**
	 * Возвращает параметры в виде "ключ"="значение"&... в виде Hashmap
	 * @param urlString - строка url, из которой возвращаются параметры
	 */
	protected HashMap<String, String> getParametersFromUrl(String urlString) {
		// A malformed URL leaves this empty string in place, so the method returns an empty map.
		String parameters = "";
		try {
			URL url = new URL(urlString);
			parameters = url.getQuery();
			if (parameters == null) {
				parameters = url.getRef();
			} else {
				// With a query but no fragment this appends "&null". The parser drops that piece
				// because it has no '='.
				parameters = parameters + "&" + url.getRef();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		return parseUrlParameters(parameters);
	}

	/**
	 * Разбирает в виде "ключ"="значение"& и возвращает в виде HashMap
	 * @param parameters - строка параметров
	 * @return параметры
	 */
	protected HashMap<String, String> parseUrlParameters(String parameters) {
		HashMap<String, String> result = new HashMap<String, String>();
		if (parameters != null) {
			String[] parametersArray = parameters.split("&");
			for (String param:parametersArray) {
				// Only pieces with exactly one '=' are kept. "k=a=b" and "k=" are both dropped.
				// Values are not URL-decoded, and for a repeated key the last one wins.
				String[] parameterParts = param.split("=");
				if (parameterParts.length == 2) {
					result.put(parameterParts[0], parameterParts[1]);
				}
			}
		}

		return result;
	}
}
