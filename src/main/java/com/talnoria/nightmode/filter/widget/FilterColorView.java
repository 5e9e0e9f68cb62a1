/*
 * Paints a full-size overlay in two layers. The first is a tint whose RGB comes from a direct
 * color or a color-temperature index and whose alpha comes from a 0–100 filter percent. The second
 * is a black rectangle whose alpha comes from a 0–100 dim percent. Each setter stores its value
 * and requests a redraw.
 */
package com.talnoria.nightmode.filter.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import common.base.util.helper.Logger2;

import com.zjlib.blfhelper.NativeUtil;

public class FilterColorView extends View {


    private Paint paint;
    private int dimColor;

    private int filterColor;

    /**
     * Indices 1–5 select 1800 through 4500; index 0 is handled separately in setFilterColorIndex.
     */
    private int[] colorTemperatures = {3200, 1800, 2000, 2700, 3400, 4500};

    public FilterColorView(Context context) {
        this(context, null);
    }

    //百分比 0%--100% 转换为透明度 0-255
    private int percentToColor(int input) {
        // Maps 0–100 to alpha 0–255 with integer math; for example, 50 gives 12750/100 = 127.
        // Values outside 0–100 are not clamped here.
        return Color.argb(input * 255 / 100, 0, 0, 0);
    }


    public FilterColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }


    private void initPaints() {
        paint = new Paint();
    }

    //过滤颜色 过滤百分比
    private int getRealFilterColor(){

        // The stored color's own alpha is discarded and only its RGB is kept; alpha is
        // filterPercent*255/100 truncated, so 30 gives 76.
        return Color.argb((int) (filterPercent * 255f / 100f),Color.red(filterColor),Color.green(filterColor),Color.blue(filterColor));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //0-100 ：透明-不透明
        canvas.drawColor(getRealFilterColor());

        //暗色蒙层颜色
        paint.setColor(dimColor);
        // Drawn after the tint, so dimming darkens the already tinted result.
        canvas.drawRect(0,0,getWidth(),getHeight(),paint);
    }

    public void setDimPercent(int dimPercent) {
        this.dimColor = percentToColor(dimPercent);
        // postInvalidate schedules the redraw on the UI thread, so these setters may be called
        // from another thread.
        postInvalidate();
    }

    public void setFilterColor(int color){
        this.filterColor = color;
        postInvalidate();
    }

    //透明度
    private int filterPercent;
    public void setFilterPercent(int filterPercent) {
        this.filterPercent = filterPercent;
        postInvalidate();
    }

    public void setFilterColorIndex(int index) {
        //等于0 取特殊颜色，其他取对应色温的颜色
        if (index < 0) {
            index = 0;
        }
        if (index > 5) {
            index = 5;
        }
        if (index == 0) {
            int[] colors = NativeUtil.getSpecilColor(1, 6);
            this.filterColor = Color.argb(colors[0], colors[1], colors[2], colors[3]);
        } else {
            int[] color = NativeUtil.getColorByCt(colorTemperatures[index]);
            Logger2.log(color);
            // The array order is taken as alpha, red, green, blue.
            this.filterColor = Color.argb(color[0], color[1], color[2], color[3]);
        }
        postInvalidate();
    }
}
