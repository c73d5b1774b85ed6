/*
 * Shows the same leveling result as p_output, but drawn as a ruled table on a canvas instead of as
 * text. It reuses the parent's computation and overrides only layout(), show() and zoom(). show()
 * takes the scale from the screen density, builds the paints and adds a DrawView inside nested
 * scroll views. DrawView measures its columns again from the shared titles, rows and checks on
 * every measure and draw. A zoom therefore only has to change dp, rebuild the paints and request a
 * new layout and redraw.
 */
package pelraro.survey.survey_soft;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

/**
 * Profile leveling result in columns ("Display columns", premium): the computation of p_output
 * drawn as a ruled table on a Canvas (DrawView in HorizontalScrollView > ScrollView added to
 * LinearLayout l). Only the .xls is written beside the input. cross_section_output1 is the
 * cross-section adaptation of this screen.
 */
public class p_output1 extends p_output
{
	private DrawView main_draw_view;
	private Paint black, linePaint;
	private float dp;
	/**
	 * li is the base text size in units of dp; w and h are the drawing size, set by
	 * measureColumns.
	 */
	private float li = 10;
	private float w = 0;
	private float h = 0;

	@Override
	int layout()
	{
		return R.layout.p_output1;
	}

	@Override
	void show()
	{
		// dp starts at the display density, so text begins at li density-independent pixels.
		dp = getResources().getDisplayMetrics().density;
		setUpPaint();
		getview();
	}

	private void getview()
	{
		LinearLayout l = (LinearLayout) findViewById(R.id.l);
		// A vertical scroll view inside a horizontal one lets the drawing scroll both ways.
		ScrollView vs = new ScrollView(this);
		HorizontalScrollView hs = new HorizontalScrollView(this);
		vs.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		hs.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		main_draw_view = new DrawView(this);
		vs.addView(main_draw_view);
		hs.addView(vs);
		l.addView(hs);
	}

	private void setUpPaint()
	{
		black = new Paint();
		black.setTextSize(dp * li);
		black.setTypeface(Typeface.SERIF);
		black.setColor(Color.BLACK);
		black.setAntiAlias(true);
		linePaint = new Paint();
		linePaint.setColor(Color.BLACK);
		linePaint.setStrokeWidth(dp / 2);
	}

	// each zoom step changes dp by 0.08, down to a third of the display density
	@Override
	void zoom(int step)
	{
		float next = dp + 0.08f * step;
		// The lower limit follows the density; for example, at density 3 it is 1.0, reached after
		// about 25 steps out.
		if (next < getResources().getDisplayMetrics().density / 3 || next > 25)
			return;
		dp = next;
		setUpPaint();
		// requestLayout runs onMeasure again so the scroll area follows the new size, and
		// invalidate redraws at the new scale.
		main_draw_view.requestLayout();
		main_draw_view.invalidate();
	}

	private class DrawView extends View
	{
		private float[] widths;
		private float rowHeight;

		DrawView(Context context)
		{
			super(context);
		}

		// column widths follow the widest title or cell, plus a gap
		private void measureColumns()
		{
			widths = new float[titles.size()];
			for (int c = 0; c < widths.length; c++)
				widths[c] = black.measureText(titles.get(c));
			for (String[] row : rows)
				for (int c = 0; c < row.length; c++)
					widths[c] = Math.max(widths[c], black.measureText(row[c]));
			w = 2 * dp * li;
			for (int c = 0; c < widths.length; c++)
			{
				// Each column gets one li of padding on each side, and w starts with a one-li
				// margin on each side; at dp 2 a widest text of 40 px gives an 80 px column.
				widths[c] += dp * li * 2;
				w += widths[c];
			}
			rowHeight = dp * li * 2;
			// The title is drawn at 1.5 times the text size, so its width is scaled to match.
			w = Math.max(w, black.measureText(leveling_type) * 1.5f + 2 * dp * li);
			for (String s : checks)
				w = Math.max(w, black.measureText(s) + 2 * dp * li);
			// Height allows one row for each table row, check line and job line, plus six for the
			// title, the header and the spacing.
			h = rowHeight * (rows.size() + checks.size() + job.split("\n").length + 6);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			measureColumns();
			setMeasuredDimension((int) w, (int) h);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			try
			{
				canvas.drawColor(Color.WHITE);
				drawTable(canvas);
			}
			catch (Exception e)
			{
				Toast.makeText(p_output1.this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
			super.onDraw(canvas);
		}

		private void drawTable(Canvas canvas)
		{
			// Measured again so that the drawing uses the current paint size after a zoom.
			measureColumns();
			float start = dp * li, hpos = rowHeight * 1.5f;
			black.setTextSize(dp * li * 1.5f);
			black.setFakeBoldText(true);
			canvas.drawText(leveling_type, start, hpos, black);
			black.setTextSize(dp * li);
			for (String s : job.split("\n"))
			{
				hpos += rowHeight;
				canvas.drawText(s.replace("bchat-----ulzi-----bchat", ""), start, hpos, black);
			}
			hpos += rowHeight;
			float top = hpos, xend = start;
			for (float width : widths)
				xend += width;
			canvas.drawLine(start, top, xend, top, linePaint);
			int adj = titles.indexOf("ADJ(m)");
			for (int r = -1; r < rows.size(); r++)
			{
				// r = -1 draws the titles as a bold header row.
				String[] cells = r < 0 ? titles.toArray(new String[0]) : rows.get(r);
				black.setFakeBoldText(r < 0);
				float x = start;
				for (int c = 0; c < cells.length; c++)
				{
					// adjusted values are shown in red
					black.setColor(r >= 0 && adjustment && (c == adj || c == adj + 1) ? Color.RED : Color.BLACK);
					// Each text is centred in its column, and a baseline at 0.7 of the row height
					// places it inside the ruled band.
					canvas.drawText(cells[c], x + (widths[c] - black.measureText(cells[c])) / 2, hpos + rowHeight * 0.7f, black);
					x += widths[c];
				}
				hpos += rowHeight;
				canvas.drawLine(start, hpos, xend, hpos, linePaint);
			}
			// vertical column separators
			float x = start;
			// The vertical lines run from the top rule to below the last row.
			canvas.drawLine(x, top, x, hpos, linePaint);
			for (float width : widths)
			{
				x += width;
				canvas.drawLine(x, top, x, hpos, linePaint);
			}
			// The colour is reset because the last cell drawn may have been red.
			black.setColor(Color.BLACK);
			black.setFakeBoldText(true);
			hpos += rowHeight;
			for (String s : checks)
			{
				canvas.drawText(s, start, hpos, black);
				hpos += rowHeight;
			}
		}
	}
}
