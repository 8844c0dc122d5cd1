/*
 * A playable track stored in the "music" table through ORMLite and passed between components as a
 * Parcelable. The Parcel constructor reads fields in exactly the order writeToParcel writes them,
 * so a new field must be added at the same place in both. The enum is parceled as its ordinal,
 * with -1 standing for null. The click flag is not a database field, so it is not stored in the
 * table, but it does travel in the parcel.
 */
package com.zalnolin.yinyuehui.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A track of the player: a local file or an online song or radio program (musicType 1 music,
 * 2 radio). Stored by MusicDao as the recent-play list.
 */
@DatabaseTable(tableName = "music")
public class Music implements Parcelable {

    /**
     * Parcels carry the ordinal, so reordering these constants changes what parceled values mean;
     * DbHelper maps this field to a VARCHAR column.
     */
    public enum Type {
        LOCAL,
        ONLINE
    }

    /**
     * The database assigns this on create; MusicDao.saveMusic copies an existing row's id here to
     * update that row instead of adding a duplicate musicId.
     */
    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField
    private String musicId;
    @DatabaseField
    private Type type;
    @DatabaseField
    private String title;
    @DatabaseField
    private String artist;
    @DatabaseField
    private String album;
    @DatabaseField
    private String path;
    @DatabaseField
    private String coverPath;
    @DatabaseField
    private String lrcPath;
    @DatabaseField
    private String fileName;
    @DatabaseField
    private long fileSize;
    @DatabaseField
    private long duration;
    @DatabaseField
    private String time;
    /**
     * Boxed so it can be null; writeValue and readValue keep that null across a parcel, which
     * writeInt could not.
     */
    @DatabaseField
    private Integer isCollect;
    @DatabaseField
    private int isVip;
    @DatabaseField
    private int musicType;
    /** Whether the row's action panel is open; view state only. */
    private boolean click;

    public Music() {
    }

    protected Music(Parcel in) {
        id = in.readLong();
        musicId = in.readString();
        int typeOrdinal = in.readInt();
        // Undoes the -1 written for null; an ONLINE track is written as 1 and read back as ONLINE.
        type = typeOrdinal < 0 ? null : Type.values()[typeOrdinal];
        title = in.readString();
        artist = in.readString();
        album = in.readString();
        path = in.readString();
        coverPath = in.readString();
        lrcPath = in.readString();
        fileName = in.readString();
        fileSize = in.readLong();
        duration = in.readLong();
        time = in.readString();
        // readValue needs a class loader; Integer's is enough for a boxed int.
        isCollect = (Integer) in.readValue(Integer.class.getClassLoader());
        isVip = in.readInt();
        musicType = in.readInt();
        // Written as byte 1 or 0, so any nonzero byte reads as true.
        click = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(musicId);
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(path);
        dest.writeString(coverPath);
        dest.writeString(lrcPath);
        dest.writeString(fileName);
        dest.writeLong(fileSize);
        dest.writeLong(duration);
        dest.writeString(time);
        dest.writeValue(isCollect);
        dest.writeInt(isVip);
        dest.writeInt(musicType);
        dest.writeByte((byte) (click ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            return new Music(in);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };

    public long getId() {
        return id;
    }

    /**
     * Used by MusicDao to turn a create into an update of the row that already has this musicId.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getMusicId() {
        return musicId;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getLrcPath() {
        return lrcPath;
    }

    public void setLrcPath(String lrcPath) {
        this.lrcPath = lrcPath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Can return null for a track whose collect state was never set.
     */
    public Integer getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(Integer isCollect) {
        this.isCollect = isCollect;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public int getMusicType() {
        return musicType;
    }

    public void setMusicType(int musicType) {
        this.musicType = musicType;
    }

    public boolean isClick() {
        return click;
    }

    /**
     * Screen state only; it does not survive a reload from the database.
     */
    public void setClick(boolean click) {
        this.click = click;
    }
}
