/*
 * Plain holder for a quote card: title, quote text, picture, the quote and work ids, and a
 * collected flag.
 */
package com.daltetec.com.xichuangzhu.model;

public class QuotePicModel {
	public String title;
	public String quote;
	public String pic;
	public int quoteId;
	public int workId;
	public boolean isCollected;

	@Override
	public String toString() {
		// Prints only title, quote and pic.
		return "QuotePicModel{" +
				"title='" + title + '\'' +
				", quote='" + quote + '\'' +
				", pic='" + pic + '\'' +
				'}';
	}
}
