/*
 * Gson target whose response list holds the friend ids returned by friends.get.
 */
package ru.pelraro.android.social.sharing.network.vkontakte.responses;

import java.util.List;

public class GetVkontakteFriendsResponse {
    public List<String> response;
}
