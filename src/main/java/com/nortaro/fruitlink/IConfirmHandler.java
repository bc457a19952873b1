/*
 * Callbacks that receive the player's answer from showOkDialog.
 */
package com.nortaro.fruitlink;

public interface IConfirmHandler {
	public void yes();
	public void no();
}
