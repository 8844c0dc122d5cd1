/*
 * Shows timed lyric lines as a vertical list, with the current line centered and drawn in the
 * highlight color. Lines arrive either already parsed through setLrcLines or from a background
 * parse in loadFromFile or loadFromPath. Each of these calls reset first, and addLines then sorts
 * the lines, wraps them and sets nextTime. updateTime and seekTo move currentIndex and nextTime
 * and post an animated scroll. The animator drives offset, and onDraw paints outward from
 * currentIndex shifted by that offset.
 */
package com.zalnolin.yinyuehui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.zalnolin.yinyuehui.util.ScreenUtils;
import com.wanlian.yinyuehui.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LrcView extends View {

    private String emptyText;
    private float textSize;
    private float lineGap;
    private long duration;
    private int highlightColor;
    private int normalColor;

    /**
     * Left and right inset in pixels; content width is the view width minus twice this.
     */
    private float padding;
    /**
     * Marks the most recent load request. When a background parse finishes its result is used only
     * if this still holds the same reference; it is cleared once those lines are added.
     */
    private Object source;

    private List<LrcLine> lines = new ArrayList<>();
    /**
     * Vertical shift applied to the whole canvas in onDraw; the scroll animator always ends it at
     * 0.
     */
    private float offset;
    private TextPaint paint;
    /**
     * Start time of the line after the current one. updateTime does nothing until playback reaches
     * it, and Long.MAX_VALUE means no later line is left.
     */
    private long nextTime = 0;
    private int currentIndex = 0;
    private ValueAnimator animator;

    /**
     * Defaults are 12sp text, a 16dp gap, 1000 ms per wrapped row, white normal text, the fixed
     * highlight color and no padding; a negative duration also falls back to 1000. The shared
     * TextPaint is built here, so every constructor must reach this method.
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.LrcView);
        textSize = array.getDimension(R.styleable.LrcView_lrcTextSize,ScreenUtils.sp2px(12));
        lineGap = array.getDimension(R.styleable.LrcView_lrcLineGap,ScreenUtils.dp2px(16));

        duration = array.getInt(R.styleable.LrcView_lrcDuration,1000);
        duration = duration < 0 ? 1000 : duration;
        normalColor = array.getColor(R.styleable.LrcView_lrcNormalColor, Color.WHITE);
        highlightColor = array.getColor(R.styleable.LrcView_lrcHighlightColor,0xffff4081);
        emptyText = array.getString(R.styleable.LrcView_lrcEmptyText);
        emptyText = TextUtils.isEmpty(emptyText) ? "暂无歌词" : emptyText;
        padding = array.getDimension(R.styleable.LrcView_lrcPadding, 0);
        array.recycle();

        paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    public LrcView(Context context) {
        this(context,null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        this(context,attrs, 0);
    }

    public LrcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    /**
     * 布局Lines
     */
    private void layoutLines(){
        // Lines can't be wrapped without a width, and onLayout calls this again once the view is
        // sized. Sorting is skipped too, so lines added earlier stay unsorted until then.
        if (getWidth() == 0){
            return;
        }
        // Uses LrcLine's natural order; the scans in updateTime and seekTo assume the lines ascend
        // by getTime().
        Collections.sort(lines);//排序歌词
        for (LrcLine line : lines) {//layout布局歌词
            // Each line gets the paint and the content width; onDraw later reads its getLayout()
            // and getHeight().
            line.layout(paint,(int) getContentWidth());
        }
    }


    /**
     * 获得内容的宽 = 总的宽 - (左右两边的边距)
     * @return 内容的宽度
     */
    private float getContentWidth() {
        return getWidth() - padding * 2;
    }

    /**
     * 更新下一句的时间
     */
    private void updateNextTime(){
        // Right after a load currentIndex is 0, so the next line is index 1.
        if (lines.size() > 1){//大于一行
            nextTime = lines.get(1).getTime();//下一行开始时间
        }else {
            nextTime = Long.MAX_VALUE;//正无穷
        }
    }

    /**
     * 添加所有的Lines
     * @param newLines
     */
    private void addLines(List<LrcLine> newLines){
        // A null or empty list adds nothing, and the redraw below then shows emptyText.
        if (newLines != null && !newLines.isEmpty()){//不为空、不是空，则全部添加
            lines.addAll(newLines);
        }
        if (hasLines()){//判断是否有显示歌词,就更新下一句歌词的开始时间updateNextTime
            layoutLines();
            updateNextTime();
        }
        postInvalidate();
    }

    /**
     * 是否有Lines
     * @return lines 内容不为空就是true 否则就是false
     */
    public boolean hasLines() {
        return !lines.isEmpty();
    }

    /**
     * 重置歌词
     */
    private void reset() {
        // Leaves no lines. nextTime 0 means the next updateTime call runs its scan, which finds
        // nothing in an empty list.
        lines.clear();
        currentIndex = 0;
        nextTime = 0;
        cancelAnimation();
        postInvalidate();
    }

    /**
     * 取消动画
     */
    private void cancelAnimation(){
        // end() rather than cancel() jumps to the final value and fires the update listener, so
        // offset is left at 0.
        if (animator != null && animator.isRunning()){//如果动画在运行，就结束动画
            animator.end();
        }
    }

    public Object getSource(){
        return source;
    }
    public void setSource(Object source) {
        this.source = source;
    }

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
        postInvalidate();//刷新UI
    }

    /**
     * 根据当前时间更新索引
     * @param time
     */
    public void updateTime(long time){
        if (time < nextTime){
            return;
        }
        for (int i = currentIndex; i < lines.size(); i++){
            if (lines.get(i).getTime() > time){//下一句的歌词时间 > 当前时间
                nextTime = lines.get(i).getTime();//下一句的时间是 i
                currentIndex = i < 1 ? 0 : i - 1;//上一句的 索引值
                postScrollToLine(i);//滚动到第i行
                break;
            }else if (i == lines.size() - 1){//下标从0开始 最后一个索引值为size - 1
                currentIndex = lines.size() - 1;
                nextTime = Long.MAX_VALUE;
                postScrollToLine(i);
                break;
            }
        }
    }

    /**
     * 加载文件
     * @param file 文件对象
     */
    public void loadFromFile(final File file){
        // Clears old lines at once, so they aren't shown while the new file is parsed.
        reset();//重置--每次都放入最新的歌曲
        setSource(file);//设置歌词源

        new AsyncTask<File, Integer, List<LrcLine>>() {//AsyncTask异步任务
            @Override
            protected List<LrcLine> doInBackground(File... params) {
                // Runs off the main thread; only the parse happens here.
                return LrcLine.parseFile(params[0]);
            }

            @Override
            protected void onPostExecute(List<LrcLine> lines) {
                // onPostExecute runs on the main thread. The == check drops this result if a later
                // load has replaced the source in the meantime.
                if (getSource() == file){//判断歌词源是否仍是当前文件
                    addLines(lines);//把歌词集合传入
                    setSource(null);//设置歌词源为空
                }
            }
        }.execute(file);
    }

    /**
     * 根据歌词路径加载歌词
     * @param path
     */
    public void loadFromPath(final String path){
        reset();//重置--每次都放入最新的歌曲及歌词
        setSource(path);//设置歌词源

        new AsyncTask<String, Integer, List<LrcLine>>() {//AsyncTask异步任务
            @Override
            protected List<LrcLine> doInBackground(String... params) {
                return LrcLine.parsePath(params[0]);
            }

            @Override
            protected void onPostExecute(List<LrcLine> lines) {
                // Compares the String reference, so a later call with an equal but distinct String
                // still replaces this load.
                if (getSource() == path){//判断歌词源是否仍是当前路径
                    addLines(lines);//把歌词集合传入
                    setSource(null);//设置歌词源为空
                }
            }
        }.execute(path);
    }

    /**
     * Shows lines already parsed, replacing the current ones.
     */
    public void setLrcLines(List<LrcLine> newLines) {
        // reset clears the old lines first, so newLines replace them rather than append.
        reset();
        addLines(newLines);
    }

    public interface OnLrcClickListener {
        void onLrcClick();
    }

    /**
     * A tap anywhere on the view reports to the listener; null removes it.
     */
    public void setOnLrcClickListener(final OnLrcClickListener listener) {
        setOnClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLrcClick();
            }
        });
    }

    /**
     * 当前时间 seekto进度条
     * @param time 时间
     */
    public void seekTo(long time){
        // Scans from the start because a seek may move backward. Example: with lines at 0, 5000
        // and 9000 ms, seeking to 2000 stops at i = 1, giving currentIndex 0 and nextTime 5000.
        for (int i = 0; i < lines.size(); i++){// 遍历歌词集合
            if (lines.get(i).getTime() > time){//下一句的歌词时间 > 当前时间
                if (i == 0){//如果是第一句
                    currentIndex = i;//i行
                    updateNextTime();//更新下一行的时间
                }else {
                    currentIndex = i - 1;//当前行 是 i - 1行
                    nextTime = lines.get(i).getTime();//下一句的时间更新到nextTime中
                }
                postScrollToLine(i);
                break;
            }
        }
    }

    /**
     * post 执行在主线程中
     * @param line line
     */
    private void postScrollToLine(final int line){
        // Queued on the view's UI thread because the animator and invalidate() must run there.
        post(new Runnable() {
            @Override
            public void run() {
                // A load in between may have reset the lines.
                if (line < lines.size()) {
                    scrollToLine(line);
                }
            }
        });
    }

    /**
     * 以动画滚动到指定行
     * @param line line
     */
    private void scrollToLine(int line){
        cancelAnimation();//执行滚动前先取消动画
        // Slides from one line height plus gap down to 0, so the text glides up into place.
        // Example: height 40px and gap 48px give offset 88 falling to 0.
        animator = ValueAnimator.ofFloat(lines.get(line).getHeight() + lineGap,0);
        // Example: duration 1000 and a line wrapped to 2 rows give a 2000 ms scroll.
        animator.setDuration(duration * lines.get(line).getLayout().getLineCount());//根据每行的行数
        animator.setInterpolator(new LinearInterpolator());//设置插值器
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (float) animation.getAnimatedValue();//具体的值
                invalidate();
            }
        });
        animator.start();//开始动画
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Wraps the lines again at the new width after every layout pass.
        layoutLines();
    }

    /**
     * 每一行歌词绘制处理
     * @param canvas 画板
     * @param layout layout
     * @param y  绘制的纵向位置
     */
    private void drawLine(Canvas canvas, StaticLayout layout, float y){
        canvas.save();//保存画布状态
        canvas.translate(padding,y);//画布平移
        layout.draw(canvas);
        canvas.restore();//恢复画布状态
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Shifts everything drawn below, including the placeholder text.
        canvas.translate(0,offset);//画板画布都平移
        float centerY = getHeight() / 2;// 获得当前布局中心Y
        paint.setColor(highlightColor);// 当前paint 的颜色
        if (!hasLines()){//没有歌词，就绘制空提示
            StaticLayout layout = new StaticLayout(emptyText,paint,(int)getContentWidth(),Layout.Alignment.ALIGN_CENTER,1.0F,0.0F,false);
            // The placeholder's height is estimated as its row count times textSize, so its middle
            // sits near the view's center.
            drawLine(canvas,layout,centerY - layout.getLineCount() * textSize / 2);//绘制逻辑处理
            return;
        }

        // Puts the middle of the current line on the view's vertical center.
        float currentY = centerY - lines.get(currentIndex).getHeight() / 2.0F;//当前索引的歌词位置currentY
        drawLine(canvas,lines.get(currentIndex).getLayout(),currentY);
        paint.setColor(normalColor);//正常的情况画笔 normalColor
        float upOffset = currentY;//向上绘制的位置
        // Walks upward and stops once a line's top is at or above the view's top; that line is
        // still drawn, so a partly visible line shows.
        for (int i = currentIndex - 1; i >= 0; i--){//往上遍历
            upOffset -= (lines.get(i).getHeight() + lineGap);
            drawLine(canvas,lines.get(i).getLayout(),upOffset);
            if (upOffset <= 0){
                break;//退出循环
            }
        }
        float downOffset = currentY + lines.get(currentIndex).getHeight() + lineGap;
        // Walks downward until a drawn line's bottom reaches the view's bottom edge.
        for (int i = currentIndex + 1; i < lines.size(); i++){//画下面所有的歌词
            drawLine(canvas,lines.get(i).getLayout(),downOffset);
            if (downOffset + lines.get(i).getHeight() >= getHeight()){
                break;
            }
            downOffset += lines.get(i).getHeight() + lineGap;
        }
    }
}
