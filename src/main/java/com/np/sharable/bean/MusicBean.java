/*
 * Mutable holder of one song's song and album ids, name, path, album, artist and a selected flag.
 * The song id, album id and artist name are write-only here, with setters but no getters, and
 * selected starts false until setSelected is called.
 */
package com.np.sharable.bean;

/**
 * Holds a song of the device music list
 */
public class MusicBean {

	long songId;
	long albumId;
	String songName;
	String songPath;
	String songAlbumName;
	String songArtistName;
	boolean selected;

	public void setSongId(long songId) {
		this.songId = songId;
	}

	public void setAlbumId(long albumId) {
		this.albumId = albumId;
	}

	public String getSongName() {
		return songName;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public String getSongPath() {
		return songPath;
	}

	public void setSongPath(String songPath) {
		this.songPath = songPath;
	}

	public String getSongAlbumName() {
		return songAlbumName;
	}

	public void setSongAlbumName(String songAlbumName) {
		this.songAlbumName = songAlbumName;
	}

	public void setSongArtistName(String songArtistName) {
		this.songArtistName = songArtistName;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
