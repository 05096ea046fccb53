package ru.pelraro.android.social.sharing.network;

import java.util.List;

import ru.pelraro.android.social.sharing.requests.PostInUserStreamRequest;
import ru.pelraro.android.social.sharing.requests.PostPhotoInUserStreamRequest;
import ru.pelraro.android.social.sharing.utils.PreferencesService;

/**
 * @file SocialNetworkApi.java
 * Абстрактный предок для классов работы с api разных социальных сетей
 *
 */

public abstract class SocialNetworkApi {

	/**
	 * Post message to user stream
	 *
	 * @param request - parameters for post updates request
	 * @return post message id
	 */
	public abstract String postInUserStream(PostInUserStreamRequest request);
	/**
	 * Post message with photo to user stream
	 *
	 * @param request - parameters for post updates with photo request
	 * @return post message id
	 */
	public abstract String postPhotoInUserStream(PostPhotoInUserStreamRequest request);

	/**
	 * Получение списка друзей пользователя в социальной сети
	 * @param userId - id пользователя, для которого получаем список друзей
	 * @return список id друзей
	 */
	public abstract List<String> getFriendsIds(String userId);

	/// Вспомогательный класс для отправки запросов
	protected RequestsApi requestsApi = new RequestsApi();

	///Вспомогательный класс для получения сохраненных данных
	protected PreferencesService preferencesService = new PreferencesService();
}
