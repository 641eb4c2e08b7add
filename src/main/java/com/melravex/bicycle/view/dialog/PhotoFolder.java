/*
 * Holds one folder entry for a photo picker list: a cover image path, a folder name, an image
 * count and a free text note. setName, setCount and setPath forward to the matching newer setters.
 */
package com.melravex.bicycle.view.dialog;

public class PhotoFolder {

	private String coverPath;
	private String folderName;
	private int imageCount;
	private String note;
	public String getCoverPath() {
		return coverPath;
	}
	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}
	public String getFolderName() {
		return folderName;
	}
	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}
	public int getImageCount() {
		return imageCount;
	}
	public void setImageCount(int imageCount) {
		this.imageCount = imageCount;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	// The older picker's names: the folder's name, its number of pictures, its path (the note).
	public void setName(String name) { setFolderName(name); }
	public void setCount(int count) { setImageCount(count); }
	public void setPath(String path) { setNote(path); }
	
	
}
