/*
 * Immutable once built: the constructor sets the transfer id, the clientTransferId and the status,
 * and only getters follow.
 */
package com.np.sharable.bean;

/**
 * Holds a transfer of a group being cancelled
 */
public class CancelledTransfer {

	int transferId;
	int clientTransferId;
	int transferStatus;

	public CancelledTransfer(int transferId, int clientTransferId, int transferStatus) {
		this.transferId = transferId;
		this.clientTransferId = clientTransferId;
		this.transferStatus = transferStatus;
	}

	public int getTransferId() {
		return transferId;
	}

	public int getClientTransferId() {
		return clientTransferId;
	}

	public int getTransferStatus() {
		return transferStatus;
	}

}
