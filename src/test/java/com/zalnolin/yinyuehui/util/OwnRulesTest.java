package com.zalnolin.yinyuehui.util;

import static org.junit.Assert.assertEquals;

import com.zalnolin.yinyuehui.database.MusicDao;
import com.zalnolin.yinyuehui.model.Music;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The rules of the app's own classes that the jobs rest on: the play queue. */
@RunWith(RobolectricTestRunner.class)
public class OwnRulesTest {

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

    private static Music music(String id, String title) {
        Music m = new Music();
        m.setMusicId(id);
        m.setTitle(title);
        return m;
    }
}
