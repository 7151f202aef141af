package com.gallerio;

/** One button's entry in music.xml, written by MainPage.writefirstTime and writexml. */
public class ChildItem {
	private String filename;
	private int buttonNumber;
	private String label;

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setButtonNumber(int buttonNumber) {
		this.buttonNumber = buttonNumber;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
