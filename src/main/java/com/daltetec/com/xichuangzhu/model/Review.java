/*
 * Maps one row of the local quotes table through ORMLite and decides which text variant to show.
 * The author, work, dynasty and quote getters return the _tr column when the application's
 * getFanjian() value is "2" and that column is non-empty, and the plain column otherwise. getQuote
 * first consults a font group stored as a serialized object in shared preferences. It lets that
 * font's needSimple or needTradtional decide before it falls back to the same getFanjian rule.
 */
package com.daltetec.com.xichuangzhu.model;

import android.text.TextUtils;

import cn.leancloud.AVObject;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "quotes")
public class Review implements Serializable {

	/**
	 * Has no DatabaseField annotation, so it is never loaded from the quotes table; it holds only
	 * what setTitle stores.
	 */
	private String title;

	@DatabaseField(columnName = "author")
	private String author;
	@DatabaseField(columnName = "dynasty")
	private String dynasty;
	@DatabaseField(columnName = "id")
	private Integer id;
	@DatabaseField(columnName = "quote")
	private String quote;
	@DatabaseField(columnName = "author_id")
	private Integer author_id;
	@DatabaseField(columnName = "work_id")
	private Integer work_id;
	@DatabaseField(columnName = "work_title")
	private String work;
	/**
	 * Mapped to the wygtfs_error column and passed through unchanged by its getter and setter.
	 */
	@DatabaseField(columnName = "wygtfs_error")
	private String wygtfs_error;
	@DatabaseField(columnName = "updated_at")
	private String updated_at;
	@DatabaseField(columnName = "quote_tr")
	private String quote_tr;
	@DatabaseField(columnName = "author_tr")
	private String author_tr;
	/**
	 * Mapped to the work_title_tr column; getWork returns it in place of work under the same rule
	 * as the other _tr fields.
	 */
	@DatabaseField(columnName = "work_title_tr")
	private String worwork_trk_tr;
	@DatabaseField(columnName = "dynasty_tr")
	private String dynasty_tr;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		// Example: when getFanjian() is "2" and author_tr is non-empty, the result is author_tr.
		// An empty or null author_tr gives author, and so does any other getFanjian() value.
		if (XichuangzhuApplication.getInstance().getFanjian().equals("2")&& !TextUtils.isEmpty(author_tr)) {
			return author_tr;
		}
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public Integer getAuthor_id() {
		return author_id;
	}

	public void setAuthor_id(Integer author_id) {
		this.author_id = author_id;
	}

	public String getAuthor_tr() {
		return author_tr;
	}

	public void setAuthor_tr(String author_tr) {
		this.author_tr = author_tr;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Precedence is the stored font's needSimple, then its needTradtional, then the getFanjian
	 * rule. Without a readable font group, only the getFanjian rule applies.
	 */
	public String getQuote() {
		// Reads the serialized FontGroup under the FONT_GROUP_MODEL key. The value is cast to
		// String, so that key must hold a string.
		String fontModel = (String) SharedPreferenceUtils.get(XichuangzhuApplication.mContext, "FONT_GROUP_MODEL");
		try {
			// Anything thrown while parsing, casting or reading the font, including a null font,
			// is printed. The method then drops through to the getFanjian check below, just as it
			// does when fontGroup is null.
			FontGroup fontGroup = (FontGroup) AVObject.parseAVObject(fontModel);
			if (fontGroup != null) {
				Font font = fontGroup.getFont();
				// needSimple wins over everything else and returns quote even when quote_tr is
				// set.
				if (font.needSimple()) {
					return quote;
				} else if (font.needTradtional()) {
					// Like the other branches, this falls back to the plain quote when quote_tr is
					// empty.
					return TextUtils.isEmpty(quote_tr) ? quote : quote_tr;
				} else if (XichuangzhuApplication.getInstance().getFanjian().equals("2")&& !TextUtils.isEmpty(quote_tr)) {
					return quote_tr;
				}
				// Reached when the font asks for neither variant and the getFanjian rule does not
				// pick quote_tr.
				return quote;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Same rule as getAuthor: quote_tr is used only when getFanjian() is "2" and quote_tr is
		// non-empty.
		if (XichuangzhuApplication.getInstance().getFanjian().equals("2")&& !TextUtils.isEmpty(quote_tr)) {
			return quote_tr;
		}
		return quote;
	}

	public void setQuote(String quote) {
		this.quote = quote;
	}

	public String getQuote_tr() {
		return quote_tr;
	}

	public void setQuote_tr(String quote_tr) {
		this.quote_tr = quote_tr;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}

	public String getWork() {
		// Example: when getFanjian() is "2" and worwork_trk_tr is non-empty, the result is
		// worwork_trk_tr; otherwise it is work.
		if (XichuangzhuApplication.getInstance().getFanjian().equals("2")&& !TextUtils.isEmpty(worwork_trk_tr)) {
			return worwork_trk_tr;
		}
		return work;
	}

	public void setWork(String work) {
		this.work = work;
	}

	public Integer getWork_id() {
		return work_id;
	}

	public void setWork_id(Integer work_id) {
		this.work_id = work_id;
	}

	public String getWorwork_trk_tr() {
		return worwork_trk_tr;
	}

	public void setWorwork_trk_tr(String worwork_trk_tr) {
		this.worwork_trk_tr = worwork_trk_tr;
	}

	public String getWygtfs_error() {
		return wygtfs_error;
	}

	public void setWygtfs_error(String wygtfs_error) {
		this.wygtfs_error = wygtfs_error;
	}

	@Override
	public String toString() {
		return "Review{" +
				"author='" + author + '\'' +
				", id=" + id +
				", quote='" + quote + '\'' +
				", author_id=" + author_id +
				", work_id=" + work_id +
				", work='" + work + '\'' +
				", wygtfs_error='" + wygtfs_error + '\'' +
				", updated_at='" + updated_at + '\'' +
				", quote_tr='" + quote_tr + '\'' +
				", author_tr='" + author_tr + '\'' +
				", worwork_trk_tr='" + worwork_trk_tr + '\'' +
				'}';
	}

	public String getDynasty() {
		// dynasty_tr has no getter or setter of its own and reaches callers only through this
		// rule.
		if (XichuangzhuApplication.getInstance().getFanjian().equals("2")&& !TextUtils.isEmpty(dynasty_tr)) {
			return dynasty_tr;
		}
		return dynasty;
	}

	public void setDynasty(String dynasty) {
		this.dynasty = dynasty;
	}
}
