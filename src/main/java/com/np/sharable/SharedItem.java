/*
 * Holds the metadata of one shared file or directory: ids, name, parent, asset URL, size,
 * timestamp, subdirectory and access level, plus selection and transfer state. Every constructor
 * ends in the eleven-argument one, which fills omitted strings with "" and numbers with 0. That
 * constructor also works out the stored extension once from the name. The class implements
 * Serializable, so instances can be written out with all their fields.
 */
package com.np.sharable;

import java.io.Serializable;

public class SharedItem implements Serializable {
	private boolean appFile;
	private String fileName, fileExt, fileParent;
	private String assetURL;
	private long fileSize;
	private boolean file;
	private long lastModified;
	private int baseFileId;
	private int fileId;
	private String subdir;
	private int access_leavel;
	
	/**
	 * Set only through the full constructor or the setter; every shorter constructor passes 0.
	 */
	int fileTypeId;
	
	boolean selected;
	
	/**
	 * No constructor sets this, so it starts at 0.
	 */
	public int transferId;
	
	public int getFileTypeId() {
		return fileTypeId;
	}

	public void setFileTypeId(int fileTypeId) {
		this.fileTypeId = fileTypeId;
	}

	public void setFile(boolean file) {
		this.file = file;
	}

	/**
	 * Passes file=false, so the extension stays "" even for a name like "a.txt".
	 */
	public SharedItem(String fileName) {
		this(0, fileName, "", "", 0, false, 0, 0, 0, "", 0);
	}

	/**
	 * Copies the other item's fields but passes 0 for fileTypeId; selected and transferId are not
	 * copied either.
	 */
	public SharedItem(SharedItem si) {
		this(si.fileId, si.fileName, si.fileParent, si.assetURL, si.baseFileId, si.file, si.access_leavel, si.lastModified, si.fileSize, si.subdir, 0);
	}

	/**
	 * Delegates to the nine-argument constructor with an empty parent and subdir and access level
	 * 0.
	 */
	public SharedItem(int fileId, String fileName, int baseFileId, boolean file, long lastModified, long fileSize) {
		this(fileId, fileName, "", baseFileId, file, 0, lastModified, fileSize, "");
	}
	/**
	 * Takes the id, name, base id and file flag from the view; parent, URL, subdir, size and
	 * timestamp become empty or 0.
	 */
	public SharedItem(SharedItemView sharedItemView) {
		this(sharedItemView.getId(), sharedItemView.getName(), "","", sharedItemView.getBaseId(), sharedItemView.isFile(), 0, 0L, 0L, "", 0);
	}

	public SharedItem(int fileId, String fileName, String fileParent, boolean file, long lastModified, long fileSize) {
		this(fileId, fileName, fileParent, "", 0, file, 0, lastModified, fileSize, "", 0);
	}
	public SharedItem(int fileId, String fileName, int baseFileId, boolean file, long lastModified, long fileSize, String subdir) {
		this(fileId, fileName, "", "", baseFileId, file, 0, lastModified, fileSize, subdir, 0);
	}
	public SharedItem(String fileName, String fileParent, boolean file) {
		this(0, fileName, fileParent, "", 0, file, 0, 0, 0, "", 0);
	}

	public SharedItem(String fileName, String fileParent, boolean file, long lastModified, long fileSize) {
		this(0, fileName, fileParent, "", 0, file, 0, lastModified, fileSize, "", 0);
	}
	public SharedItem(String fileName, int baseId, boolean file, long lastModified, long fileSize) {
		this(0, fileName, "", "", baseId, file, 0, lastModified, fileSize, "", 0);
	}

	public SharedItem(String fileName, String fileParent, int baseFileId, boolean file, long lastModified, long fileSize) {
		this(0, fileName, fileParent, "", baseFileId, file, 0, lastModified, fileSize, "", 0);
	}
	public SharedItem(String fileName, String assetURL, int baseFileId, boolean file, int access_level, long lastModified, long fileSize) 
	{
		this(0, fileName, "", assetURL, baseFileId, file, access_level, lastModified, fileSize, "", 0);
	}
	public SharedItem(int fileId, String fileName, String fileParent, String assetURL, int baseFileId, boolean file) {
		this(fileId, fileName, fileParent, assetURL, baseFileId, file, 0, 0, 0, "", 0);
	}

	public SharedItem(int fileId, String fileName, String fileParent, int baseFileId, boolean file, long lastModified, long fileSize, String subdir) {
		this(fileId, fileName, fileParent, "", baseFileId, file, 0, lastModified, fileSize, subdir, 0);
	}
	public SharedItem(int fileId, String fileName, String fileParent, int baseFileId, boolean file, int access_level,long lastModified, long fileSize, String subdir) {
		this(fileId, fileName, fileParent, "", baseFileId, file, access_level,lastModified, fileSize, subdir, 0);
	}
	public SharedItem(int fileId, String fileName, String fileParent, String assetURL, int baseFileId, boolean file, int access_lavel, long lastModified, long fileSize, String subdir)
	{
		this(fileId, fileName, fileParent, assetURL, baseFileId, file, access_lavel,lastModified, fileSize, subdir, 0);
	}
	/**
	 * fileName must be non-null, because lastIndexOf is called on it.
	 */
	public SharedItem(int fileId, String fileName, String fileParent, String assetURL, int baseFileId, boolean file, int access_lavel, long lastModified, long fileSize, String subdir, int fileTypeId) {
		super();
		this.fileId = fileId;
		this.fileName = fileName;
		int index = fileName.lastIndexOf('.');
		// The extension keeps its dot: "report.pdf" gives ".pdf". Directories get "". So do names
		// whose only dot is the first character, like ".profile" (index 0).
		if (file && index > 0) {
			fileExt = fileName.substring(index);
		} else {
			fileExt = "";
		}
		this.assetURL = assetURL;
		this.fileParent = fileParent;
		this.baseFileId = baseFileId;
		this.file = file;
		this.lastModified = lastModified;
		this.fileSize = fileSize;
		this.subdir = subdir;
		this.access_leavel = access_lavel;
		this.fileTypeId = fileTypeId;
	}
/* *--------------------------------------------
			Methods
	---------------------------------------------*/	
	public static String getFileExt(String fileName) {
		String ext = "";
		int index = fileName.lastIndexOf('.');
		if (index > 0) {
			ext = fileName.substring(index + 1);
		}
		return ext;
	}
	public int getAccess_leavel() {
		return access_leavel;
	}
	public void setAccess_leavel(int access_leavel) {
		this.access_leavel = access_leavel;
	}
	public String[] list() {
		return null;
	}
	/**
	 * This overloads Object.equals rather than overriding it, so it runs only when the argument's
	 * static type is SharedItem. Items match on the same name and file flag, plus either the same
	 * parent or the same base id. For example, "a.txt" under parents "" and "/x" still matches
	 * when both have base id 3. fileParent must be non-null on this item.
	 */
	public boolean equals(SharedItem obj) {
		return (fileName.equals(obj.fileName) &&
				(fileParent.equals(obj.fileParent) ||
						(baseFileId == obj.baseFileId)) && (file == obj.file));
	}
	
	@Override
	public String toString() {
		// Leaves out subdir, access level, fileTypeId, selection and transferId.
		return "Description : Shared Item {id=" + fileId + ", name=" + fileName + ", type=" + fileExt + ", parent=" + fileParent
			+ ", AssetURL=" + assetURL
				+ ", baseId=" + baseFileId + ", isFile=" + file
				+ ", lastModified=" + lastModified + ", size=" + fileSize +
				"}";
	}
	/**
	 * The same fields as toString but without the asset URL or the surrounding label.
	 */
	protected String getString() {
		return "id=" + fileId + ", name=" + fileName + ", type=" + fileExt + ", parent=" + fileParent 
				+ ", baseId=" + baseFileId + ", isFile=" + file
				+ ", lastModified=" + lastModified + ", size=" + fileSize;
	}
	
/* *--------------------------------------------
		getter and setter Methods
---------------------------------------------*/
	public int getBaseFileId() {
		return baseFileId;
	}

	public void setBaseFileId(int baseId) {
		this.baseFileId = baseId;
	}

	public String getFileName() {
		return fileName;
	}
	/**
	 * Does not recompute fileExt, so the stored extension keeps the value taken from the earlier
	 * name.
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileExt() {
		return fileExt;
	}
	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	public String getFileParent() {
		return fileParent;
	}

	public void setFileParent(String fileParent) {
		this.fileParent = fileParent;
	}

	public long getFileSize() {
		return fileSize;
	}
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public boolean isFile() {
		return file;
	}

	public String getAssetURL() {
		return assetURL;
	}

	public void setAssetURL(String assetURL) {
		this.assetURL = assetURL;
	}

	public long getLastModified() {
		return lastModified;
	}
	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}
	public int getFileId() {
		return fileId;
	}
	public void setFileId(int fileId) {
		this.fileId = fileId;
	}
	public String getSubdir() {
		return subdir;
	}
	public void setSubdir(String subdir) {
		this.subdir = subdir;
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
}
