/*
 * Draws a 3×3 grid of circle bitmaps and records the order in which one finger drags across them,
 * then hands that order to a listener when the finger lifts. setSize() must run before touches
 * arrive. It builds the hit rectangles in allBounds and the centre points in center_rects from the
 * view width and the bitmap size, then calls reset(). onTouchEvent() sends DOWN and MOVE to the
 * detection methods, which mark cells in cell_touched, append indices to pattern_code and add
 * segments to rect_lines for onDraw() to paint under the circles. UP passes pattern_code to the
 * listener, and reset() clears all three for the next gesture.
 */
package com.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.daldetec.cherish.R;

import java.util.ArrayList;
import java.util.List;

public class UnlockView extends View {
    Rect[] allBounds=new Rect[9];//用这9个rect 横 竖 比较，判断触摸到哪个圆部分
    /**
     * Centre of each cell, in the same order as allBounds. With green_paint_width at 0, each is a
     * zero-size Rect whose corners all sit on the centre point; it serves as the start and snapped
     * end of line segments.
     */
    Rect[] center_rects=new Rect[9];
    /**
     * Each Rect here is a line segment, not an area: (left, top) is the start and (right, bottom)
     * the end. The last one's end follows the finger while dragging.
     */
    List<Rect> rect_lines=new ArrayList<>();
    /**
     * cell_touched[i] turns true once cell i joins the current pattern. Because a cell can't be
     * entered twice, code_index never passes 9 and pattern_code stays in bounds.
     */
    boolean[] cell_touched=new boolean[9];
    int viewWidth,viewHeight;//布局view的宽高
    Bitmap circle,circle_lock;//锁屏时 ，屏幕中密码图片
    int circle_width;//  凹凸图片 的宽高是一样的
    Paint paint;//画 圆 用的画笔
    Paint green_paint;// 画 线 用的画笔 也可以用数组画
    int scap_width;//圆与圆之间的间隙
    /**
     * Cell indices 0–8, row by row, in the order they were entered. Unused slots hold -1 after
     * reset(); before the first reset() they are all 0.
     */
    int[] pattern_code=new int[9];
    int code_index=0;//记下密码 图案 的 下标
    /**
     * Side length of each centre rect; 0 makes them single points.
     */
    int green_paint_width=0;
    int center_scap_width;
    boolean isPhoneScreen=false;

    /**
     * Told the pattern on ACTION_UP. If it stays null, finished patterns are dropped.
     */
    OnFinishDrawUnclockPattern onFinishDrawUnclockPattern;

    public UnlockView(Context context) {
        super(context);
        circle =BitmapFactory.decodeResource(context.getResources() ,R.drawable.circle);
        circle_lock=BitmapFactory.decodeResource(context.getResources() ,R.drawable.circle_lock);
        // Only the unlocked bitmap is measured; setSize() uses this width to lay out both bitmaps.
        circle_width=circle.getWidth();

        paint=new Paint();
        green_paint =new Paint();
        green_paint.setColor(context.getResources().getColor(R.color.pattern_line));
        green_paint.setAntiAlias(true);
        // Stroke width is in pixels and is not tied to green_paint_width.
        green_paint.setStrokeWidth(30);

    }

    public UnlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circle =BitmapFactory.decodeResource(context.getResources() ,R.drawable.circle);
        circle_lock=BitmapFactory.decodeResource(context.getResources() ,R.drawable.circle_lock);
        circle_width=circle.getWidth();

        paint=new Paint();
        green_paint =new Paint();
        green_paint.setColor(context.getResources().getColor(R.color.pattern_line));
        // Unlike the one-argument constructor, this one lowers the line alpha to 90 of 255, so
        // lines are drawn partly see-through.
        green_paint.setAlpha(90);
        green_paint.setAntiAlias(true);
        green_paint.setStrokeWidth(30);

    }



    public UnlockView(Context context, AttributeSet attrs, int screen_width, int screen_height) {
        super(context, attrs);
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // When set, the view paints its own black background; otherwise whatever lies behind the
        // view shows between the circles.
        if(isPhoneScreen){
            canvas.drawColor(Color.BLACK);
        }


        //draw 线
        if(rect_lines.size()!=0){
            // Lines are drawn before the circles, so the bitmaps are painted over the segment ends
            // at each centre.
            for (int i = 0; i <rect_lines.size() ; i++) {
                Rect rect=rect_lines.get(i);
                canvas.drawLine(rect.left,rect.top,rect.right,rect.bottom,green_paint);
            }
        }


        // draw  圆 第一行
        if(!cell_touched[0])
            canvas.drawBitmap(circle, scap_width,0,paint);
        else
            canvas.drawBitmap(circle_lock, scap_width,0,paint);

        // Each bitmap's position is the top-left corner of its allBounds rect from setSize(), so
        // what is drawn matches what is hit-tested. A touched cell swaps to circle_lock.
        if(!cell_touched[1])
        canvas.drawBitmap(circle,scap_width*2+circle_width,0,paint);
        else
            canvas.drawBitmap(circle_lock, scap_width*2+circle_width,0,paint);

        if(!cell_touched[2])
        canvas.drawBitmap(circle,scap_width*3+circle_width*2,0,paint);
        else
            canvas.drawBitmap(circle_lock, scap_width*3+circle_width*2,0,paint);

        // draw  圆 第二行
        if(!cell_touched[3])
        canvas.drawBitmap(circle, scap_width,circle_width+scap_width,paint);
        else
            canvas.drawBitmap(circle_lock, scap_width,circle_width+scap_width,paint);

        if(!cell_touched[4])
        canvas.drawBitmap(circle,scap_width*2+circle_width,circle_width+scap_width,paint);
        else
            canvas.drawBitmap(circle_lock,scap_width*2+circle_width,circle_width+scap_width,paint);

        if(!cell_touched[5])
        canvas.drawBitmap(circle,scap_width*3+circle_width*2,circle_width+scap_width,paint);
        else
            canvas.drawBitmap(circle_lock,scap_width*3+circle_width*2,circle_width+scap_width,paint);

        // draw  圆 第三行
        if(!cell_touched[6])
        canvas.drawBitmap(circle, scap_width,circle_width*2+scap_width*2,paint);
        else
            canvas.drawBitmap(circle_lock, scap_width,circle_width*2+scap_width*2,paint);

        if(!cell_touched[7])
        canvas.drawBitmap(circle,scap_width*2+circle_width,circle_width*2+scap_width*2,paint);
        else
            canvas.drawBitmap(circle_lock,scap_width*2+circle_width,circle_width*2+scap_width*2,paint);

        if(!cell_touched[8])
        canvas.drawBitmap(circle,scap_width*3+circle_width*2,circle_width*2+scap_width*2,paint);
        else
            canvas.drawBitmap(circle_lock,scap_width*3+circle_width*2,circle_width*2+scap_width*2,paint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Coordinates are truncated to ints to compare against Rect bounds.
        int currentX = (int) event.getX();
        int currentY = (int) event.getY();

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                detectionTouchDown(currentX,currentY);
                break;
            case MotionEvent.ACTION_MOVE:
                detectionTouchMove(currentX,currentY);
                // This runs after detectionTouchMove(). When a cell was just entered, it moves the
                // end of the freshly added segment, which starts at that cell's centre, out to the
                // finger, giving the line that trails the touch.
                if(rect_lines.size()!=0){
                    Rect rect=rect_lines.get(rect_lines.size()-1);
                    rect.right=currentX;
                    rect.bottom=currentY;
                }

                break;
            case MotionEvent.ACTION_UP:
                // pattern_code[0] is -1 only if no cell was entered, so empty gestures are not
                // reported. The listener gets the live array, e.g. [0,4,8,-1,-1,-1,-1,-1,-1] for a
                // top-left to bottom-right drag, and reset() on the next line overwrites it with
                // -1.
                if(onFinishDrawUnclockPattern!=null&&pattern_code[0]!=-1){
                    onFinishDrawUnclockPattern.onFinishDraw(pattern_code);
                }
                reset();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A gesture taken away before the finger lifts (a parent took the touches) reports
                // nothing and starts the next one afresh.
                reset();
                break;

        }
        invalidate();
        // Returning true claims the gesture from ACTION_DOWN on, which is what lets the MOVE and
        // UP events reach this view.
        return true;
    }

    /**
     * setSize() must run first, because allBounds holds nulls until then. This relies on
     * code_index being 0, which reset() after every UP or CANCEL provides.
     */
    public void detectionTouchDown(int x,int y){
        for (int i = 0; i < allBounds.length; i++) {
            // Rect.contains counts the left and top edges but not the right and bottom, and the
            // gaps between circles hit nothing. If DOWN lands in a gap, code_index stays 0 and the
            // first cell reached by MOVE becomes the start instead.
            if(allBounds[i].contains(x,y)){//true 接受点击 lock了
                // A copy, because the MOVE handling changes this segment's end while center_rects
                // must stay unchanged.
                Rect rect=new Rect(center_rects[i]);
                rect_lines.add(rect);
                cell_touched[i]=true;
                pattern_code[0]=i;
                code_index++;
                System.out.println("  No  "+i+"  ----  circle has been touch!!! ------");
                break;
            }

        }

    }

    public boolean detectionTouchMove(int x,int y){

        for (int i = 0; i < allBounds.length; i++) {

            // Skipping touched cells keeps each index once in pattern_code and caps code_index at
            // 9.
            if(allBounds[i].contains(x,y) && cell_touched[i]==false){//true 接受点击 lock了

                // When there is a previous cell, its segment's end snaps from the finger to this
                // cell's centre, so the drawn line joins the two centres. code_index 0 means no
                // segment exists yet.
                if(code_index!=0){
                    Rect re = rect_lines.get(rect_lines.size() - 1);
                    re.right=center_rects[i].right;
                    re.bottom=center_rects[i].bottom;
                }

                Rect rect=new Rect(center_rects[i]);
                rect_lines.add(rect);
                pattern_code[code_index]=i;
                code_index++;
                cell_touched[i]=true;
                System.out.println("  move ---- No  "+i+"  ----  circle has been touch!!! ------");
                break;
            }

        }

        return false;
    }

    public  void setSize(int width,int height){
        viewWidth=width;
        viewHeight=height;

        // The width splits into four equal gaps: left, two between, and right. Example: width 1080
        // and circle_width 200 give (1080-600)/4 = 120, so the columns span x 120–320, 440–640 and
        // 760–960. Rows use the same gap, but the first row starts at y 0, giving y 0–200, 320–520
        // and 640–840. The height is stored but not used here.
        scap_width =(width-circle_width*3)/4;

        //------------------------------------------------------------
        Rect rect1=new Rect(scap_width,0,scap_width+circle_width,circle_width);
        Rect rect2=new Rect(scap_width*2+circle_width,0,scap_width*2+circle_width*2,circle_width);
        Rect rect3=new Rect(scap_width*3+circle_width*2,0,scap_width*3+circle_width*3,circle_width);
        //---------------------------------------------------------------
        Rect rect4=new Rect(scap_width,circle_width+scap_width,scap_width+circle_width,circle_width*2+scap_width);
        Rect rect5=new Rect(scap_width*2+circle_width,circle_width+scap_width,scap_width*2+circle_width*2,circle_width*2+scap_width);
        Rect rect6=new Rect(scap_width*3+circle_width*2,circle_width+scap_width,scap_width*3+circle_width*3,circle_width*2+scap_width);
        //---------------------------------------------------------------
        Rect rect7=new Rect(scap_width,circle_width*2+scap_width*2,scap_width+circle_width,circle_width*3+scap_width*2);
        Rect rect8=new Rect(scap_width*2+circle_width,circle_width*2+scap_width*2,scap_width*2+circle_width*2,circle_width*3+scap_width*2);
        Rect rect9=new Rect(scap_width*3+circle_width*2,circle_width*2+scap_width*2,scap_width*3+circle_width*3,circle_width*3+scap_width*2);

        // The index is row*3 + column, the numbering shared by cell_touched, pattern_code and
        // onDraw().
        allBounds[0]=rect1;
        allBounds[1]=rect2;
        allBounds[2]=rect3;
        allBounds[3]=rect4;
        allBounds[4]=rect5;
        allBounds[5]=rect6;
        allBounds[6]=rect7;
        allBounds[7]=rect8;
        allBounds[8]=rect9;


        // With green_paint_width at 0 this is half the bitmap width, e.g. 100, so each rect below
        // is the circle's center point. This is a local variable; the field of the same name keeps
        // its value.
        int center_scap_width=(circle_width-green_paint_width)/2;

        // Each centre is its cell's top-left corner plus center_scap_width. In the 1080/200
        // example, cell 4 lands at x 100+240+200 = 540 and y 200+120+100 = 420.
        Rect cir_rect1=new Rect(center_scap_width+scap_width,center_scap_width,center_scap_width+green_paint_width+scap_width,center_scap_width+green_paint_width);
        Rect cir_rect2=new Rect(center_scap_width+scap_width*2+circle_width,center_scap_width,center_scap_width+scap_width*2+circle_width+green_paint_width,center_scap_width+green_paint_width);
        Rect cir_rect3=new Rect(center_scap_width+scap_width*3+circle_width*2,center_scap_width,center_scap_width+scap_width*3+circle_width*2+green_paint_width,center_scap_width+green_paint_width);

        Rect cir_rect4=new Rect(center_scap_width+0+scap_width,circle_width+scap_width+center_scap_width,center_scap_width+0+green_paint_width+scap_width,circle_width+scap_width+center_scap_width+green_paint_width);
        Rect cir_rect5=new Rect(center_scap_width+scap_width*2+circle_width,circle_width+scap_width+center_scap_width,center_scap_width+scap_width*2+circle_width+green_paint_width,circle_width+scap_width+center_scap_width+green_paint_width);
        Rect cir_rect6=new Rect(center_scap_width+scap_width*3+circle_width*2,circle_width+scap_width+center_scap_width,center_scap_width+scap_width*3+circle_width*2+green_paint_width,circle_width+scap_width+center_scap_width+green_paint_width);

        Rect cir_rect7=new Rect(center_scap_width+0+scap_width,circle_width*2+scap_width*2+center_scap_width,center_scap_width+0+green_paint_width+scap_width,circle_width*2+scap_width*2+center_scap_width+green_paint_width);
        Rect cir_rect8=new Rect(center_scap_width+scap_width*2+circle_width,circle_width*2+scap_width*2+center_scap_width,center_scap_width+scap_width*2+circle_width+green_paint_width,+circle_width*2+scap_width*2+center_scap_width+green_paint_width);
        Rect cir_rect9=new Rect(center_scap_width+scap_width*3+circle_width*2,circle_width*2+scap_width*2+center_scap_width,center_scap_width+scap_width*3+circle_width*2+green_paint_width,+circle_width*2+scap_width*2+center_scap_width+green_paint_width);

        center_rects[0]=cir_rect1;
        center_rects[1]=cir_rect2;
        center_rects[2]=cir_rect3;
        center_rects[3]=cir_rect4;
        center_rects[4]=cir_rect5;
        center_rects[5]=cir_rect6;
        center_rects[6]=cir_rect7;
        center_rects[7]=cir_rect8;
        center_rects[8]=cir_rect9;

        // Clears any pattern from a previous size and replaces the initial all-zero pattern_code
        // with -1, which the ACTION_UP check depends on.
        reset();


    }

    /**
     * onTouchEvent() also calls this after every UP and CANCEL. invalidate() repaints every cell
     * as untouched.
     */
    public void reset(){
        cell_touched[0]=false;
        cell_touched[1]=false;
        cell_touched[2]=false;
        cell_touched[3]=false;
        cell_touched[4]=false;
        cell_touched[5]=false;
        cell_touched[6]=false;
        cell_touched[7]=false;
        cell_touched[8]=false;
        pattern_code[0]=-1;
        pattern_code[1]=-1;
        pattern_code[2]=-1;
        pattern_code[3]=-1;
        pattern_code[4]=-1;
        pattern_code[5]=-1;
        pattern_code[6]=-1;
        pattern_code[7]=-1;
        pattern_code[8]=-1;
        // code_index and rect_lines are cleared together because detectionTouchMove() reads the
        // last segment whenever code_index is non-zero.
        code_index=0;
        rect_lines.clear();
        invalidate();
    }

    public void setOnFinishDrawUnclockPattern(OnFinishDrawUnclockPattern onFinishDrawUnclockPattern) {
        this.onFinishDrawUnclockPattern = onFinishDrawUnclockPattern;
    }

    public void setIsPhoneScreen(boolean isPhoneScreen) {
        // Read in onDraw(). It takes effect on the next repaint, since no invalidate() is called
        // here.
        this.isPhoneScreen = isPhoneScreen;
    }

    public interface OnFinishDrawUnclockPattern{
        /**
         * Receives indices 0–8 in drag order, followed by -1 in the unused slots; the only caller
         * passes the 9-element pattern_code.
         */
        void onFinishDraw(int[] pattern_code);
    }
}
