package com.zalnolin.yinyuehui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalnolin.yinyuehui.TestBackend;
import com.zalnolin.yinyuehui.database.MusicDao;
import com.zalnolin.yinyuehui.database.SearchItemDao;
import com.zalnolin.yinyuehui.model.Music;
import com.zalnolin.yinyuehui.model.db.SearchItemModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The rules of the app's own classes that the jobs rest on: server URLs, the play queue, search history. */
@RunWith(RobolectricTestRunner.class)
public class OwnRulesTest {

    @Test
    public void serverPathsBecomeUrlsOnTheSetServer() {
        String server = TestBackend.SERVER;
        assertEquals(server + "files/a.png", StringUtil.getPicRealUrl("files/a.png"));
        assertEquals(server + "files/a.lrc", StringUtil.getVideoRealUrl("/files/a.lrc"));
        assertEquals("http://elsewhere/a.png", StringUtil.getPicRealUrl("http://elsewhere/a.png"));
        assertNull(StringUtil.getPicRealUrl(null));
    }

    @Test
    public void queueKeepsOneRowPerSongAndHistoryPutsARepeatFirst() {
        MusicDao musicDao = new MusicDao(RuntimeEnvironment.getApplication());
        musicDao.saveMusic(music("m1", "小夜曲"));
        musicDao.saveMusic(music("m2", "晨光"));
        musicDao.saveMusic(music("m1", "小夜曲 (新)"));
        List<Music> queue = musicDao.getAllMusic();
        assertEquals(2, queue.size());
        assertEquals("小夜曲 (新)", queue.get(0).getTitle());

        SearchItemDao searchDao = new SearchItemDao(RuntimeEnvironment.getApplication());
        for (String text : new String[]{"晴天", "后来", "晴天"}) {
            SearchItemModel item = new SearchItemModel();
            item.setContent(text);
            searchDao.saveSearchItem(item);
        }
        List<SearchItemModel> history = searchDao.getAllSearchItems();
        assertEquals(2, history.size());
        assertEquals("晴天", history.get(0).getContent());
        assertEquals("后来", history.get(1).getContent());
    }

    private static Music music(String id, String title) {
        Music m = new Music();
        m.setMusicId(id);
        m.setTitle(title);
        return m;
    }
}
