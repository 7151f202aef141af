package com.gallerio;

import java.util.List;

/** The root of music.xml: the entries of all buttons. */
public class RootItem {
	private List<ChildItem> children;

	public void setChildren(List<ChildItem> children) {
		this.children = children;
	}
}
