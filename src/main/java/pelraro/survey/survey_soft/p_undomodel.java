/*
 * Holds a single record of an item string and five integer positions, set in the constructor and
 * changed through setters, with no logic of its own.
 */
package pelraro.survey.survey_soft;

public class p_undomodel {
    int selectionPos;
    int selectionPosPrev;
    String item;
    int lvpos;
    int add;
    int txtSelEnd;

    /**
     * The parameter order is item, selectionPos, selectionPosPrev, add, txtSelEnd, lvpos, which
     * differs from the field order, so callers must follow this list.
     */
    public p_undomodel(String item, int selectionPos, int selectionPosPrev, int add, int txtSelEnd, int lvpos) {
        this.item = item;
        this.selectionPos = selectionPos;
        this.lvpos = lvpos;
        this.add =add;
        this.txtSelEnd = txtSelEnd;
        this.selectionPosPrev = selectionPosPrev;
    }

    public String getItem() {
        return item;
    }
    public int getSelectionPos(){return selectionPos;}
    /**
     * The getter and setter for selectionPosPrev use different names, getSelectionPrevPos and
     * setSelectionPosPrev.
     */
    public int getSelectionPrevPos(){return selectionPosPrev;}
    public int getlvPos(){return lvpos;}
    public int getAdd(){return add;}
    public int getTxtSelEnd(){return txtSelEnd;}


    public void setAdd(int add){this.add =add;}
    public void setTxtSelEnd(int txtSelEnd){this.txtSelEnd = txtSelEnd;}
    public void setItem(String s){this.item=s;}
    public void setSelectionPos(int i){this.selectionPos=i;}
    public void setSelectionPosPrev(int i){this.selectionPosPrev=i;}
    public void setLvPos(int i){this.lvpos=i;}
}
