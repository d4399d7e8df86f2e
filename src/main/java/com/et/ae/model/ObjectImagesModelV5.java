/*
 * Mutable bean describing one image attached to an object: who added it, its URL, content type,
 * owning object id, category, file name and a thumbnail flag. DataBaseIntegrationLogs copies these
 * fields into snake_case service inputs such as file_url and thumbnail_image.
 */
package com.et.ae.model;

public class ObjectImagesModelV5 {
	
	private String addedBy;
	private String fileUrl;
	private String contentType;
	private String objectId;
	private String category;
	/**
	 * A primitive int, so it reads 0 when never set, while the String fields stay null.
	 */
	private int thumbnailImage;
	private String file_name;
	
	public String getAddedBy() {
		return addedBy;
	}
	public void setAddedBy(String addedBy) {
		this.addedBy = addedBy;
	}
	public String getFileUrl() {
		return fileUrl;
	}
	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
	public String getContentType() {
		return contentType;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	public String getObjectId() {
		return objectId;
	}
	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public int getThumbnailImage() {
		return thumbnailImage;
	}
	public void setThumbnailImage(int thumbnailImage) {
		this.thumbnailImage = thumbnailImage;
	}
	public String getFile_name() {
		return file_name;
	}
	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}
	
	@Override
	public String toString() {
		// Prints every field as name=value, nulls included; a thumbnail flag of 1 shows as
		// thumbnailImage=1.
		return "ObjectImagesModelV5 [addedBy=" + addedBy + ", fileUrl=" + fileUrl + ", contentType=" + contentType
				+ ", objectId=" + objectId + ", category=" + category + ", thumbnailImage=" + thumbnailImage
				+ ", file_name=" + file_name + "]";
	}
}
