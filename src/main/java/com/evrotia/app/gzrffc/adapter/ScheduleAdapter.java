/*
 * Turns each CellBean of a calendar grid into one square cell. With no image URL, the day text is
 * drawn into a new 100x100 bitmap that fills the ImageView and the time line is hidden. With an
 * image URL, Picasso loads the image and the time line shows either the cell's time or its status,
 * depending on whether the cell's date lies after today. One Paint, its font metrics and the
 * derived text baseline are built once in the constructor and shared by every getView call. Rows
 * are recycled through a ViewHolder stored in each view's tag.
 */
package com.evrotia.app.gzrffc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.CellBean;
import com.squareup.picasso.Picasso;

import hirondelle.date4j.DateTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public class ScheduleAdapter extends BaseAdapter {
    private static final int TEXT_SIZE = 36;
    private static final int CELL_SIZE = 100;

    public static final String TAG = ScheduleAdapter.class.getSimpleName();

    private Context context;
    private ArrayList<CellBean> cells;
    private SimpleDateFormat sdf;

    /**
     * Overwritten on each getView call; only a bitmap handed to an ImageView in the blank-image
     * branch stays in use after the call returns.
     */
    private Bitmap bitmap;
    private Canvas canvas;
    private Paint paint;
    private Paint.FontMetrics metrics;
    private float baseY;

    public ScheduleAdapter(Context context, ArrayList<CellBean> cells) {
        this.context = context;
        this.cells = cells;
        this.sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TEXT_SIZE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setShadowLayer(2, 0, 2, 0x66000000);

        // vertically center the day text within the cell
        metrics = paint.getFontMetrics();
        float textHeight = metrics.bottom - metrics.top;
        // The baseline is placed so the text box from top to bottom sits centred in the cell; if
        // textHeight were 40 and bottom 10, baseY = 100 - 30 - 10 = 60 and the box spans 30 to 70.
        baseY = CELL_SIZE - (CELL_SIZE - textHeight) / 2 - metrics.bottom;
    }

    @Override
    public int getCount() {
        return cells.size();
    }

    @Override
    public Object getItem(int position) {
        return cells.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_schedule, null);

            holder = new ViewHolder();
            holder.time = (TextView) convertView.findViewById(R.id.game_time);
            holder.image = (ImageView) convertView.findViewById(R.id.game_image);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CellBean cell = cells.get(position);

        // Each call allocates its own bitmap, so a bitmap already shown by another row is never
        // drawn over.
        bitmap = Bitmap.createBitmap(CELL_SIZE, CELL_SIZE, Bitmap.Config.ARGB_4444);
        canvas = new Canvas(bitmap);

        // Current-month cells get a lighter translucent fill (alpha 101) and light text; other
        // cells get a denser fill (alpha 128) and dark text.
        if (cell.currentMonth) {
            canvas.drawARGB(101, 1, 5, 16);
            paint.setColor(Color.argb(255, 222, 223, 223));
        } else {
            canvas.drawARGB(128, 1, 5, 16);
            paint.setColor(Color.argb(255, 54, 57, 63));
        }
        // With CENTER alignment the x of CELL_SIZE / 2 = 50 centres the day horizontally.
        canvas.drawText(cell.day, CELL_SIZE / 2, baseY, paint);

        if (StringUtils.isBlank(cell.image)) {
            // Cancelling first means a load still pending from this view's previous row cannot
            // later replace the drawn day bitmap.
            Picasso.with(context).cancelRequest(holder.image);
            holder.image.setImageBitmap(bitmap);
            holder.image.setBackgroundColor(Color.TRANSPARENT);
            holder.time.setVisibility(View.GONE);
        } else {
            Picasso.with(context).load(cell.image)
                    .resize(CELL_SIZE, CELL_SIZE)
                    .placeholder(R.drawable.place_holder).into(holder.image);

            holder.image.setBackgroundColor(0x66010510);
            holder.time.setVisibility(View.VISIBLE);

            try {
                // Both values are local midnights in the default time zone, so a cell dated today
                // is not greater and shows its status; only cells dated after today show the time.
                long date = sdf.parse(cell.date).getTime();
                long today = DateTime.today(TimeZone.getDefault()).getMilliseconds(
                        TimeZone.getDefault());
                if (date > today) {
                    holder.time.setTextColor(Color.argb(255, 82, 178, 255));
                    holder.time.setText(cell.time);
                } else {
                    holder.time.setTextColor(Color.argb(255, 248, 186, 5));
                    holder.time.setText(cell.status + " ");
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return convertView;
    }

    private class ViewHolder {
        public ImageView image;
        public TextView time;
    }
}
