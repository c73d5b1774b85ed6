package pelraro.survey.survey_soft;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class cross_section_output1 extends Activity
{
    private String Hi;
    private ArrayList<String> a;
    private Paint black;
    private AlertDialog dlg;
    private float dp;
    private String leveling_type;
    private Paint linePaint;
    private ArrayList<String> sb;
    private float w = 0;
    private float h = 0;
    private float normal = li / 30;
    private float bold = li / 15;
    private float hpos = dp * 30;
    private float hpos1 = 0;
    private int textWidth = 0;
    private String[] strl;
    private boolean redraw;
    private boolean adjustment;
    private boolean intermediateSight;
    private int size;

    private class DrawView extends View 
    {
        private DecimalFormat format;
        private float lineUnit = 10;

        DrawView(Context context) 
        {
            super(context);
            initialise();
        }

        private void initialise()
        {
            format=new DecimalFormat("0.000");
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
        {
            // The measure specs are ignored; the size comes only from w and h, truncated to int.
            setMeasuredDimension((int) w, (int) h);
        }
        @Override
        protected void onDraw(Canvas canvas) 
        {
            try
            {
                // Drawing errors are shown as a toast instead of propagating, so a partly drawn
                // table can remain.
                canvas.drawColor(0xFFFFFFFF);
                drawHI(canvas);
            }
            catch (Exception e)
            {
                Toast.makeText(cross_section_output1.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }

            super.onDraw(canvas);
        }

        private void drawHI (Canvas canvas)
        {
            // hpos is a running vertical cursor, reset on every draw. advanceHpos steps are in
            // units scaled by dp.
            hpos=dp * 60;
            float extra=dp*20;
            String txt = leveling_type;
            textWidth=getTextWidth();
            black.setStrokeWidth(bold);
            black.setTextSize(dp * lineUnit * 1.5f);
            Rect result= new Rect();
            black.getTextBounds(txt, 0, txt.length(), result);
            // title centred over the table
            canvas.drawText(txt, textWidth   / 2 - result.width() / 2, hpos, black);


            advanceHpos(lineUnit * 4);
            black.setStrokeWidth(bold);
            black.setTextSize(dp * lineUnit);
            // label width used to align the values of the header block
            String labelText = sb.get(4).split("bchat-----ulzi-----bchat")[0] + "Addition";
            float xend = -1;
            float columnTop = 0;
            String headerCols[] = null;
            boolean textBetween = false;
            boolean makeNewLine = false;
            float columnBottom = 0;
            float factor = 1;
            float length_levelling = -1;
            float start = getTextWidth() / 2 - getTextWidth1() / 2;
            float firsty = hpos - dp * lineUnit * 2;
            advanceHpos(lineUnit);

            for (int k = 0; k<sb.size();k++)
            {
                if (k<5)
                {
                    // header block: label and value pairs
                    if (sb.get(k).contains("bchat-----ulzi-----bchat"))
                    {
                        String colText[]=sb.get(k).split("bchat-----ulzi-----bchat");
                        Rect bounds = new Rect();
                        black.getTextBounds(labelText, 0, labelText.length(), bounds);
                        float xp=start+bounds.width()+dp*10;
                        canvas.drawText(colText[0], start+dp*10, hpos, black);
                        canvas.drawText(colText[1].trim(), xp, hpos, black);
                        advanceHpos(lineUnit *2);
                    }
                }
                else
                {
                    if(k==5)
                    {
                        columnTop = hpos;
                        advanceHpos(lineUnit * 2);
                        black.setStrokeWidth(bold);
                    }

                    if (sb.get(k).contains("bchat-----ulzi-----bchat"))
                    {
                        // table row
                        String colText[] = sb.get(k).split("bchat-----ulzi-----bchat");
                        float xpos = start;
                        int first = 9;
                        int second=10;
                        // Hi shifts the last header and the red columns together: the default is
                        // 10 and 9/10, "R & F" gives 11 and 10/11, "Both" gives 12 and 11/12. The
                        // last header applies only when a row has at least ten cells.
                        String lastHeader = strl[10];
                        if (Hi.equals("R & F")) lastHeader = strl[11];
                        if (Hi.equals("Both")) lastHeader = strl[12];
                        for (int n = 0; n < colText.length; n++)
                        {
                            String txt1 = strl[n];
                            black.setColor(0xFF000000);
                            // A cell with this marker turns textBetween on for every later row in
                            // this draw. Rows without the row separator are drawn only after that;
                            // before it they are skipped and the cursor does not move.
                            if(colText[n].startsWith("dsep-----ulzidv-----dsep")){
                                colText[n] = colText[n].replace("dsep-----ulzidv-----dsep", "");
                                textBetween=true;
                                black.setStrokeWidth(bold);
                            }

                            if ((n==(colText.length-1))&&(n>8))
                            {
                                txt1 = lastHeader;
                            }

                            // Row 5 is the column header row, so k > 5 keeps it from turning red.
                            if(k>5) {
                                if (Hi.equals("R & F")) {
                                    first = 10;
                                    second = 11;
                                }
                                if (Hi.equals("Both")) {
                                    first = 11;
                                    second = 12;
                                }

                                // adjusted values are shown in red
                                if (adjustment && (n == first || n == second)) {
                                    black.setColor(0xFFFF0000);
                                }
                            }

                            // Each cell is centred in the width of its header text strl[n], not
                            // its own width, so columns stay aligned across rows. strl needs at
                            // least as many entries as the widest row has cells.
                            canvas.drawText(colText[n], center(xpos, txt1, colText[n]), hpos, black);

                            Rect bounds = new Rect();
                            black.getTextBounds(txt1, 0, txt1.length(), bounds);
                            xpos = xpos + bounds.width();
                        }

                        // Resets the bold stroke a marked cell may have set.
                        black.setStrokeWidth(normal);

                        advanceHpos(lineUnit * 1.5f);

                        // the first table row fixes the right edge and the column layout
                        if (xend < 0)
                        {
                            xend = xpos;
                            headerCols = colText;
                        }

                        canvas.drawLine(start, hpos, xend, hpos, linePaint);
                        advanceHpos(lineUnit * 2);
                        // This is the rule just drawn under the row, so the vertical separators
                        // stop at the last row's underline.
                        columnBottom = hpos - lineUnit * dp * 2;
                    }
                    else
                    {
                        float xpos = start;
                        if (textBetween)
                        {
                            String colText[] = sb.get(k).split("dide-----ulzidv-----dide");
                            // After an ADJUSTMENT row, makeNewLine stays true, so every later text
                            // row is left aligned at xpos + gap.
                            if(sb.get(k).startsWith("ADJUSTMENT"))
                            {
                                makeNewLine=true;
                                canvas.drawLine(xpos, hpos, xend, hpos, linePaint);
                                advanceHpos(lineUnit*3.5f);
                            }
                            if(intermediateSight) makeNewLine=true;

                            if(sb.get(k).startsWith("CHECK"))
                            {
                                advanceHpos(lineUnit*1.5f);
                            }
                            float gap=dp*10;
                            // A marked row moves up one unit, and its position is kept for a
                            // full-width rule drawn after the loop. Its negative gap makes the
                            // branch below place cells at column starts.
                            if(sb.get(k).startsWith("dst-----ulzidv-----dst"))
                            {
                                gap=dp*-5;
                                hpos=hpos-dp*lineUnit;
                                length_levelling = hpos;
                            }
                            int hh=0;
                            for (int n = 0; n < colText.length; n++)
                            {
                                String txt1 = strl[n];
                                float xp = center(xpos, txt1, colText[n]);
                                if(makeNewLine) xp=xpos+gap;


                                if(gap<0)
                                {
                                    colText[n] = colText[n].replace("dst-----ulzidv-----dst","");
                                    if(colText[n].equals("="))
                                    {
                                        colText[n]="";
                                        hh++;
                                    }
                                    // The first "=" cell is blanked and drops the cursor 1.5
                                    // units, so the following cells go on the next line. Setting
                                    // hh to 2 keeps this to once per row.
                                    if(hh==1){
                                        advanceHpos(lineUnit * 1.5f);
                                        hh=2;
                                    }
                                    xp=xpos;
                                }

                                canvas.drawText(colText[n], xp, hpos, black);
                                Rect bounds = new Rect();
                                black.getTextBounds(txt1, 0, txt1.length(), bounds);
                                xpos = xpos + bounds.width();
                            }

                            // Marked rows already moved up one unit, so they advance one unit
                            // instead of two.
                            if(gap>=0)	advanceHpos(lineUnit *2);
                            else advanceHpos(lineUnit);
                        }
                    }

                }

            }

            // -1 means no marked row was seen. With several, only the last position is ruled.
            if(length_levelling>-1)
            {
                canvas.drawLine(start, length_levelling, xend, length_levelling, linePaint);
            }
            canvas.drawLine(start, firsty, xend, firsty, linePaint);
            canvas.drawLine(start, firsty, start, hpos, linePaint);

            canvas.drawLine(start, columnTop, xend, columnTop, linePaint);
            canvas.drawLine(start, hpos, xend, hpos, linePaint);

            // vertical column separators
            for (int i = 0; i < (headerCols.length - 1); i++)
            {
                String tt = strl[i];
                Rect ress = new Rect();
                black.getTextBounds(tt, 0, tt.length(), ress);
                start = start + ress.width();
                canvas.drawLine(start, columnTop, start, columnBottom, linePaint);
            }
            canvas.drawLine(xend, firsty, xend, hpos, linePaint);
            hpos1 = hpos + dp * 200;
            redraw();
        }

        private float center(float xstart, String txt1, String txt)
        {
            Rect max = new Rect();
            black.getTextBounds(txt1, 0, txt1.length(), max);
            Rect current = new Rect();
            black.getTextBounds(txt, 0, txt.length(), current);
            // Both widths are ints, so the halves are truncated: header 80 and text 31 give 40 -
            // 15 = 25. Text wider than its header gives a negative offset and starts left of the
            // column.
            return xstart + (max.width() / 2 - current.width() / 2);
        }

        private float advanceHpos(float incremental)
        {
            return hpos = hpos + incremental * dp;
        }
    }
    class PlanTextClickListener implements View.OnClickListener
    {
        private final EditText input;
        PlanTextClickListener(EditText input)
        {
            this.input=input;
        }
        @Override
        public void onClick(View v)
        {
            dlg.dismiss();
            try
            {
                ArrayList<String> tempArray = new ArrayList<String>();
                // a is copied so the entered text is appended only to the list passed to
                // cross_section_plot.
                tempArray.addAll(a);
                tempArray.add(input.getText().toString());
                Intent intent = new Intent(cross_section_output1.this, cross_section_plot.class);
                intent.putStringArrayListExtra("leveling", tempArray);
                startActivity(intent);
            }
            catch (Error e)
            {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
