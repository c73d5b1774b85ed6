/*
 * Mutable record of a name, a Drawable and an int error, set through the constructor in that order
 * and changed through plain setters.
 */
package pelraro.survey.survey_soft;

import android.graphics.drawable.Drawable;

public class model{
    private String name;
    private Drawable color;
    private int error;
    public model(String m, Drawable n,int o){
        name = m;
        color = n;
        error = o;
    }

    public String getName(){
        return name;
    }

    public int getError(){
        return error;
    }

    public Drawable getColor(){
        return color;
    }

    public void setName(String s){
        name = s;
    }

    public void setError(int e){
        error = e;
    }

    public void setColor(Drawable d){
        color = d;
    }
}
