/*
 * Holds the settings that Sharing.authorize copies into the keepers. The fourth constructor
 * argument lands in consumerSecretKeyForTwitter, which is read only for Twitter, and okPublicKey
 * is read only for OK.
 */
package ru.pelraro.android.social.sharing.entities;

public class AuthorizationParameters {
	public String applicationId;
	public String redirectUri;
	public String secretKey;
	public String consumerSecretKeyForTwitter;
	public String okPublicKey;
	
	public AuthorizationParameters(String applicationId, String redirectUri, String secretKey, String consumerSecretKey, String okPublicKey) {
		this.applicationId = applicationId;
		this.redirectUri = redirectUri;
		this.secretKey = secretKey;
		this.consumerSecretKeyForTwitter = consumerSecretKey;
		this.okPublicKey = okPublicKey;
	}

}
