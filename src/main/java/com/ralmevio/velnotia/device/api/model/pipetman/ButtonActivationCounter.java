/*
 * Mutable holder of two integer counts, one for the main button and one for the menu button, both
 * 0 until set; toString prints both values.
 */
package com.ralmevio.velnotia.device.api.model.pipetman;

public class ButtonActivationCounter {

	private int onMain;
	private int onMenu;
	
	public int getOnMain() {
		return onMain;
	}
	public void setOnMain(int onMain) {
		this.onMain = onMain;
	}
	public int getOnMenu() {
		return onMenu;
	}
	public void setOnMenu(int onMenu) {
		this.onMenu = onMenu;
	}
	
	@Override
	public String toString() {
		return "ButtonActivationCounter [onMain=" + onMain + ", onMenu=" + onMenu + "]";
	}
	
}
