package ru.pelraro.android.social.sharing.network.mymail;

import java.util.List;

import ru.pelraro.android.social.sharing.AccessTokenKeeper;
import ru.pelraro.android.social.sharing.ApplicationIdKeeper;
import ru.pelraro.android.social.sharing.AuthorizationStateKeeper;
import ru.pelraro.android.social.sharing.network.SocialNetworkApi;
import ru.pelraro.android.social.sharing.requests.PostInUserStreamRequest;
import ru.pelraro.android.social.sharing.requests.PostPhotoInUserStreamRequest;
import ru.pelraro.android.social.sharing.utils.Signature;

/**
 * @file MyMailApi.java
 * Класс для работы с api социальной сети Мой мир
 *
 */


public class MyMailApi extends SocialNetworkApi{

	/// id приложения Мой Мир на которому выполняются запросы
	private String appId = "";

	/// Вспомогательное значение для авторизации запросов
	private String sessionKey = "";

	/**
	 * Конструктор класса. Устанавливает appId и sessionKey запросов
	 * на основе сохраненных данных
	 */
	public MyMailApi() {
		// App id and session key are read once here. A token saved after construction is not seen
		// by this instance.
		super();
		this.appId = ApplicationIdKeeper.getApplicationId(AuthorizationStateKeeper.SocialNetworks.MyMail);
		this.sessionKey = AccessTokenKeeper.getAccessToken(AuthorizationStateKeeper.SocialNetworks.MyMail);
	}

	 /// На данный момент не реализовано. Возвращает null
	@Override
	public String postInUserStream(PostInUserStreamRequest request) {
		return null;
	}

	 /// На данный момент не реализовано. Возвращает null
	@Override
	public String postPhotoInUserStream(PostPhotoInUserStreamRequest request) {
		return null;
	}

	@Override
	public List<String> getFriendsIds(String userId) {
		// The public call always starts from the first friend.
		return this.getFriendsIds(userId, 0);
	}

	/**
	 * Выполняет запрос friends.get, начиная с номера offset
	 * @param offset - номер первого друга, начиная с которого получаем список друзей
	 * @return пока всегда null, ответ запроса не разбирается
	 */
	private List<String> getFriendsIds(String userId, int offset)
	{
			String url = "http://www.appsmail.ru/platform/api" + "?";

			// For the signature the pairs are joined with no separators. For example,
			// "app_id=1method=friends.getoffset=0session_key=S".
			String params = "app_id=" + this.appId +
							"method=friends." +
							"get" +
							"offset=" + offset +
							"session_key=" + this.sessionKey;

			String sig;
			if (userId != null && !userId.equals("")) {
				// A non-empty userId is put in front of the joined parameters before hashing, so
				// "42" gives MD5 of "42app_id=1method=...".
				sig = Signature.calculateHashMD5(userId + params);
			} else {
				sig = Signature.calculateHashMD5(params);
			}

			// The signature takes the parameters joined with no separator, the query with '&'.
			url += "app_id=" + this.appId + "&method=friends.get&offset=" + offset + "&session_key=" + this.sessionKey + "&sig=" + sig;
			// The response is discarded, and this method always returns null.
			requestsApi.makeGetRequest(url);
			return null;
	}

}
