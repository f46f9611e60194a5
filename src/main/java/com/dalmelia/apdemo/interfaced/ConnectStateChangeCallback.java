/*
 * Callback set for connection outcomes, disconnections and keep-alive byte packets.
 */
package com.dalmelia.apdemo.interfaced;

public interface ConnectStateChangeCallback {
	public void onSuccess(int type, String version);

	public void onFailure(int type, String version);

	public void onDiscontinue(int type);

	public void onKeepLive(byte[] buff);
}
