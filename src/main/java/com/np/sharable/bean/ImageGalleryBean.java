/*
 * Mutable holder of an int id, name, image path and selected flag; name has only a getter here,
 * and selected starts false.
 */
package com.np.sharable.bean;

/**
 * Holds an image or video of the device gallery
 */
public class ImageGalleryBean {

	int id;
	String name;
	String imagePath;
	boolean selected;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
