/*
 * Carries a shelf book between Android components as a Parcelable: writeToParcel writes the nine
 * fields in one fixed order, the Parcel constructor reads them back in that same order, and
 * CREATOR rebuilds instances from the stream. A field added, removed or moved must change both
 * methods together, or every later field is read into the wrong slot.
 */
package com.mitv.reader.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A book on the reader's shelf. For a local book the id is the path of its txt file.
 */
public class CollBookBean implements Parcelable {
    /**
     * PageLoader opens this value as the book file and appends it to "record" to form the key of
     * the saved reading position.
     */
    private String _id;
    private String title;
    private String author;
    private String shortIntro;
    private String cover;
    private boolean isLocal;
    private String lastChapter;
    private String updated;
    private String lastRead;

    public CollBookBean() {
    }

    protected CollBookBean(Parcel in) {
        _id = in.readString();
        title = in.readString();
        author = in.readString();
        shortIntro = in.readString();
        cover = in.readString();
        // The boolean travels as one byte, written as 1 or 0; any nonzero byte reads back as true.
        isLocal = in.readByte() != 0;
        lastChapter = in.readString();
        updated = in.readString();
        lastRead = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(shortIntro);
        dest.writeString(cover);
        dest.writeByte((byte) (isLocal ? 1 : 0));
        dest.writeString(lastChapter);
        dest.writeString(updated);
        dest.writeString(lastRead);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    public static final Creator<CollBookBean> CREATOR = new Creator<CollBookBean>() {
        @Override
        public CollBookBean createFromParcel(Parcel in) {
            return new CollBookBean(in);
        }

        @Override
        public CollBookBean[] newArray(int size) {
            return new CollBookBean[size];
        }
    };

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setShortIntro(String shortIntro) {
        this.shortIntro = shortIntro;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public void setLastChapter(String lastChapter) {
        this.lastChapter = lastChapter;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public void setLastRead(String lastRead) {
        this.lastRead = lastRead;
    }
}
