package com.zalnolin.yinyuehui.widget;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses .lrc text. Each "[mm:ss.xx]" tag in front of a line gives one LrcLine with the text after
 * the tags; lines without a time tag (title, artist) and lines without text are skipped.
 */
public class LrcParser {

    private static final Pattern TAG = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");
    private static final LrcParser INSTANCE = new LrcParser();

    private LrcParser() {
    }

    public static LrcParser getInstance() {
        return INSTANCE;
    }

    /**
     * Never null; the lines come sorted by time.
     */
    public List<LrcLine> parse(String text) {
        List<LrcLine> lines = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return lines;
        }
        for (String row : text.split("\\r?\\n")) {
            Matcher m = TAG.matcher(row);
            List<Long> times = new ArrayList<>();
            int end = 0;
            while (m.find() && m.start() == end) {
                long ms = Long.parseLong(m.group(1)) * 60000 + Long.parseLong(m.group(2)) * 1000;
                String fraction = m.group(3);
                if (fraction != null) {
                    // "5" is 500 ms, "05" is 50 ms and "005" is 5 ms.
                    ms += Long.parseLong(fraction) * (fraction.length() == 1 ? 100 : fraction.length() == 2 ? 10 : 1);
                }
                times.add(ms);
                end = m.end();
            }
            String content = row.substring(end).trim();
            if (content.isEmpty()) {
                continue;
            }
            for (Long time : times) {
                lines.add(new LrcLine(time, content));
            }
        }
        Collections.sort(lines);
        return lines;
    }
}
