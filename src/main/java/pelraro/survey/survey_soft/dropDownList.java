/*
 * Auto-complete text field whose suggestion filtering runs with any amount of typed text,
 * including none. showAll() lets a caller filter against the current text on demand.
 */
package pelraro.survey.survey_soft;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class dropDownList extends AutoCompleteTextView {
    public dropDownList(Context context) {
        super(context);
    }

    public dropDownList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public dropDownList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }

    public void showAll(){
        performFiltering(getText(), 0);
    }
}
