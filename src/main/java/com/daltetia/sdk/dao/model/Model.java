/*
 * Serializable record of a tag model's firmware: its version, the URL to fetch it from, and a
 * local path that stays null until set. No field is checked or derived.
 */
package com.daltetia.sdk.dao.model;

/**
 * A tag model with its current firmware: version, download URL and, once downloaded, the local
 * file path.
 */
public class Model implements java.io.Serializable {

	private Long id;
	private String version;
	private String url;
	private String path;

	public Model() {
	}

	public Model(Long id) {
		this.id = id;
	}

	/**
	 * Arguments follow field order: id, version, url, path.
	 */
	public Model(Long id, String version, String url, String path) {
		this.id = id;
		this.version = version;
		this.url = url;
		this.path = path;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
