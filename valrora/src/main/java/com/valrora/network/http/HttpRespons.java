package com.valrora.network.http;

/** Answer of an HttpRequester call: the body text. */
public class HttpRespons {
	/**
	 * Only the body text is kept; status code and headers are not.
	 */
	private String content;

	public HttpRespons(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
