/*
 * Plain holder for one active transfer: client identity and address, completed and total item
 * counts, transfer id, type, status, file type and date. Some fields are public and also reachable
 * through accessors. Identity rests on the transfer id alone.
 */
package com.np.sharable.bean;

/**
 * Holds one row of the active transfers screen
 */
public class ActiveTransferBean {

	String client_uuid;
	public String clientName;
	String clientAddress;
	int completedItemCount;
	int totalItemCount;
	int transferId;
	public int transferType;
	public int status;
	public String filesType;
	public long date;

	public void setClient_uuid(String client_uuid) {
		this.client_uuid = client_uuid;
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public String getClientAddress() {
		return clientAddress;
	}

	public void setClientAddress(String clientAddress) {
		this.clientAddress = clientAddress;
	}

	public int getCompletedItemCount() {
		return completedItemCount;
	}

	public void setCompletedItemCount(int completedItemCount) {
		this.completedItemCount = completedItemCount;
	}

	public int getTotalItemCount() {
		return totalItemCount;
	}

	public void setTotalItemCount(int totalItemCount) {
		this.totalItemCount = totalItemCount;
	}

	public int getTransferId() {
		return transferId;
	}

	public void setTransferId(int transferId) {
		this.transferId = transferId;
	}

	public int getTransferType() {
		return transferType;
	}

	public void setTransferType(int transferType) {
		this.transferType = transferType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setFilesType(String filesType) {
		this.filesType = filesType;
	}

	// a transfer is found in the active transfers list by its id
	@Override
	public boolean equals(Object other) {
		// Ignores every other field: two beans with transferId 7 but different counts or status
		// are equal, so a freshly built bean matches the stale one in a list.
		return other instanceof ActiveTransferBean && ((ActiveTransferBean) other).transferId == transferId;
	}

	@Override
	public int hashCode() {
		// Returns the id itself, consistent with equals, so hash-based collections group beans by
		// transfer.
		return transferId;
	}
}
