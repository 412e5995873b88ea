package com.zendarel.ta.biz.widget.timessquare;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Scrolling list of months between a minimum (inclusive) and a maximum date (exclusive). Tapping a
 * day inside that range selects it and tells the OnDateSelectedListener.
 */
public class CalendarPickerView extends ListView {

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);

        void onDateUnselected(Date date);
    }

    /** Returned by init so a selected date can be given in the same statement. */
    public class FluentInitializer {
        public FluentInitializer withSelectedDate(Date date) {
            setDate(date);
            return this;
        }
    }

    private static final int COLOR = 0xFF3DA8E0;

    private final MonthAdapter adapter = new MonthAdapter();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Calendar minCal;
    private Calendar maxCal;
    private Calendar selectedCal;
    private int monthCount;
    private OnDateSelectedListener listener;

    public CalendarPickerView(Context context) {
        this(context, null);
    }

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        setDivider(null);
        setAdapter(adapter);
    }

    public FluentInitializer init(Date minDate, Date maxDate) {
        minCal = dayOf(minDate);
        maxCal = dayOf(maxDate);
        selectedCal = null;
        monthCount = (maxCal.get(Calendar.YEAR) - minCal.get(Calendar.YEAR)) * 12
                + maxCal.get(Calendar.MONTH) - minCal.get(Calendar.MONTH) + 1;
        adapter.notifyDataSetChanged();
        return new FluentInitializer();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public Date getSelectedDate() {
        return selectedCal != null ? selectedCal.getTime() : null;
    }

    /** Selects a day in range; returns false if it is out of range. */
    public boolean selectDate(Date date) {
        Calendar day = dayOf(date);
        if (minCal == null || day.before(minCal) || !day.before(maxCal)) {
            return false;
        }
        Calendar old = selectedCal;
        selectedCal = day;
        if (old != null && listener != null) {
            listener.onDateUnselected(old.getTime());
        }
        if (listener != null) {
            listener.onDateSelected(day.getTime());
        }
        adapter.notifyDataSetChanged();
        return true;
    }

    /** Selects a day in range and scrolls its month into view. */
    public void setDate(Date date) {
        if (selectDate(date)) {
            scrollToSelectedMonth();
        }
    }

    /**
     * For a dialog's OnShowListener: keeps the size the list was measured at once the dialog is
     * shown, then brings the selected month back into view.
     */
    public void fixDialogDimens() {
        getLayoutParams().height = getMeasuredHeight();
        getLayoutParams().width = getMeasuredWidth();
        post(new Runnable() {
            @Override
            public void run() {
                scrollToSelectedMonth();
            }
        });
    }

    private void scrollToSelectedMonth() {
        if (selectedCal != null) {
            setSelection((selectedCal.get(Calendar.YEAR) - minCal.get(Calendar.YEAR)) * 12
                    + selectedCal.get(Calendar.MONTH) - minCal.get(Calendar.MONTH));
        }
    }

    private static Calendar dayOf(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    private class MonthAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return monthCount;
        }

        @Override
        public Object getItem(int position) {
            Calendar month = (Calendar) minCal.clone();
            month.set(Calendar.DAY_OF_MONTH, 1);
            month.add(Calendar.MONTH, position);
            return month;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MonthView view = convertView != null ? (MonthView) convertView : new MonthView(getContext());
            view.month = (Calendar) getItem(position);
            view.invalidate();
            return view;
        }
    }

    /** One month: its title and a 7-column grid of days, weeks starting on Sunday. */
    private class MonthView extends View {
        Calendar month;

        MonthView(Context context) {
            super(context);
        }

        private float cell() {
            return getWidth() / 7f;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, (int) (width / 7f * 0.8f * 7));
        }

        private Calendar dayAt(int index) {
            Calendar day = (Calendar) month.clone();
            day.add(Calendar.DAY_OF_MONTH, index - (month.get(Calendar.DAY_OF_WEEK) - 1));
            return day;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = cell();
            float h = w * 0.8f;
            paint.setColor(0xFF333333);
            canvas.drawText(new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(month.getTime()),
                    getWidth() / 2f, h * 0.65f, paint);
            for (int i = 0; i < 42; i++) {
                Calendar day = dayAt(i);
                if (day.get(Calendar.MONTH) != month.get(Calendar.MONTH)) {
                    continue;
                }
                float cx = (i % 7 + 0.5f) * w;
                float cy = (i / 7 + 1.5f) * h;
                boolean selectable = !day.before(minCal) && day.before(maxCal);
                if (day.equals(selectedCal)) {
                    paint.setColor(COLOR);
                    canvas.drawCircle(cx, cy, h * 0.45f, paint);
                    paint.setColor(0xFFFFFFFF);
                } else {
                    paint.setColor(selectable ? 0xFF333333 : 0xFFCCCCCC);
                }
                canvas.drawText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), cx,
                        cy + paint.getTextSize() / 3, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                float h = cell() * 0.8f;
                int row = (int) (event.getY() / h) - 1;
                int column = (int) (event.getX() / cell());
                if (row >= 0 && row < 6 && column >= 0 && column < 7) {
                    Calendar day = dayAt(row * 7 + column);
                    if (day.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
                        selectDate(day.getTime());
                    }
                }
            }
            return true;
        }
    }
}
