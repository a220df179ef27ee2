package com.np.sharable;

/**
 * The data of one shared item as it is shown in a list row;
 * a SharedItem can be built from it.
 */
public class SharedItemView {
	private int id;
	private String name;
	private int baseId;
	private boolean file;

	public SharedItemView(int id, String name, int baseId, boolean file) {
		this.id = id;
		this.name = name;
		this.baseId = baseId;
		this.file = file;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getBaseId() {
		return baseId;
	}

	public boolean isFile() {
		return file;
	}
}
