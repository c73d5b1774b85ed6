/*
 * Splits one list of survey text lines into per-plot pieces and returns the pieces for the plot
 * chosen at construction. getdata drops the leading origin line and, when the origin is "Magnetic
 * North", removes a magnetic block that ends at a separator line. It then takes the next line as
 * the job name and sorts the rest into plot names, marked area lines and comma-holding coordinate
 * lines. plan then reads those lists, which getdata rebuilds on each call, to assemble the result.
 */
package pelraro.survey.survey_soft;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;

public class PlotList {


    /**
     * Number of magnetic lines before the separator, which is also the separator's index in
     * rawLines. getdata does not reset it, so when the separator is the first raw line it keeps
     * its earlier value, 0 on a new object.
     */
    int separatorIndex;

    private ArrayList<String> coordinates;
    private ArrayList<String> inputLines;
    private ArrayList<String> areaLines;
    private ArrayList<String> magneticLines;
    private ArrayList<String> rawLines;
    private ArrayList<String> plan;
    /**
     * Coordinate offsets kept as strings: one per plot name plus one from the first area line, so
     * plot i spans entries i and i + 1.
     */
    private ArrayList<String> sectionStarts;
    private ArrayList<String> plot;
    private ArrayList<Integer> headerIndexes;

    private StringBuilder extraLines;
    private StringBuilder plots;
    private String origin;
    private String job;
    private Context context;

    int plotIndex;

    /** Creating PlotList object that takes 3 parameters
     *  context used to show error messages
     *  plotIndex the index of the selected plot
     *  lines the input lines, starting with the origin
     */
    PlotList(Context context, int plotIndex, ArrayList<String> lines) {
        this.inputLines = lines;
        this.plotIndex = plotIndex;
        this.context = context;
    }


    /**
     * Returns plan(plotIndex); an empty input or a missing job line throws from here, outside
     * plan's catch.
     */
    public ArrayList<String> getdata() {

        ArrayList<String> dataLines = new ArrayList<>();
        headerIndexes = new ArrayList<>();
        magneticLines = new ArrayList<>();
        sectionStarts = new ArrayList<>();
        rawLines = new ArrayList<>();
        coordinates = new ArrayList<>();
        plan = new ArrayList<>();
        plot = new ArrayList<>();
        plots = new StringBuilder();
        areaLines = new ArrayList<>();

        rawLines.addAll(inputLines);
        origin = rawLines.get(0);
        rawLines.remove(0);


        /** For using the magnetic Data if available,
         *  plus taking the coordinates
         */
        if (origin.equals("Magnetic North")) {
            for (int i = 0; i < rawLines.size(); i++) {

                if (rawLines.get(i).equals("dsep-----ulzidv-----dsep")) {
                    break;
                }
                magneticLines.add(rawLines.get(i));
                separatorIndex = i+1;
            }

            for (int i = 0; i < magneticLines.size(); i++) {
                if (!magneticLines.get(i).contains(",")) {
                    headerIndexes.add(i);
                }
            }
            // Skips the separator line itself; if none was found, the start index passes the end
            // of rawLines and subList throws.
            dataLines.addAll(rawLines.subList(separatorIndex+1, rawLines.size()));

        } else {
            dataLines = rawLines;
        }

        /** Preparing the sub areas Data
         *
         */
        job = dataLines.get(0);
        dataLines.remove(0);
        int counter = 0;
        int areaSeen = 0;

        for (int i = 0; i < dataLines.size(); i++) {
            if (dataLines.get(i).contains("bchat-----ulzi-----bchat")) {
                areaLines.add(dataLines.get(i));
                if (areaSeen == 0) {
                    areaSeen = 1;
                    // i − counter equals the number of coordinate lines seen so far only while no
                    // area line comes first, so area lines must follow all coordinates. Example:
                    // P1, c1, c2, P2, c3, A1 gives starts 0, 2 and 3, so P1 gets coordinates 0–1
                    // and P2 gets coordinate 2.
                    sectionStarts.add(new StringBuffer().append("").append(i-counter).toString());
                }

            } else {
                if (!dataLines.get(i).contains(",")) {
                    plot.add(dataLines.get(i));
                    plots.append(dataLines.get(i) + "\n");
                    sectionStarts.add(new StringBuffer().append("").append(i-counter).toString());
                    counter = counter + 1;
                    plan.add(new StringBuffer().append("Plan showing Perimeter Survey").append("\n").append("Of").append("\n").append(dataLines.get(i)).append("\n").append("At").append("\n").append(job).toString());
                } else {
                    coordinates.add(dataLines.get(i));
                }
            }
        }
        return plan(plotIndex);
    }


    /** Collecting the plot list, magnetic lines, area, origin, plan title
     *  and coordinates of one plot
     *
     * @param i is the plotIndex
     * @return the collected lines, or null on error
     */
    private ArrayList<String> plan(int i) {
        ArrayList<String> Plan;
        extraLines = new StringBuilder();
        try {

            int start = new Integer(sectionStarts.get(i));
            int end = new Integer(sectionStarts.get(i + 1));

            Plan = new ArrayList<>();
            String[] areaFields = areaLines.get(i).split("bchat-----ulzi-----bchat");

            String s = areaFields[0];
            if (origin.equals("Magnetic North")) {
                String magneticLine;
                // Takes the comma lines right after the i-th header, up to the next header, so
                // magnetic headers must come in the same order as plot names.
                for (int x = headerIndexes.get(i) + 1; x < magneticLines.size(); x++) {
                    if (magneticLines.get(x).contains(",")) {

                        magneticLine = magneticLines.get(x);

                        extraLines.append(new StringBuffer().append(magneticLine).append("\n").toString());
                    } else {
                        break;
                    }
                }
            }
            // Result layout: every plot name, one per line; this plot's magnetic lines, empty
            // unless the origin is magnetic; the area text before the marker; the origin; the plan
            // title; then the plot's coordinate lines. Any exception above, such as a missing end
            // offset for a plot with no area line after it, shows its message in a Toast and
            // yields null.
            Plan.add(plots.toString().trim());
            Plan.add(extraLines.toString().trim());
            Plan.add(s);
            Plan.add(origin);
            Plan.add(plan.get(i));
            Plan.addAll(coordinates.subList(start, end));
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            Plan = null;
        }
        return Plan;

    }
}
