/*
 * Describes an image folder by name, path, cover image and image list; equals treats folders with
 * the same path, ignoring case, as equal.
 */
package com.baidu.clouda.mobile.component.selector.bean;

import java.util.List;

public class FolderBean {

	public String name;
	public String path;
	public ImageBean cover;
	public List<ImageBean> images;

	@Override
	public boolean equals(Object o) {
		try {
			FolderBean other = (FolderBean) o;
			return this.path.equalsIgnoreCase(other.path);
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

}
