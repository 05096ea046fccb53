/*
 * Maps the start reply. Besides the standard header, the body holds the client id and server
 * timestamp read from the JSON keys client_id and server_timestamp, which RegisterClientService
 * saves to preferences.
 */
package ru.pelraro.android.torg.server.registerclient;

import org.codehaus.jackson.annotate.JsonProperty;

import ru.pelraro.android.torg.server.AbstractServerResponse;

public class StartServerResponse extends AbstractServerResponse<AbstractServerResponse.ResponseHeader, StartServerResponse.CustomResponseBody> {

	public class CustomResponseBody extends ResponseBody {

		@JsonProperty("client_id")
		private String clientId;

		@JsonProperty("server_timestamp")
		private String serverTimestamp;

		public String getClientId() {
			return clientId;
		}

		public void setClientId(String clientId) {
			this.clientId = clientId;
		}

		public String getServerTimestamp() {
			return serverTimestamp;
		}

		public void setServerTimestamp(String serverTimestamp) {
			this.serverTimestamp = serverTimestamp;
		}

	}
}
