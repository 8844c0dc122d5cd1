/*
 * Robolectric tests of rules the app's own classes keep: MusicDao stores one queue row per song
 * id, and each listed model keeps the set fields through a Parcel round trip. copy writes a model
 * into a fresh Parcel and reads it back through the model's CREATOR, so a field missing from
 * writeToParcel or createFromParcel shows up as a failed equality.
 */
package com.zalnolin.yinyuehui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalnolin.yinyuehui.database.MusicDao;
import com.zalnolin.yinyuehui.model.CollectModel;
import com.zalnolin.yinyuehui.model.MsgModel;
import com.zalnolin.yinyuehui.model.Music;
import com.zalnolin.yinyuehui.model.MusicModel;
import com.zalnolin.yinyuehui.model.MusicResultModel;
import com.zalnolin.yinyuehui.model.Record;
import com.zalnolin.yinyuehui.model.SignBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The rules of the app's own classes that the jobs rest on: the play queue, models through a Parcel. */
@RunWith(RobolectricTestRunner.class)
public class OwnRulesTest {

    /**
     * Three saves with two distinct ids: m1 saved twice gives two rows, not three, and the row
     * read first holds the later title, so the second save replaced the m1 row rather than adding
     * one.
     */
    @Test
    public void queueKeepsOneRowPerSong() {
        MusicDao musicDao = new MusicDao(RuntimeEnvironment.getApplication());
        musicDao.saveMusic(music("m1", "小夜曲"));
        musicDao.saveMusic(music("m2", "晨光"));
        musicDao.saveMusic(music("m1", "小夜曲 (新)"));
        List<Music> queue = musicDao.getAllMusic();
        assertEquals(2, queue.size());
        assertEquals("小夜曲 (新)", queue.get(0).getTitle());
    }

    @Test
    public void modelsKeepTheirFieldsThroughAParcel() {
        Record record = new Record();
        record.setLrcPath("a.lrc");
        record = copy(record, Record.CREATOR);
        assertEquals("a.lrc", record.getLrcPath());
        // Only the lyric path was set, so this is the description a record gives when its type is
        // unknown.
        assertEquals("类型：未知", record.getTypeDesc());
        CollectModel collect = new CollectModel();
        collect.setMusicPath("a.wav");
        assertEquals("a.wav", copy(collect, CollectModel.CREATOR).getMusicPath());
        MsgModel msg = new MsgModel();
        msg.setType(2);
        msg.sethTitle("t");
        msg = copy(msg, MsgModel.CREATOR);
        assertEquals(2, msg.getType());
        assertEquals("t", msg.gethTitle());
        SignBean sign = new SignBean();
        sign.setRemark("签到");
        sign.setType(1);
        sign = copy(sign, SignBean.CREATOR);
        assertEquals("签到", sign.getRemark());
        assertEquals(1, sign.getType());
        MusicModel song = new MusicModel();
        song.setLrcPath("a.lrc");
        song.setClick(true);
        song = copy(song, MusicModel.CREATOR);
        assertEquals("a.lrc", song.getLrcPath());
        assertTrue(song.isClick());
        MusicResultModel sheet = new MusicResultModel();
        sheet.setMusicNum(7);
        assertEquals(7, copy(sheet, MusicResultModel.CREATOR).getMusicNum());
    }

    /**
     * Writing leaves the Parcel's position at the end of the data; setDataPosition(0) rewinds it,
     * without which the creator would read past what was written.
     */
    private static <T extends Parcelable> T copy(T model, Parcelable.Creator<T> creator) {
        Parcel p = Parcel.obtain();
        model.writeToParcel(p, 0);
        p.setDataPosition(0);
        return creator.createFromParcel(p);
    }

    /**
     * Builds a song with only an id and a title, the two fields the queue check reads.
     */
    private static Music music(String id, String title) {
        Music m = new Music();
        m.setMusicId(id);
        m.setTitle(title);
        return m;
    }
}
