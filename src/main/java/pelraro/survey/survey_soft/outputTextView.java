/*
 * Draws a gray monospace number beside each newline-separated line of the text, then lets TextView
 * draw the text on top. Each number sits at the baseline of the layout row where its logical line
 * starts, so wrapped rows get no number of their own.
 */
package pelraro.survey.survey_soft;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;
import android.widget.Toast;

public class outputTextView extends TextView {

    private Context con;
    /**
     * Screen density, used only to scale the stroke width of the numbers.
     */
    private float dp=getResources().getDisplayMetrics().density;
    /**
     * Reused rectangle that each getLineBounds call fills in.
     */
    private Rect mRect;

    public outputTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        con=context;
        mRect = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try{
            float sizeText = getTextSize();
            Rect bounds = mRect;
            Paint paint = new Paint();paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(Color.GRAY);paint.setTypeface(Typeface.MONOSPACE);
            // The stroke width is the text size divided by four times the density, e.g. 42 px at
            // density 3 gives 3.5.
            paint.setTextSize(sizeText);paint.setStrokeWidth(getTextSize()/(dp*4));
            int baseline=getLineBounds(0,mRect);

            int currentLine=0;
            int offset=0;
            // String.split drops trailing empty strings, so an empty last line after a final
            // newline gets no number.
            String[] split = getText().toString().split("\n");
            for(int i=0;i<split.length;i++){
                currentLine++;
                // bounds refers to mRect, so bounds.left is the left edge of the row just
                // measured.
                baseline=getLineBounds(getLayout().getLineForOffset(offset),mRect);
                canvas.drawText(new StringBuffer().append(i+1).append("").toString(),bounds.left,baseline,paint);
                // Moves past the line and its newline so offset points at the first character of
                // the next line.
                offset=offset+split[i].length()+1;
            }
        }catch(Exception exception){ Toast.makeText(con,new StringBuffer().append("E: ").append(exception.getMessage()).toString(), Toast.LENGTH_LONG).show(); }
        super.onDraw(canvas);
    }
}
