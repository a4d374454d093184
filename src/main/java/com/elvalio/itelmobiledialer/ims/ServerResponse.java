/*
 * Holds the status code and nonce parsed from a getNonce reply.
 */
package com.elvalio.itelmobiledialer.ims;

final class ServerResponse {
	public int statusCode;
	public String nonce;
}
