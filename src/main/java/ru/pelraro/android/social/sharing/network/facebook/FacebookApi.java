package ru.pelraro.android.social.sharing.network.facebook;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import ru.pelraro.android.social.sharing.AccessTokenKeeper;
import ru.pelraro.android.social.sharing.AuthorizationStateKeeper;
import ru.pelraro.android.social.sharing.network.SocialNetworkApi;
import ru.pelraro.android.social.sharing.requests.PostInUserStreamRequest;
import ru.pelraro.android.social.sharing.requests.PostPhotoInUserStreamRequest;

/**
 * @file FacebookApi.java
 * Класс для работы с api социальной сети Facebook
 *
 */


public class FacebookApi extends SocialNetworkApi {

	/**
	 * Post message to Facebook user stream
	 *
	 * @param request - parameters for post updates request
	 * @return post message id
	 */
	 public String postInUserStream(PostInUserStreamRequest request) {
		// A null request fails fast here instead of failing later inside the private overload.
		if (request == null) {
			throw new IllegalArgumentException("parameter is null");
		}

		return postInUserStream(request.getUserId(), request.getMessage());
	}

	/**
	 * Post message with photo to Facebook user stream
	 *
	 * @param request - parameters for post updates with photo request
	 * @return post message id
	 */
	public String postPhotoInUserStream(PostPhotoInUserStreamRequest request) {
		if (request == null) {
			throw new IllegalArgumentException("parameter is null");
		}

		return postPhotoInUserStream(request.getUserId(), request.getMessage(), request.getPhotoUrl());
	}

	 /// На данный момент не реализовано. Возвращает null.
	 public List<String> getFriendsIds(String userId) {
		 // Callers get null, not an empty list.
		 return null;
	}

	 /**
	  * Отправляет запрос "опубликовать сообщение в ленте" пользователя
	  * @param userId - id пользователя, на стену которого отправляется запись
	  * @param message - сообщение
	  * @return id сообщения
 	  */
	private String postInUserStream(String userId, String message)
	{
		// An empty photo URL posts text only. The "&picture=" parameter is still sent, just with
		// an empty value.
		return postPhotoInUserStream(userId, message, "");
	}

	/**
	  * Отправляет запрос "опубликовать сообщение с фотографией в ленте" пользователя
	  * @param userId - id пользователя, на стену которого отправляется запись
	  * @param message - сообщение
	  * @param photoUrl - url фотографии
	  * @return id сообщения
 	  */
	private String postPhotoInUserStream(String userId, String message, String photoUrl)
	{
		// This throws IllegalStateException, not IllegalArgumentException, so a null user id or
		// message from a request surfaces as a different exception type.
		if (userId == null || message == null || photoUrl == null) {
			throw new IllegalStateException("parameters are null");
		}

		StringBuilder url = new StringBuilder("https://graph.facebook.com/");
		url.append(userId).append("/").append("feed");


		StringBuilder body = new StringBuilder();

		body.append("access_token=");
		// The stored token is appended without encoding. Only the message and picture values are
		// URL-encoded.
		body.append(AccessTokenKeeper.getAccessToken(AuthorizationStateKeeper.SocialNetworks.Facebook));
		body.append("&message=");
		// The one-argument URLEncoder.encode uses the platform default charset, which is UTF-8 on
		// Android.
		body.append(URLEncoder.encode(message));
		body.append("&picture=");
		body.append(URLEncoder.encode(photoUrl));

		// No extra headers are sent. Whatever makePostRequest returns is passed to the caller as
		// the post id.
		return requestsApi.makePostRequest(url.toString(), new HashMap<String, String>(), body.toString());
	}
}
