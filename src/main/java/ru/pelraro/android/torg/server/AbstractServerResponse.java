package ru.pelraro.android.torg.server;

import java.util.List;

/**
 * An answer of the app's API: {"header": {"messages": [...]}, "response": ...}.
 */
public abstract class AbstractServerResponse<H extends AbstractServerResponse.ResponseHeader, B extends AbstractServerResponse.ResponseBody> {

	/**
	 * Jackson fills header and response through the setters.
	 */
	private H header;

	private B response;

	public H getHeader() {
		return header;
	}

	public void setHeader(H header) {
		this.header = header;
	}

	public B getResponse() {
		return response;
	}

	public void setResponse(B response) {
		this.response = response;
	}

	public static class ResponseHeader {

		/**
		 * Null when the header carries no messages key.
		 */
		private List<ServerMessage> messages;

		public List<ServerMessage> getMessages() {
			return messages;
		}

		public void setMessages(List<ServerMessage> messages) {
			this.messages = messages;
		}
	}

	/**
	 * A message of the server: its type tells "application" (a new version) from "notify", param
	 * holds the address to open.
	 */
	public static class ServerMessage {

		private String type;

		private String description;

		private String param;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getParam() {
			return param;
		}

		public void setParam(String param) {
			this.param = param;
		}
	}

	/**
	 * Each endpoint subclasses this to add its own result list next to the shared range.
	 */
	public static class ResponseBody {

		private Range range;

		public Range getRange() {
			return range;
		}

		public void setRange(Range range) {
			this.range = range;
		}

		/**
		 * The total number of items, of which the body holds one page.
		 */
		public static class Range {

			/**
			 * Total across all pages; comparing it with the items received so far tells whether
			 * more pages exist.
			 */
			private int count;

			public int getCount() {
				return count;
			}

			public void setCount(int count) {
				this.count = count;
			}
		}
	}
}
