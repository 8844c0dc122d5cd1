package com.zalnolin.yinyuehui.widget;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * One timed lyric line. LrcView lays it out once its width is known and sorts lines by time.
 */
public class LrcLine implements Comparable<LrcLine> {

    private final long time;
    private final String text;
    private StaticLayout layout;

    public LrcLine(long time, String text) {
        this.time = time;
        this.text = text;
    }

    public long getTime() {
        return time;
    }

    public String getText() {
        return text;
    }

    /**
     * Before LrcView has a width to lay the line out in (while it is hidden), a wide provisional
     * layout stands in, so a scroll to the line can still count its rows.
     */
    public StaticLayout getLayout() {
        if (layout == null) {
            layout(new TextPaint(), 4096);
        }
        return layout;
    }

    /**
     * Height of the laid-out text; 0 before layout runs.
     */
    public float getHeight() {
        return layout == null ? 0 : layout.getHeight();
    }

    public void layout(TextPaint paint, int width) {
        layout = new StaticLayout(text, paint, Math.max(width, 0), Layout.Alignment.ALIGN_CENTER,
                1.0F, 0.0F, false);
    }

    @Override
    public int compareTo(LrcLine other) {
        return Long.compare(time, other.time);
    }

    /**
     * A file that is missing or cannot be read gives an empty list.
     */
    public static List<LrcLine> parseFile(File file) {
        String text = "";
        if (file != null && file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                text = out.toString("UTF-8");
            } catch (IOException e) {
                text = "";
            }
        }
        return LrcParser.getInstance().parse(text);
    }

    public static List<LrcLine> parsePath(String path) {
        return parseFile(path == null ? null : new File(path));
    }
}
