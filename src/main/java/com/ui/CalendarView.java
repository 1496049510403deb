/*
 * Draws a six-row, seven-column month grid as a custom Android view and turns taps and horizontal
 * swipes into callbacks. onMeasure fixes the size to the screen width and half the screen height,
 * onLayout builds the Surface metrics and paints from that size, and every onDraw first calls
 * calculateDate to recompute the 42 day numbers, the lunar labels and the month boundary indices,
 * then paints backgrounds, text, holiday marks, event labels and content icons. Holiday marks come
 * from a JSON asset keyed by year; it is parsed once, and the entries for the new year are picked
 * again whenever clickLeftMonth or clickRightMonth moves curDate. Touch handling reads the date
 * array and boundary indices left by the last draw. Each method resets the shared calendar field
 * with setTime before using it.
 */
package com.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.lorvivan.CalendarEventInfo;
import com.daldetec.cherish.ThemeManager;
import com.tool.LunarCalendar;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class CalendarView extends View implements View.OnTouchListener{
	private static final String TAG = "anCalendar";
	/**
	 * Captured once in init; today is highlighted only while curDate shows the same year and
	 * month.
	 */
	private Date today;
	/**
	 * Any day inside the month being shown; only its year and month choose the grid, but its time
	 * of day carries into showFirstDate, showLastDate and the dates built in findSelectedIndex.
	 */
	private Date curDate;
	/**
	 * Dates of cell 0 and cell 41, set by calculateDate; drawDownOrSelectedBg draws no highlight
	 * when the selection lies wholly outside them.
	 */
	private Date showFirstDate; private Date showLastDate;
	/**
	 * Every assignment in this class sets both to the same date, so the highlighted range is a
	 * single cell.
	 */
	private Date selectedStartDate; private Date selectedEndDate;
	private OnItemClickListener onItemClickListener;
	private Calendar calendar;
	/**
	 * Holds sizes, colours and paints; its metrics are valid only after onMeasure has stored width
	 * and height and onLayout has called init.
	 */
	private Surface surface;
	/**
	 * Pressed cell's date and grid index, set by ACTION_DOWN and cleared on ACTION_UP; while set,
	 * the cell is painted in cellDownColor.
	 */
	private Date	downDate;
	private int		downIndex;
	
	/**
	 * Index in date of the 1st of curDate's month; cells below it belong to the previous month.
	 */
	private int curStartIndex; 
	/**
	 * One past the index of the month's last day; cells from here to 41 belong to the next month.
	 */
	private int	curEndIndex;
	// 月份日历数据
	private	int[]	date = new int[42];
	/**
	 * Parallel to date: the lunar day, lunar month, festival or solar-term text under each day
	 * number, or empty past the lunar cutoff.
	 */
	private	String[] date_lunar = new String[42];
	private String	holidayPureStr;
	/**
	 * Comma-separated entries for curDate's year from the holidays asset, or null when the year is
	 * missing or parsing fails; onDraw picks the one for the shown month.
	 */
	private String[] holidayStrs = null;
	private boolean isHaveHoliday = false;
	// 图标
	Bitmap		content_icon_diary;
	Bitmap		content_icon_memorial;
	Bitmap		content_icon_event;
	/**
	 * Width of the diary icon, used as the size of all three icons when placing and stacking them.
	 */
	int			icon_size;
	// 内容标注
	int[]		content_diary_index;
	/**
	 * Like the diary array before it, each value is a grid index from 0 to 41 that gets an icon; a
	 * value outside that range fails when it indexes contentIndexTemp.
	 */
	int[]		content_memorial_index;
	int[]		content_event_index;
	/**
	 * Per-cell count of icons already drawn in this onDraw, so a second icon in the same cell goes
	 * one slot lower.
	 */
	int[]		contentIndexTemp = new int[42];
	// 检测fling到达监听器
	int reference_x;
	/**
	 * X of the last ACTION_DOWN; ACTION_UP compares against it and reference_x, a sixth of the
	 * screen width (180 px on a 1080 px screen), to detect a swipe.
	 */
	int touchDown_x;	
	private OnTirggerFlingListener	mFlingListener;
	
	public CalendarView(Context context) {
		super(context);
		init();
	}
	
	
	
	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	
	
	private void init() {
		this.today = new Date();
		this.curDate = this.today;
		this.selectedStartDate = this.selectedEndDate = this.today;
		this.calendar = Calendar.getInstance();
		this.calendar.setTime(this.curDate);	
		// curDate must already be set here, because findHolidayStrings picks the holiday entries
		// by curDate's year.
		readyHolidayStrings();
		this.surface = new Surface();
		// Density is stored before Surface.init runs in onLayout, which derives the border width
		// from it.
		this.surface.density = getResources().getDisplayMetrics().density;
		this.surface.bgColor = getResources().getColor(ThemeManager.CALENDAR_BG_COLOR);
		setBackgroundColor(surface.bgColor);	
		this.setOnTouchListener(this);
		// 准备计划图标
		content_icon_diary =  BitmapFactory.decodeResource(this.getResources(), ThemeManager.CALENDAR_ICON_DIARY);
		content_icon_memorial =  BitmapFactory.decodeResource(this.getResources(), ThemeManager.CALENDAR_ICON_MEMORIAL);
		content_icon_event =  BitmapFactory.decodeResource(this.getResources(), ThemeManager.CALENDAR_ICON_EVENT);
		// Assumes all three icons share the diary icon's width.
		this.icon_size = content_icon_diary.getWidth();
		// 监听fling
		this.reference_x = getResources().getDisplayMetrics().widthPixels/6;
	}
	
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Parent measure specs are ignored: the view is always the full screen width and half the
		// screen height, e.g. 1080 by 960 on a 1080 by 1920 display.
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = (int)(getResources().getDisplayMetrics().heightPixels*2.5/5);
        surface.width = width;
        surface.height = height;
        int widthMode = MeasureSpec.EXACTLY;
        int heightMode = MeasureSpec.EXACTLY;
        int widthWithMode = MeasureSpec.makeMeasureSpec(width, widthMode);
        int heightWithMode = MeasureSpec.makeMeasureSpec(height,heightMode);
        // 注意调用顺序
        setMeasuredDimension(widthWithMode, heightWithMode);
        // super.onMeasure sets the measured size again from these EXACTLY specs, which yields the
        // same width and height, and its result is the one that stands.
        super.onMeasure(widthWithMode, heightWithMode);
	}



	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		Log.d(TAG, "[onLayout]"
				+" changed:"+(changed?"new size":"not change")
				+" left:"+left
				+" top:"+top
				+" right:"+right
				+" bottom:"+bottom);
		// Cell sizes and paints are rebuilt only when the size changed; onDraw depends on the
		// Surface fields created here.
		if(changed){
			this.surface.init();
		}
		super.onLayout(changed, left, top, right, bottom);
	}



	@Override
	protected void onDraw(Canvas canvas) {
		Log.d(TAG, "onDraw");
		// Baseline of the weekday titles, three quarters down the header band; monthHeight is 0,
		// so the header starts at the top.
		float baseLine = surface.monthHeight + surface.weekHeight*3/4;
		int i;
		// 绘制星期标题
		for(i=0; i<surface.weekText.length; i++){
			// Each title is centred in its column: the column offset plus half the width the text
			// leaves unused.
			float dx = i*surface.cellWidth+
					(surface.cellWidth-surface.weekPaint.measureText(surface.weekText[i]))/2;
			canvas.drawText(surface.weekText[i], dx, baseLine, surface.weekPaint);
		}	
		// 计算日历数据
		this.calculateDate();
		// 绘制selected背景色
		drawDownOrSelectedBg(canvas);
		// 绘制单元格文字
		int todayIndex = -1;
		// curDate and today are compared by year and zero-based month joined as text; only on a
		// match does today get a cell, e.g. the 1st at index 3 and today the 10th gives index 12.
		calendar.setTime(curDate);
		String curYearAndMonth = calendar.get(Calendar.YEAR)+""+calendar.get(Calendar.MONTH);
		int curM = calendar.get(Calendar.MONTH) + 1;
		calendar.setTime(today);
		String todayYearAndMonth = calendar.get(Calendar.YEAR)+""+calendar.get(Calendar.MONTH);
		if(curYearAndMonth.equals(todayYearAndMonth)){
			int todayNumber =calendar.get(Calendar.DAY_OF_MONTH);
			todayIndex = this.curStartIndex+todayNumber-1;
		}
		String curMonthHolidayStrs = "";
		if(holidayStrs!=null && holidayStrs.length !=0){
			// Entries are tested by prefixes such as "1.", so month 1 does not match the entries
			// for 10, 11 or 12; with no entry the string stays empty and no holiday marks are
			// drawn.
			for(i=0; i<holidayStrs.length; i++){
				String holi = holidayStrs[i];
				// The first entry starting with the month number and a dot is used. Inside it, <d>
				// marks a rest day and (d) a work day.
				if(holi.startsWith(curM+".")){
					curMonthHolidayStrs = holi;
					break;
				}
			}
		}
		for(i=0; i<42; i++){
			int color = surface.textColor;    // 默认颜色
			int holidayCode = 0;   // 0 普通日 1 假期 -1 调休班 2 事件
			// 设置不同日期颜色
			String calendarEventStr = null;
			// 设置holidayCode，强顺序
			if(isLastMonth(i)){
				// Cells of the adjacent months only get the muted colour; events and holiday marks
				// are looked up only for cells of the shown month.
				color = surface.otherTextColor;
			}else if(isNextMonth(i)){
				color = surface.otherTextColor;
			}else{
				// fetch day event
				if (calendarEventList != null && calendarEventList.size() > 0) {
					for (CalendarEventInfo calendarEventInfo : calendarEventList) {
						// A monthly label's getDay() is a day of curDate's month, matched against
						// the cell's day number; a weekly label's (type 2) is 1 Monday to 7 Sunday,
						// matched against the cell's column (0 Sunday).
						if (calendarEventInfo.getType() == 2 ? calendarEventInfo.getDay() % 7 == i % 7
								: calendarEventInfo.getDay() == i - curStartIndex + 1) {
							// The first matching entry wins. Example: with the 1st at index 3,
							// cell 10 is day 8; a weekly entry with day 7 gives 0 and matches
							// every Sunday column.
							calendarEventStr = calendarEventInfo.getName();
							holidayCode = 2;
							break;
						}
					}
				}
				// Checked after the events, so a rest or work day replaces code 2 while any event
				// name stays the label; the delimiters keep "<1>" from matching "<11>".
				if(curMonthHolidayStrs.contains("<"+date[i]+">")){
					holidayCode = 1;
				}else if(curMonthHolidayStrs.contains("("+date[i]+")")){
					holidayCode = -1;
				}
			}
			
			// Today's colour replaces the default for that cell; todayIndex is built from
			// curStartIndex, so it always lies in the shown month.
			if(todayIndex!=-1 && i == todayIndex){
				color = surface.todayNumberColor;
			}
			
			this.drawCellText(canvas, i, ""+date[i], date_lunar[i], color, holidayCode, calendarEventStr);
		}	
		// 标注有内容的项, 内容位置随idx+=1后移
		for(i=0; i<contentIndexTemp.length; i++){
			// Reset on every draw so counts from the previous frame do not push icons down.
			contentIndexTemp[i] = 0;
		}
		if(content_diary_index!=null&&content_diary_index.length!=0){
			for(int idx: content_diary_index){
				drawHaveContent(canvas, idx, contentIndexTemp[idx], content_icon_diary);
				// Diary icons go first, then memorial icons below them in the same cell.
				this.contentIndexTemp[idx]+=1;
			}
		}
		if(content_memorial_index!=null&&content_memorial_index.length!=0){
			for(int idx: content_memorial_index){
				drawHaveContent(canvas, idx, contentIndexTemp[idx], content_icon_memorial);
				this.contentIndexTemp[idx]+=1;
			}
		}
		if(content_event_index!=null&&content_event_index.length!=0){
			for(int idx: content_event_index){
				// Event icons come last and do not advance the count, so two event entries for one
				// cell draw on the same spot.
				drawHaveContent(canvas, idx, contentIndexTemp[idx], content_icon_event);
			}
		}
		// 父类绘制方法
		super.onDraw(canvas);
	}
	// 计算每个格子的月份数字 即设置date数组
	private void calculateDate(){
		// 指定日历指定日期为1号
		this.calendar.setTime(curDate);
		// Example: a month whose 1st is a Wednesday gives DAY_OF_WEEK 4, so index 3 holds the 1st
		// and indices 0 to 2 get the previous month's last three days. A month starting on Sunday
		// is moved to index 7, leaving a full row of the previous month on top.
		calendar.set(Calendar.DATE, 1);
		int day1InWeek = calendar.get(Calendar.DAY_OF_WEEK);
		Log.d(TAG, "day in week:"+day1InWeek);
		if(day1InWeek == 1) day1InWeek = 8; 		// DAY_OF_WEEK星期日是1,不是0
		curStartIndex = day1InWeek - 1;		// date数组中本月1日起始下标
		this.date[day1InWeek-1] = 1;
		if(day1InWeek>0){
			// Day 0 rolls the lenient Calendar back to the last day of the previous month, whose
			// number seeds the countdown that fills the leading cells.
			calendar.set(Calendar.DATE, 0);
			// fill dates before start date,  that is last month date
			int dd = calendar.get(Calendar.DATE);
			for(int x=day1InWeek-2; x>=0; x--){
				this.date[x] = dd;
				dd-=1;
			}
			// Leaves the calendar on the date of cell 0, which becomes showFirstDate.
			calendar.set(Calendar.DATE, this.date[0]);
		}
		showFirstDate = calendar.getTime();
		calendar.setTime(curDate);
		calendar.add(Calendar.MONTH, 1);
		// Adding a month and then setting day 0 lands on the last day of curDate's month, giving
		// its length; for the 31st of January this is still 31, though the added month is shorter.
		calendar.set(Calendar.DATE, 0);
		int dayCountInMonth =  calendar.get(Calendar.DATE);
		// fill dates in this month
		for(int i=1; i<dayCountInMonth; i++){
			// Starts from i=1 because the 1st was already written.
			this.date[day1InWeek-1+i] = i+1;
		}		
		curEndIndex = day1InWeek - 1 + dayCountInMonth; // date数组中本月最后一天下标值+1
		// fill dates after this month
		for(int j=day1InWeek-1+dayCountInMonth; j<42; j++){
			// Trailing cells restart at 1, e.g. with the 1st at index 3 and 31 days, curEndIndex
			// is 34 and cells 34 to 41 hold 1 to 8.
			this.date[j] = j-(day1InWeek-1+dayCountInMonth)+1;
		}
		// From the month's last day, one more day reaches the next month, so date[41] is set as a
		// day of that month for showLastDate.
		if(curEndIndex < 42)
			calendar.add(Calendar.DATE, 1);
		calendar.set(Calendar.DATE, date[41]);
		showLastDate = calendar.getTime();
		
		// 计算阴历
		// 上个月的年  上个月
		Calendar myCalendar = Calendar.getInstance();
		myCalendar.setTime(this.curDate);
		int cur_year = myCalendar.get(Calendar.YEAR);
		int cur_month = myCalendar.get(Calendar.MONTH);
		int pre_month_year = cur_year;
		int pre_month = cur_month - 1;
		// Zero-based months wrap across the year: January's previous month is December of the year
		// before, and December's next is January of the year after.
		if(cur_month == Calendar.JANUARY) {
			pre_month_year = cur_year - 1;
			pre_month = Calendar.DECEMBER;
		}
		int next_month_year = cur_year;
		int next_month = cur_month + 1;
		if(next_month > Calendar.DECEMBER) {
			next_month_year = cur_year + 1;
			next_month = Calendar.JANUARY;
		}
		
		for(int i=0; i<42; i++){
			// A fresh Calendar keeps the current time of day; only the year, month and day come
			// from the grid.
			Calendar c = Calendar.getInstance();
			if(i < curStartIndex){
				c.set(pre_month_year, pre_month, this.date[i]);
			}else if(i >= curEndIndex) {
				c.set(next_month_year, next_month, this.date[i]);
			} else{
				c.set(cur_year,cur_month,this.date[i]);
			}
			String show = "";
			// Cells past this limit get an empty lunar line.
			if(c.getTimeInMillis()<=2524579200000L)   // 公历2050年之内
			{
				LunarCalendar dar=LunarCalendar.getInstance();
				dar.set(c);
				show=dar.getLunarDayString();
				// Branches are tried in order and the first match sets the text: with no festival
				// or solar term it is the lunar month name on lunar day 1 and the lunar day
				// otherwise; after that the combined festival texts, then any single festival or
				// term.
				if (dar.solarFestival.equals("")&&dar.lunarFestival.equals("")&&dar
						.solarTerms.equals("")) {
					if (dar.getLday() == 1)
						show = dar.getLunarMonthString();
					else
						show = dar.getLunarDayString();
				} else if (!dar.solarFestival.equals("")
						&& !dar.lunarFestival.equals("")) {
					show = dar.solarFestival + "(" + dar.lunarFestival + ")";
				} else if (!dar.solarFestival.equals("")
						&& !dar.solarTerms.equals("")) {
					show = dar.solarFestival + "(" + dar.solarTerms + ")";
				} else if (!dar.solarFestival.equals("")
						&& !dar.lunarFestival.equals("")
						&& !dar.solarTerms.equals("")) {
					show = dar.solarFestival + "(" + dar.lunarFestival + " "
							+ dar.solarTerms + ")";
				} else if (!dar.solarFestival.equals("")) {
					show = dar.solarFestival;
				} else if (!dar.lunarFestival.equals("")) {
					show = dar.lunarFestival;
				} else if (!dar.solarTerms.equals("")) {
					show = dar.solarTerms;
				}
			}
			this.date_lunar[i]=show;
		}
		
	}
	// 绘制日历文字
	private void drawCellText(Canvas canvas, int index, String text, String lunar, int color, 
			int holidayCode, String calendarEventStr){
		// x and y are the 1-based column and row, so the cell's left edge is cellWidth*(x-1).
		int x = getXByIndex(index);
		int y = getYByIndex(index);
		float dx,dy;
		surface.datePaint.setColor(color);   // 指定颜色
		surface.lunarPaint.setColor(color);
		// Example with cellHeight 60: dy lies 45 below the row top, so the day number's baseline
		// is at 35, the lunar line's at 52.5 and the holiday or event label's at 15.
		dy = surface.monthHeight + surface.weekHeight + (y-1)*surface.cellHeight
					+ surface.cellHeight*3/4;
		dx = surface.cellWidth*(x-1) + 
					(surface.cellWidth-surface.datePaint.measureText(text))/2;
		float dx_lunar = surface.cellWidth*(x-1) + 
				(surface.cellWidth-surface.lunarPaint.measureText(lunar))/2;
		canvas.drawText(text, dx, dy- surface.cellHeight/6, surface.datePaint);
		canvas.drawText(lunar, dx_lunar, dy + surface.cellHeight/8, surface.lunarPaint);
		// 如果当天是假期或有事件
		if(holidayCode!=0){
			String hStr = "";
			if(holidayCode==1){
				hStr = "休";
				surface.holidayPaint.setColor(surface.holidayOn_color);
			}else if(holidayCode==-1){
				hStr = "班";
				surface.holidayPaint.setColor(surface.holidayOff_color);
			} else if (holidayCode == 2) {
				surface.holidayPaint.setColor(surface.event_color);
			}
			// An event name replaces the rest or work character but keeps the colour the code
			// chose.
			if (calendarEventStr != null) {
				hStr = calendarEventStr;
			}
			float dxd = surface.cellWidth*(x-1) + 
					(surface.cellWidth-surface.holidayPaint.measureText(hStr))/2;
			canvas.drawText(hStr, dxd, dy-surface.cellHeight/2, surface.holidayPaint);
		}
	}
// 绘制日历背景
	private void drawCellBg(Canvas canvas, int index, int color){
		int x = getXByIndex(index);
		int y = getYByIndex(index);
		float l,r,t,b;
		surface.cellBgPaint.setColor(color);
		// The rectangle starts borderWidth inside the cell's left and top edges and ends at its
		// right and bottom edges.
		l = surface.cellWidth*(x-1)+surface.borderWidth;
		t = surface.monthHeight + surface.weekHeight + (y-1)*surface.cellHeight+surface.borderWidth;
		r = l+surface.cellWidth-surface.borderWidth;
		b = t+surface.cellHeight-surface.borderWidth;
		canvas.drawRect(l, t, r, b, surface.cellBgPaint);
	}
	
	private void drawHaveContent(Canvas canvas, int index, int anchor, Bitmap icon){
		// 绘制内容图标
		int x = getXByIndex(index);
		int y = getYByIndex(index);
		float l,t;
		l = surface.cellWidth*(x-1)+surface.borderWidth;
		t = surface.monthHeight + surface.weekHeight + (y-1)*surface.cellHeight+surface.borderWidth;
		// Icons sit 5 px from the cell's right edge and 7 px below its top. anchor is the number of
		// icons this cell already has.
		l = l + surface.cellWidth - icon_size - 5;
		t = t + 7;
		// Each earlier icon in the cell moves this one down by icon_size+8, e.g. a 20 px icon with
		// anchor 1 sits 35 px below the inset top.
		canvas.drawBitmap(icon, l, t + (icon_size+8)*anchor, null);
	}
	
	private void drawDownOrSelectedBg(Canvas canvas){
		if(downDate!=null){
			// The pressed cell is painted before the selection, so a cell that is both pressed and
			// selected shows the selected colour.
			this.drawCellBg(canvas, this.downIndex, surface.cellDownColor);			
		}
		// Nothing is highlighted when the selection ends before cell 0 or starts after cell 41.
		if(selectedEndDate.before(showFirstDate)||selectedStartDate.after(showLastDate))
			return;
		int[] section={-1,-1};
		// 计算在哪个区间 上月 本月 下月 
		calendar.setTime(curDate);
		// The three segments are searched with the calendar set to the matching month, and a later
		// segment is tried only while the end has not been found.
		calendar.add(Calendar.MONTH, -1);
		findSelectedIndex(0, curStartIndex, calendar, section);
		if(section[1]==-1){
			calendar.setTime(curDate);
			findSelectedIndex(curStartIndex, curEndIndex, calendar, section);
		}
		if(section[1]==-1){
			calendar.setTime(curDate);
			calendar.add(Calendar.MONTH, 1);
			findSelectedIndex(curEndIndex, 42, calendar, section);
		}
		// sanity
		if(section[0]==-1)
			section[0]=0;
		// Ends that no segment matched fall back to the first or last cell.
		if(section[1]==-1)
			section[1]=41;
		for(int i=section[0]; i<=section[1]; i++)
			this.drawCellBg(canvas, i, surface.cellSelectedColor);
	}
	
	private void findSelectedIndex(int start, int end, Calendar calendar, int[] section){
		Date temp;
		for(int i=start; i<end; i++){
			// A match needs the built date to equal the selection to the millisecond, including
			// the time of day taken from curDate.
			calendar.set(Calendar.DATE, date[i]);
			temp = calendar.getTime();
			if(temp.compareTo(selectedStartDate)==0)
				section[0]=i;
			if(temp.compareTo(selectedEndDate)==0){
				section[1]=i;
				// Stops at the end date; the start index is recorded on the way.
				break;
			}
		}
	}
	
	public Date getSelectedStartDate(){
		return this.selectedStartDate;
	}
	
	public Date getSelectedEndDate(){
		return this.selectedEndDate;
	}
	// true 指示当前日期单元属于上个月   
	// false 指示日期单元不属于上个月
	private boolean isLastMonth(int index){
		if(index< this.curStartIndex)
			return true;
		else
			return false;
	}
	
	private boolean isNextMonth(int index){
		if(index >= this.curEndIndex)
			return true;
		else
			return false;
	}
	
	// i 日历数组date下标值 计算x值
	private int getXByIndex(int i){
		// Index 16 gives x 3 here and y 3 below; column 1 is Sunday.
		int x = i%7+1;
		return x;
	}
	// 计算y值
	private int getYByIndex(int i){
		int y = i/7+1;
		return y;
	}
	// 获取当前显示日期，即curDate，string 显示
	public String getYearAndmonth() {
		this.calendar.setTime(curDate);
		int y = this.calendar.get(Calendar.YEAR);
		int m = this.calendar.get(Calendar.MONTH);
		// MONTH is zero-based and monthText maps it to the shown number, so MONTH 2 yields the
		// year followed by "-3".
		return y + "-" + surface.monthText[m];
	}
	
	public Date getCurDate(){
		return this.curDate;
	}
	
	public String clickLeftMonth(){
		// The selection moves with the month; Calendar clamps the day, so a selection on the 31st
		// moving into a 30-day month lands on the 30th.
		calendar.setTime(selectedStartDate);
		calendar.add(Calendar.MONTH, -1);
		selectedStartDate = selectedEndDate = calendar.getTime();
		// 日期前移
		calendar.setTime(curDate);
		calendar.add(Calendar.MONTH, -1);
		curDate = calendar.getTime();
		// curDate is updated first because findHolidayStrings picks the entries for curDate's
		// year; invalidate then redraws with recomputed grid data.
		findHolidayStrings();
		this.invalidate();
		return getYearAndmonth();
	}
	
	public String clickRightMonth(){
		// Same steps as clickLeftMonth in the other direction; stepping from December into January
		// also switches the holiday entries to the new year.
		calendar.setTime(selectedStartDate);
		calendar.add(Calendar.MONTH, 1);
		selectedStartDate = selectedEndDate = calendar.getTime();
		// 日历指向下个月
		calendar.setTime(curDate);
		calendar.add(Calendar.MONTH, 1);
		curDate = calendar.getTime();
		findHolidayStrings();
		this.invalidate();
		return getYearAndmonth();
	}
	
	// -------------------------------------  holiday read Method   -------------------------------------
	private void readyHolidayStrings(){
		AssetManager am = getContext().getAssets();
		this.holidayStrs = null;
		try {
			 InputStream is=am.open("holidays");
			 // The whole asset is read in a single call into a buffer sized by available(), then
			 // decoded as UTF-8.
			 int length=is.available(); 
			 byte[] buffer=new byte[length];
			 is.read(buffer); 
			 String result=new String(buffer,"utf-8"); 
			 is.close();
			 this.holidayPureStr = result;
			 findHolidayStrings();
		} catch (Exception e) {
			 // On failure holidayStrs stays null, so no holiday marks are drawn.
			 e.printStackTrace();
		}
	}
	
	private void findHolidayStrings(){
		Calendar c = Calendar.getInstance();
		c.setTime(this.curDate);
		String year = String.valueOf(c.get(Calendar.YEAR));
		try {
			// The asset must be a JSON object whose keys are years as text; a missing year makes
			// getString throw, which leaves holidayStrs null.
			JSONObject obj = new JSONObject(holidayPureStr);
			String title = obj.getString(year);
			if(title==null || title=="")
				this.holidayStrs = null;
			else
				this.holidayStrs = title.split(",");
		} catch (Exception e) {
			e.printStackTrace();
			this.holidayStrs = null;
		}
	}
	// -------------------------------------  holiday read Method   -------------------------------------
	
	// 获取down selected 日期
	private void setSelectedDateByCoor(float x, float y){
		// Touches on the weekday header leave downIndex and downDate unchanged but still trigger a
		// redraw.
		float start_y = surface.monthHeight + surface.weekHeight;
		if(y > start_y){
			// Example: with cellWidth 100, cellHeight 80 and a 40 px header, a touch at (250, 200)
			// gives column 3, row 3 and downIndex 16.
			int m = (int) (Math.floor(x/surface.cellWidth)+1);
			int n = (int) (Math.floor((y-start_y)/Float.valueOf(surface.cellHeight))+1);
			this.downIndex = (n-1)*7+m-1;
			Log.d(TAG, "downIndex:"+downIndex);
			calendar.setTime(curDate);
			// The date uses the month the cell belongs to, judged by curStartIndex and curEndIndex
			// from the last draw.
			if(this.isLastMonth(downIndex))
				calendar.add(Calendar.MONTH, -1);
			else if(this.isNextMonth(downIndex))
				calendar.add(Calendar.MONTH, 1);
			calendar.set(Calendar.DATE, date[downIndex]);
			downDate = calendar.getTime();
		}
		this.invalidate();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:{
			this.touchDown_x = (int)event.getX();
			this.setSelectedDateByCoor(event.getX(), event.getY());
			break;
		}
		case MotionEvent.ACTION_UP:{
			// 检测是否fling
			int distance_x = (int)event.getX()-touchDown_x;
			// A horizontal move past reference_x counts as a swipe, reported as 1 for rightward
			// and -1 for leftward; the pressed cell is dropped without a redraw.
			if((mFlingListener!=null)&&(Math.abs(distance_x)>this.reference_x)){
				if(distance_x>0){
					mFlingListener.onFling(1);  // 向右滑动
				}else{
					mFlingListener.onFling(-1);
				}
				if(downDate!=null){
					downDate = null;
				}
				break;
			}
			// touch date end
			if(downDate!=null){							// 快速点击
				Calendar ca = Calendar.getInstance();
				ca.setTime(curDate);
				int m = ca.get(Calendar.MONTH);
				ca.setTime(downDate);
				int mm = ca.get(Calendar.MONTH);
				// A press on a cell of an adjacent month is cancelled; only the month fields are
				// compared.
				if(m!=mm){			
					downDate = null;
					this.invalidate();
					return false;
				}	
				// The item listener is called directly, so it must be set before a tap on the
				// shown month reaches this point.
				selectedStartDate = selectedEndDate = downDate;
				// 监听回调
				this.onItemClickListener.OnItemClick(selectedStartDate);
				downDate = null;
				this.invalidate();
			}
			break;
		}
		}
		// Returning true for every event keeps this view receiving the rest of the gesture,
		// including ACTION_UP.
		return true;
	}

	/**
	 * Returns the array itself, refilled by each onDraw.
	 */
	public int[] getDate() {
		return date;
	}
	
	/**
	 * Each array is stored as given and read on the next draw; these setters do not redraw on
	 * their own.
	 */
	public void setContent_diary_index(int[] content_diary_index){
		this.content_diary_index = content_diary_index;
	}
	
	public void setContent_memorial_index(int[] content_memorial_index){
		this.content_memorial_index = content_memorial_index;
	}
	
	public void setContent_event_index(int[] content_event_index){
		this.content_event_index = content_event_index;
	}
	
	/**
	 * Groups the colours, sizes and paints shared by all drawing methods; its values depend on the
	 * width, height and density stored before init.
	 */
	private class Surface{		
		public int bgColor;
		private int textColor;
		private int otherTextColor;
		private int borderColor;
		public int todayNumberColor;
		public int cellDownColor;
		public int cellSelectedColor;
		private int holidayOn_color;
		private int holidayOff_color;
		private int event_color;
		public int width;
		public int height;
		public float cellWidth;
		public float cellHeight;
		public float monthHeight;
		public float weekHeight;
		/**
		 * Column 0 is Sunday, matching the DAY_OF_WEEK layout that calculateDate builds.
		 */
		public String[] weekText = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
		public String[] monthText = {"1", "2", "3", "4", "5", "6", "7", "8", "9",  "10", "11","12"};
		public float density;
		
		public Paint borderPaint;
		public Paint monthPaint;
		public Paint weekPaint;
		public Paint datePaint;
		public Paint lunarPaint;
		public Paint cellBgPaint;
		public Paint holidayPaint;
		public float borderWidth;
		public Path boxPath;
		
		public void init(){
			this.bgColor = getContext().getResources().getColor(ThemeManager.CALENDAR_BG_COLOR);
			this.textColor = getContext().getResources().getColor(ThemeManager.CALENDAR_TEXT_COLOR);
			this.otherTextColor = getContext().getResources().getColor(ThemeManager.CALENDAR_OTHER_TEXT_COLOR);
			this.borderColor = getContext().getResources().getColor(ThemeManager.CALENDAR_BORDER_COLOR);
			this.todayNumberColor = getContext().getResources().getColor(ThemeManager.CALENDAR_TODAY_COLOR);
			this.cellDownColor = getContext().getResources().getColor(ThemeManager.CALENDAR_CELLDOWN_COLOR);
			this.cellSelectedColor = getContext().getResources().getColor(ThemeManager.CALENDAR_CELLSELECTED_COLOR);
			this.holidayOn_color = getContext().getResources().getColor(ThemeManager.CALENDAR_HOLIDAY_ON_COLOR);
			this.holidayOff_color = getContext().getResources().getColor(ThemeManager.CALENDAR_HOLIDAY_OFF_COLOR);
			this.event_color = getContext().getResources().getColor(ThemeManager.CALENDAR_EVENT_COLOR);

			// Example with height 960: temp is about 137.1, weekHeight is 0.65 of that, about
			// 89.1, and each of the six rows is (960 - 89.1)/6, about 145.1.
			float temp = this.height/7f;
			this.monthHeight = (float) (0);
			this.weekHeight = (float) ((temp + 0.3f*temp)*0.5);
			this.cellHeight = (this.height-this.monthHeight - this.weekHeight)/6f;
			this.cellWidth = this.width/7f;
			
			// 初始化画笔
			this.borderPaint = new Paint();
			this.borderPaint.setColor(this.borderColor);
			this.borderPaint.setStyle(Paint.Style.STROKE);
			// Half a density-independent pixel, at least 1 px: density 3 gives 1.5, density 1
			// gives 1.
			this.borderWidth = (float) (1*density*0.5);
			if(this.borderWidth<1) this.borderWidth = 1;
			this.borderPaint.setStrokeWidth(borderWidth);
			
			this.monthPaint = new Paint();
			this.monthPaint.setColor(this.textColor);
			this.monthPaint.setAntiAlias(true);
			// Text sizes follow the cell: month text 0.4, day numbers 0.3, and lunar and holiday
			// text 0.2 of cellHeight; weekday titles 0.4 of weekHeight.
			float size = this.cellHeight*4/10f;
			Log.d(TAG, "text size:"+size);
			this.monthPaint.setTextSize(size);
			
			this.weekPaint = new Paint();
			this.weekPaint.setColor(this.textColor);
			this.weekPaint.setAntiAlias(true);
			size = this.weekHeight*4/10f;
			this.weekPaint.setTextSize(size);
			
			this.datePaint = new Paint();
			this.datePaint.setColor(this.textColor);
			this.datePaint.setAntiAlias(true);
			size = this.cellHeight*3/10f;
			this.datePaint.setTextSize(size);
			
			this.lunarPaint = new Paint();
			this.lunarPaint.setColor(this.textColor);
			this.lunarPaint.setAntiAlias(true);
			size = this.cellHeight*2/10f;
			this.lunarPaint.setTextSize(size);
			
			this.holidayPaint = new Paint();
			this.holidayPaint.setAntiAlias(true);
			this.holidayPaint.setTextSize(this.cellHeight*2/10);
			
			// Traces the top line, the line under the header, five row dividers and six column
			// dividers that span the full height.
			this.boxPath = new Path();
			this.boxPath.rLineTo(this.width, 0);
			this.boxPath.moveTo(0, this.monthHeight+this.weekHeight);
			this.boxPath.rLineTo(this.width, 0);
			for(int i=1; i<6; i++){
				this.boxPath.moveTo(0, this.monthHeight+this.weekHeight+i*this.cellHeight);
				this.boxPath.rLineTo(this.width, 0);
				this.boxPath.moveTo(i*this.cellWidth, this.monthHeight);
				this.boxPath.rLineTo(0, this.height-this.monthHeight);
			}
			this.boxPath.moveTo(6*this.cellWidth, this.monthHeight);
			this.boxPath.rLineTo(0, this.height-this.monthHeight);
			// 初始化dowm用的画笔
			this.cellBgPaint = new Paint();
			this.cellBgPaint.setAntiAlias(true);
			this.cellBgPaint.setStyle(Paint.Style.FILL);
			this.cellBgPaint.setColor(this.cellSelectedColor);
		}
	}
	/**
	 * Receives the date of a tapped cell in the shown month.
	 */
	public interface OnItemClickListener{
		public void OnItemClick(Date selectDate);
	}
	 
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	
	/**
	 * onFling gets 1 for a rightward swipe and -1 for a leftward one.
	 */
	public interface OnTirggerFlingListener{
		public void onFling(int state);
	}
	
	public void setOnTirggerFlingListener(OnTirggerFlingListener listener) {
		this.mFlingListener = listener;
	}

	/**
	 * This list is read on every draw, and each entry marks the day given by getDay(): a day of
	 * curDate's month, or for a weekly entry a day of the week.
	 */
	public ArrayList<CalendarEventInfo> calendarEventList;


	
}
