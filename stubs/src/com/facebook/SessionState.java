/*
 * Stand-in for the sign-in service's session state (outside code). Only the states the SDK
 * and the stand-in Session use.
 */
package com.facebook;

/** Stand-in: the life cycle of a {@link Session}. */
public enum SessionState {
	/** Made, not opened yet. */
	CREATED,
	/** Opened: the session holds an access token. */
	OPENED,
	/** Closed: the token is gone. */
	CLOSED
}
