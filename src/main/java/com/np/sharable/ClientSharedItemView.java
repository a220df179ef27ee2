package com.np.sharable;

/**
 * The data of one item shared by a remote client as it is shown in a list row;
 * a ClientSharedItem can be built from it.
 */
public class ClientSharedItemView extends SharedItemView {
	private int clientId;

	public ClientSharedItemView(int clientId, int id, String name, int baseId, boolean file) {
		super(id, name, baseId, file);
		this.clientId = clientId;
	}

	public int getClientId() {
		return clientId;
	}
}
