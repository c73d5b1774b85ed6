/*
 * Mutable holder for one GPS list row: a Drawable, a traverse name, an integer position, and five
 * Spannable texts that can carry styling. Every field has a plain getter and setter.
 */
package pelraro.survey.survey_soft;

import android.graphics.drawable.Drawable;
import android.text.Spannable;

public class gps_data_model {
    private String traverse;
    private Spannable east;
    private Spannable north;
    private Spannable acc;
    private Spannable sat;
    private Spannable stn;
    private int traverse_pos;
    private Drawable color;

    /**
     * Parameter order differs from the field order: color, traverse, traverse_pos, sat, acc, stn,
     * east, north. Swapping two Spannable arguments compiles but puts the texts in the wrong
     * fields.
     */
    public gps_data_model(Drawable color,String traverse, int traverse_pos,Spannable sat,Spannable acc,Spannable stn,Spannable east, Spannable north) {
        this.color = color;
        this.traverse = traverse;
        this.traverse_pos = traverse_pos;
        this.sat = sat;
        this.acc = acc;
        this.stn = stn;
        this.east = east;
        this.north = north;
    }

    public String getTraverse() {
        return traverse;
    }

    public void setTraverse(String name) {
        this.traverse = name;
    }

    public Spannable getEast() {
        return east;
    }

    public void setEast(Spannable east) {
        this.east = east;
    }

    public Spannable getNorth() {
        return north;
    }

    public void setNorth(Spannable north) {
        this.north = north;
    }

    /**
     * Accessor names differ from the fields: getAccuracy and setAccuracy use acc, and getSatellite
     * and setSatellite use sat.
     */
    public Spannable getAccuracy() {
        return acc;
    }

    public void setAccuracy(Spannable acc) {
        this.acc = acc;
    }

    public Spannable getSatellite() {
        return sat;
    }

    public void setSatellite(Spannable s) {
        this.sat = s;
    }

    public int getTraversePos() {
        return traverse_pos;
    }

    public void setTraversePos(int traverse_pos) {
        this.traverse_pos = traverse_pos;
    }

    public Drawable getColor() {
        return color;
    }

    public void setColor(Drawable color) {
        this.color = color;
    }

    public Spannable getStn() {
        return stn;
    }

    public void setStn(Spannable stn) {
        this.stn = stn;
    }
}
