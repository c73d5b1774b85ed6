package pelraro.survey.survey_soft;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class cross_section_output extends Activity {
    // last bench mark; empty when none was given
    private String FBM;

    // file handler for the readings and the report
    private object FileAction;

    // rows of reduced levels handed on for the report
    private ArrayList<String> a;

    // cross section readings, common_diff values per row
    private ArrayList<String> ar;

    // EXCEL OBJECT
    private excel e;

    // index of the current reading
    private int i;

    // job details, one per line
    private String job;
    private String leveling_type;

    // how many values make up one row of readings
    private int common_diff = 8;

    private int size = 0;
    // number of back sights (instrument set ups)
    private int bsIncr = 0;

    // factor of the allowable misclosure
    private double k = 5;
    private String readMe = "no";

    // **************************************************************************************
    //                             PROCESS_DATA THREAD  CLASS
    // **************************************************************************************
    private class both extends AsyncTask<String, Integer, String>
    {
        String centre,leftReading,rightReading,currentLine,headerLine;
        // difference between the last and the first reduced level
        double deltaRise;
        private ArrayList<String> rawRows;
        private ArrayList<String> outputRows;
        private SpannableStringBuilder output;
        private SpannableStringBuilder headerText;

        int rowCount = 0;
        // format of the readings in the table
        DecimalFormat formatter = new DecimalFormat("0.000");

        // Initialize column counts
        double BenchMark = (Double) new Double(ar.get(1));
        double sumBackSight = 0.0, sumIntermediate= 0, sumForeSight = 0.0, lastReducedLevel = 0.0, heightOfInstrument = 0.0,
                reducedLevel = BenchMark, currentReading = 0.0;
        // position inside a row: left, centre, right, back sight, intermediate sight, fore sight, remark
        int cycleCount=-1;
        String station = "", backSight = "", foreSight="", intermediateSight = "", heightText = "",
                reducedLevelText = ""+reducedLevel, remark = "";
        double sumRise = 0.0, sumLevelLength = 0, sumFall = 0.0;
        double riseAmount = 0.0, difference = 0.0, fallAmount = 0.0;
        double backSightSum = 0.0, intermediateSightSum = 0.0, foreSightSum = 0.0;
        String riseText = "", fallText = "";

        // THE LINES DRAWN BETWEEN RECORD ROWS AND ACROSS THE TABLE
        String line1="-", line2="\u2014", newline = "\n", space = " ";
        boolean signalSeen = false;

        // allowable and actual misclosure
        private double bValue = 0, accumulatedCorrection = 0;
        private String[] adjHeaders;
        private String[] headers;

        private void Calculate()
        {
            reducedLevel = BenchMark; sumBackSight = 0; sumForeSight = 0; sumRise = 0; sumFall = 0;sumLevelLength = 0;
            // Re-Initialize column counts
            reducedLevel = BenchMark;lastReducedLevel = 0; sumBackSight = 0; riseAmount = 0.0; difference = 0.0;
            sumForeSight = 0.0; fallAmount = 0.0; backSightSum = 0.0;  intermediateSightSum = 0.0; foreSightSum = 0.0;
            currentReading = 0.0;
            // INITIALISE OUTPUT HOLDERS
            headerText = new SpannableStringBuilder();
            output = new SpannableStringBuilder();
            rawRows = new ArrayList<String>();
            outputRows = new ArrayList<String>();
            // COUNT THE TOTAL LENGTH OF THE LINE TO BE DRAWN BETWEEN
            // RECORDS
            int headersTotalLength = 0; int rowIndex= -1;

            for(int i = 0; i < headers.length; i++)
            {
                headersTotalLength += headers[i].length();
            }

            // make the two lines equal
            line1 = format1(line1, headersTotalLength + 4 + 2);
            line2 = format1(line2, headersTotalLength + 4 + 2);

            // APPEND the header line
            headerLine = new StringBuffer()
                    .append(format("POINTS", space, headers[0].length()))
                    .append(format("L(m)", space, headers[1].length()))
                    .append(format("C(m)", space, headers[2].length()))
                    .append(format("R(m)", space, headers[3].length()))
                    .append(format("B.S(m)", space, headers[4].length()))
                    .append(format("I.S(m)", space, headers[5].length()))
                    .append(format("F.S(m)", space, headers[6].length()))
                    .append(format("RISE(m)", space, headers[7].length()))
                    .append(format("FALL(m)", space, headers[8].length()))
                    .append(format("H.I(m)", space, headers[9].length()))
                    .append(format("R.L(m)", space, headers[10].length()))
                    .append(format("RMK", space, headers[11].length())).toString();

            headerText.append(newline);
            headerText.append(FileAction.size(leveling_type,headerLine.length())); headerText.append(newline);
            // append the job details to the header text first
            String[] univs = job.split("\n");
            headerText.append(new StringBuffer().append(newline).append(line2).append(newline).toString());
            // print the job details
            headerText.append(Bold(univs[0], univs[0].length()) ) ; headerText.append(newline);
            headerText.append(Bold(univs[1], univs[1].length()) ) ; headerText.append(newline);
            headerText.append(Bold(univs[2], univs[2].length()) ) ; headerText.append(newline);
            headerText.append(Bold(univs[3], univs[3].length()) ) ; headerText.append(newline);
            headerText.append(Bold(univs[4], univs[4].length()) ) ; headerText.append(newline);

            headerText.append(new StringBuffer().append(newline).append(line2).append(newline).toString());
            headerText.append(Bold(headerLine, headerLine.length()) ) ; headerText.append(newline);
            headerText.append(new StringBuffer().append(line2).append(newline).toString());

            // Prepare the excel sheet
            e.initialise("Cross section leveling data");
            e.row(0); e.cell(univs[0], 0);
            e.row(1); e.cell(univs[1], 0);
            e.row(2); e.cell(univs[2], 0);
            e.row(3); e.cell(univs[3], 0);
            e.row(4); e.cell(univs[4], 0);

            e.row(6); e.cell("POINTS", 0);
            e.cell("L(m)", 1); e.cell("C(m)", 2); e.cell("R(m)", 3);
            e.cell("B.S(m)", 4); e.cell("I.S(m)", 5); e.cell("F.S(m)", 6);
            e.cell("RISE(m)", 7); e.cell("FALL(m)", 8); e.cell("H.I(m)", 9);
            e.cell("R.L(m)", 10); e.cell("RMK", 11);

            // PROCESS READINGS ACCORDING TO REQUIREMENTS
            for(i = 0; i < ar.size(); i++)
            {
                cycleCount ++;
                if(cycleCount == common_diff){ cycleCount = 0;}

                currentLine = (String) ar.get(i);

                // the sights are parsed as numbers
                if(cycleCount > 3 && cycleCount < 7)
                {
                    // only parse non empty strings
                    if(currentLine.equals("") ){currentReading = 0;}
                    else{currentReading = new Double(currentLine);}
                }

                // CHOOSE WHAT TO DO...
                switch(cycleCount)
                {
                    case 0:
                        station = currentLine; signalSeen = false;
                        break;
                    case 1:
                        leftReading = currentLine;
                        break;
                    case 2:
                        centre = currentLine;
                        if(!currentLine.trim().isEmpty()){sumLevelLength = new Double(centre);}
                        break;
                    case 3:
                        rightReading = currentLine;
                        break;
                    case 4:
                        // BACK SIGHT
                        if(currentLine.equals("") ){backSight = space;}
                        else{ // store back sight for control
                            bsIncr ++;
                            sumBackSight += currentReading;
                            backSight = formatter.format(currentReading);
                            reducedLevelText = formatter.format(reducedLevel);
                        }

                        break;
                    case 5:
                        // INTERMEDIATE SIGHT
                        if(currentLine.equals("") ){intermediateSight = space;}
                        else{
                            intermediateSight = formatter.format(currentReading);

                            if(!signalSeen){heightText = space;}

                            // compare with the intermediate sight of the previous row
                            String previousReading = (String) ar.get(i - 1 - common_diff);
                            if(!previousReading.isEmpty()){
                                difference = (Double) new Double(previousReading) - currentReading;
                                // RISE
                                if(difference >= 0)
                                {
                                    riseAmount = difference; riseText = formatter.format(riseAmount);
                                    fallAmount = 0; fallText = "";
                                    reducedLevel += riseAmount; sumRise += riseAmount;
                                }
                                // FALL
                                else {fallAmount =  Math.abs(difference);  fallText = formatter.format(fallAmount);
                                    riseAmount = 0; riseText = "";
                                    reducedLevel -= fallAmount; sumFall += fallAmount;}
                            }

                            // compare with the fore sight of the previous row
                            previousReading = (String) ar.get(i - common_diff);
                            if(!previousReading.isEmpty()){
                                difference = (Double) new Double(previousReading) - currentReading;
                                // RISE
                                if(difference >= 0){  riseAmount = difference; riseText = formatter.format(riseAmount);
                                    fallAmount = 0; fallText = "";
                                    reducedLevel += riseAmount; sumRise += riseAmount;}
                                // FALL
                                else{ fallAmount =  Math.abs(difference);  fallText = formatter.format(fallAmount);
                                    riseAmount = 0; riseText = "";
                                    reducedLevel -= fallAmount; sumFall += fallAmount;}
                            }
                        }
                        break;
                    case 6:    // FORE SIGHT
                        if(currentLine.equals("") ){foreSight = space;}
                        else {
                            foreSight = formatter.format(currentReading);  sumForeSight += currentReading;

                            // compare with the back sight of the previous row
                            String previousReading = (String) ar.get(i - 2 - common_diff);
                            String cline2 = previousReading;
                            if(!previousReading.isEmpty()){
                                difference = (Double) new Double(previousReading) - currentReading;
                                // RISE
                                if(difference >= 0){  riseAmount = difference; riseText = formatter.format(riseAmount);
                                    fallAmount = 0; fallText = "";
                                    reducedLevel += riseAmount; sumRise += riseAmount;}
                                    // FALL
                                else{ fallAmount =  Math.abs(difference);  fallText = formatter.format(fallAmount);
                                    riseAmount = 0; riseText = "";
                                    reducedLevel -= fallAmount; sumFall += fallAmount;}
                            }

                            // compare with the intermediate sight of the previous row
                            previousReading = (String) ar.get(i - 1 - common_diff);
                            if(!previousReading.isEmpty()){
                                difference = (Double) new Double(previousReading) - currentReading;
                                // RISE
                                if(difference >= 0){  riseAmount = difference; riseText = formatter.format(riseAmount);
                                    fallAmount = 0; fallText = "";
                                    reducedLevel += riseAmount; sumRise += riseAmount;}
                                // FALL
                                else{ fallAmount =  Math.abs(difference);  fallText = formatter.format(fallAmount);
                                    riseAmount = 0; riseText = "";
                                    reducedLevel -= fallAmount; sumFall += fallAmount;}
                            }

                            // compare with the fore sight of the previous row when it had no back sight
                            previousReading = (String) ar.get(i -  common_diff);
                            if(!previousReading.isEmpty() && cline2.isEmpty()){
                                difference = (Double) new Double(previousReading) - currentReading;
                                // RISE
                                if(difference >= 0){  riseAmount = difference; riseText = formatter.format(riseAmount);
                                    fallAmount = 0; fallText = "";
                                    reducedLevel += riseAmount; sumRise += riseAmount;}
                                // FALL
                                else{ fallAmount =  Math.abs(difference);  fallText = formatter.format(fallAmount);
                                    riseAmount = 0; riseText = "";
                                    reducedLevel -= fallAmount; sumFall += fallAmount;}
                            }
                        }

                        break;
                    case 7:	// REMARK: the row is complete
                        reducedLevelText = formatter.format(reducedLevel);
                        if(!backSight.equals(space) )
                        {
                            heightOfInstrument = reducedLevel + new Double(backSight);
                            heightText = formatter.format(this.heightOfInstrument);
                        }
                        else{  heightText = space;}

                        if(!currentLine.equals("") ){remark = currentLine;}
                        else{remark = space;}

                        // no BS, nor IS, nor FS -> no RL
                        if(foreSight.equals(space)  && backSight.equals(space) && intermediateSight.equals(space))
                        {
                            reducedLevelText = fallText = space;
                        }

                        if(i > 8)
                        {headerText.append(new StringBuffer().append(line1).append(newline).toString());}

                        // PRINT RECORDING ROW
                        headerText.append(new StringBuffer()
                                .append(format(station, space, headers[0].length()))
                                .append(format(leftReading, space, headers[1].length()))
                                .append(format(centre, space, headers[2].length()))
                                .append(format(rightReading, space, headers[3].length()))
                                .append(format(backSight, space, headers[4].length()))
                                .append(format(intermediateSight, space, headers[5].length()))
                                .append(format(foreSight, space, headers[6].length()))
                                .append(format(riseText, space, headers[7].length()))
                                .append(format(fallText, space, headers[8].length()))
                                .append(format(heightText, space, headers[9].length()))
                                .append(format(reducedLevelText, space, headers[10].length()))
                                .append(format(remark, space, headers[11].length()))
                                .append("\n").toString());
                        rowCount ++;

                        // all data are written to the excel sheet
                        e.row(rowCount + 6); e.cell(station, 0);
                        e.cell(leftReading, 1); e.cell(centre, 2); e.cell(rightReading, 3);
                        e.cell(backSight, 4); e.cell(intermediateSight, 5); e.cell(foreSight, 6);
                        e.cell(riseText, 7); e.cell(fallText, 8); e.cell(heightText, 9);
                        e.cell(reducedLevelText, 10); e.cell(remark, 11);

                        rawRows.add(new StringBuffer()
                                .append(station).append(space).append("bchat-----ulzi-----bchat")
                                .append(leftReading).append(space).append("bchat-----ulzi-----bchat")
                                .append(centre).append(space).append("bchat-----ulzi-----bchat")
                                .append(rightReading).append(space).append("bchat-----ulzi-----bchat")
                                .append(backSight).append(space).append("bchat-----ulzi-----bchat")
                                .append(intermediateSight).append(space).append("bchat-----ulzi-----bchat")
                                .append(foreSight).append(space).append("bchat-----ulzi-----bchat")
                                .append(riseText).append(space).append("bchat-----ulzi-----bchat")
                                .append(fallText).append(space).append("bchat-----ulzi-----bchat")
                                .append(heightText).append(space).append("bchat-----ulzi-----bchat")
                                .append(reducedLevelText).append(space).append("bchat-----ulzi-----bchat")
                                .append(remark).append(space).toString());

                        String  outputRow = new StringBuffer().append(space).append("dide-----ulzidv-----dide").append(reducedLevelText).toString();

                        // if centre point is present attach RL to it
                        if(!centre.isEmpty())
                        {
                            String centreRow = new StringBuffer()
                                    .append(station).append("bchat-----ulzi-----bchat")
                                    .append(outputRow).append("bchat-----ulzi-----bchat")
                                    .append(centre).append("bchat-----ulzi-----bchat")
                                    .append("dsep-----ulzidv-----dsep").append("bchat-----ulzi-----bchat")
                                    .append("dsep-----ulzidv-----dsep").toString();
                            outputRows.add(++rowIndex,centreRow);
                        }

                        // if left point is present attach RL to it
                        if(!leftReading.isEmpty())
                        {
                            rightReading = "dsep-----ulzidv-----dsep";
                            centre = "dsep-----ulzidv-----dsep";
                            String sideRow = new StringBuffer()
                                    .append("bchat-----ulzi-----bchat").append(station)
                                    .append("bchat-----ulzi-----bchat").append(outputRow)
                                    .append("bchat-----ulzi-----bchat").append(centre)
                                    .append("bchat-----ulzi-----bchat").append(leftReading)
                                    .append("bchat-----ulzi-----bchat").append(rightReading).toString();

                            outputRows.set(rowIndex,  new StringBuffer().append(outputRows.get(rowIndex)).append(sideRow).toString());

                            // reset the row indicator
                            rightReading = "";
                        }

                        // if right point is present attach RL to it
                        if(!rightReading.isEmpty())
                        {
                            leftReading = "dsep-----ulzidv-----dsep";
                            centre = "dsep-----ulzidv-----dsep";
                            String sideRow = new StringBuffer()
                                    .append("bchat-----ulzi-----bchat").append(station)
                                    .append("bchat-----ulzi-----bchat").append(outputRow)
                                    .append("bchat-----ulzi-----bchat").append(centre)
                                    .append("bchat-----ulzi-----bchat").append(leftReading)
                                    .append("bchat-----ulzi-----bchat").append(rightReading).toString();

                            outputRows.set(rowIndex,  new StringBuffer().append(outputRows.get(rowIndex)).append(sideRow).toString());

                            // reset the row indicator
                            leftReading = "";
                        }

                        break;
                    default:
                        break;
                }//end switch cycleCount
            }// end for(i)

            if(!FBM.isEmpty())
            {
                // actual misclosure to 3 d.p.
                accumulatedCorrection = reducedLevel - new Double(FBM);
                accumulatedCorrection=Math.round(accumulatedCorrection*1000)/1000.0;

                // allowable misclosure
                if(readMe.equals("no"))
                {
                    bValue = k * Math.sqrt(bsIncr)/1000;
                }else
                {
                    bValue = k * Math.sqrt((sumLevelLength/1000));
                    bValue=bValue*0.001;
                }

                deltaRise = reducedLevel - this.BenchMark;
                if(formatter.format(sumBackSight - sumForeSight).equals(formatter.format(deltaRise))
                        && Math.abs(accumulatedCorrection) < bValue)
                {
                    correction();
                }
            }

            // final checking to validate the levelling
            double backMinusFore = sumBackSight - sumForeSight;
            double riseMinusFall = sumRise - sumFall;
            deltaRise = reducedLevel - this.BenchMark;
            String con = "=", result = "OK";
            // BS.S - FS.S must equal the change of the reduced level
            if(!formatter.format(backMinusFore).equals(formatter.format(deltaRise)))
            {con = "\u2260"; result= "Error";}

            output.append(headerText);
            a.addAll(outputRows);
            output.append(new StringBuffer().append(line2).append(newline).toString());

            // display the sums at the foot of the table
            headerLine  = new StringBuffer()
                    .append(format("\u2211", space ,headers[0].length()))
                    .append(format(space, space ,headers[1].length()))
                    .append(format(space, space ,headers[2].length()))
                    .append(format(space, space ,headers[3].length()))
                    .append(format(formatter.format(sumBackSight), space, headers[4].length()))
                    .append(format(formatter.format(sumIntermediate), space, headers[5].length()))
                    .append(format(formatter.format(sumForeSight), space, headers[6].length()))
                    .append(format(formatter.format(sumRise), space, headers[7].length()))
                    .append(formatter.format(sumFall)).toString();

            output.append(Bold(headerLine, headerLine.length()) );
            output.append(new StringBuffer().append(newline).append(line2).append(newline).toString());
            // write the sums to the excel sheet
            e.row(rowCount + 8);
            e.cell("\u2211 = ", 0); e.cell(""+" "+formatter.format(sumBackSight), 4);
            e.cell(formatter.format(sumIntermediate), 5); e.cell(formatter.format(sumForeSight), 6);
            e.cell(formatter.format(sumRise), 7); e.cell(formatter.format(sumFall), 8);

            // check control line
            headerLine  = new StringBuffer()
                    .append(format("CHECK", space ,headers[0].length()))
                    .append(format(space, space ,headers[1].length()))
                    .append(format(space, space ,headers[2].length()))
                    .append(format(space, space ,headers[3].length()))
                    .append(format(formatter.format(sumBackSight), space, headers[4].length()))
                    .append(format(space, space, headers[5].length()))
                    .append(format(space, space, headers[6].length()))
                    .append(format(formatter.format(sumRise), space, headers[7].length()))
                    .append(format(space, space, headers[8].length()))
                    .append(format(space, space, headers[9].length()))
                    .append(formatter.format(reducedLevel)).toString();

            e.row(rowCount + 10);
            e.cell("CHECK", 0); e.cell(formatter.format(sumBackSight), 4);
            e.cell(formatter.format(sumRise), 7); e.cell(formatter.format(reducedLevel), 9);

            output.append(Bold(headerLine, headerLine.length()) );
            output.append(newline);

            // subtraction line of the check
            output.append(new StringBuffer()
                    .append(format(space ,space ,headers[0].length()))
                    .append(format(space ,space ,headers[1].length() - 1))
                    .append(format(space ,space ,headers[2].length()))
                    .append(format(space ,space ,headers[3].length()))
                    .append(format(new StringBuffer().append("-").append(formatter.format(sumForeSight)).toString(), space, headers[4].length()))
                    .append(format(space, space, headers[5].length()))
                    .append(format(space, space, headers[6].length()))
                    .append(format(new StringBuffer().append("-").append(formatter.format(sumFall)).toString(), space, headers[7].length()))
                    .append(format(space, space, headers[8].length()))
                    .append(format(space, space, headers[9].length()))
                    .append("-").append(formatter.format(BenchMark)).toString());

            e.row(rowCount + 11);
            e.cell(new StringBuffer().append("-").append(formatter.format(sumForeSight)).toString(), 4);
            e.cell(new StringBuffer().append("-").append(formatter.format(sumFall)).toString(), 7);
            e.cell(new StringBuffer().append("-").append(formatter.format(BenchMark)).toString(), 10);

            // add the classifications and check for adjustment
            if(!FBM.isEmpty())
            {
                if(!result.equals("Error"))
                {
                    // compare the actual error and the allowable error
                    if(Math.abs(accumulatedCorrection) < bValue)
                    {
                        output.append(newline);
                        String checkLine = new StringBuffer()
                                .append(format(space, space ,headers[0].length()))
                                .append(format(space, space ,headers[1].length()))
                                .append(format(space, space ,headers[2].length()))
                                .append(format(space, space ,headers[3].length()))
                                .append(format(formatter.format(backMinusFore), space, headers[4].length()))
                                .append(format(space, space, headers[5].length()))
                                .append(format(con, space, headers[6].length()))
                                .append(format(formatter.format(riseMinusFall), space, headers[7].length()))
                                .append(format(space, space, headers[8].length()))
                                .append(format(con, space, headers[9].length()))
                                .append(format(formatter.format(deltaRise), space, headers[10].length()))
                                .append(format(space, space, adjHeaders[0].length()))
                                .append(format(space, space, adjHeaders[1].length()))
                                .append(result).toString();

                        output.append(Bold(checkLine, checkLine.length()) );
                        // write the terms of adjustment
                        e.row(rowCount + 12);
                        e.cell(""+" "+formatter.format(backMinusFore), 4);
                        e.cell("                  "+con, 5);
                        e.cell(formatter.format(riseMinusFall), 7);
                        e.cell("          "+con, 8);
                        e.cell(formatter.format(deltaRise), 9);
                        e.cell(""+" "+result, 13);
                    }
                    else {
                        output.append(newline);
                        String checkLine = new StringBuffer()
                                .append(format(space, space ,headers[0].length()))
                                .append(format(space, space ,headers[1].length()))
                                .append(format(space, space ,headers[2].length()))
                                .append(format(space, space ,headers[3].length()))
                                .append(format(formatter.format(backMinusFore), space, headers[4].length()))
                                .append(format(space, space ,headers[5].length()))
                                .append(format(con, space, headers[6].length()))
                                .append(format(formatter.format(riseMinusFall), space, headers[7].length()))
                                .append(format(space, space ,headers[8].length()))
                                .append(format(con, space, headers[9].length()))
                                .append(format(formatter.format(deltaRise), space, headers[11].length()))
                                .append(result).toString();

                        output.append(Bold(checkLine, checkLine.length()) );
                        // write the terms of adjustment
                        e.row(rowCount + 12);
                        e.cell(""+" "+formatter.format(backMinusFore), 4);
                        e.cell("                  "+con, 5);
                        e.cell(formatter.format(riseMinusFall), 7);
                        e.cell("          "+con, 8);
                        e.cell(formatter.format(deltaRise), 10);
                        e.cell(""+" "+result, 11);
                    }

                    // allowable error
                    String allowable = new StringBuffer().append("EA = \u00b1").append(k).append("\u221aK(mm) = \u00b1")
                            .append(k).append("\u221a").append(bsIncr).append("mm = \u00b1")
                            .append(formatter.format(bValue)).append("m").toString();

                    if(readMe.equals("yes"))
                    {
                        allowable = new StringBuffer()
                                .append("EA = \u00b1(")
                                .append(k)
                                .append("\u221aK)mm = \u00b1(")
                                .append(k)
                                .append("\u221a")
                                .append(formatter.format((sumLevelLength/1000)))
                                .append(")mm")
                                .append("\n")
                                .append(format(space, space, headers[0].length()))
                                .append(format(space, space, headers[1].length()))
                                .append(format(space, space, headers[2].length()))
                                .append(format(space, space, headers[3].length()))
                                .append(format(space, space, 23))
                                .append(" = \u00b1")
                                .append(formatter.format(k * Math.sqrt(sumLevelLength/1000)))
                                .append("mm = \u00b1")
                                .append(new DecimalFormat("0.0000").format(bValue))
                                .append("m").toString();
                    }

                    output.append(new StringBuffer().append(newline).append(line2).append(newline).toString());

                    // name the type of levelling
                    headerLine  = new StringBuffer()
                            .append(format("ADJUSTMENT:", space ,headers[0].length() + headers[1].length() + 1))
                            .append(format(space, space ,headers[2].length()))
                            .append(format(space, space ,headers[3].length()))
                            .append("Leveling = Close level").toString();

                    output.append(Bold(headerLine, headerLine.length()) );
                    output.append(newline).append(newline);

                    // print the last Benchmark
                    headerLine  = new StringBuffer()
                            .append(format(space, space ,headers[0].length()))
                            .append(format(space, space ,headers[1].length()))
                            .append(format(space, space ,headers[2].length()))
                            .append(format(space, space ,headers[3].length()))
                            .append("Last bench mark = ")
                            .append(FBM).append("m").toString();

                    output.append(Bold(headerLine, headerLine.length()) );
                    output.append(newline).append(newline);

                    if(readMe.equals("no")) {
                        headerLine = new StringBuffer()
                                .append(format(space, space, headers[0].length()))
                                .append(format(space, space, headers[1].length()))
                                .append(format(space, space, headers[2].length()))
                                .append(format(space, space, headers[3].length()))
                                .append("No of set up: K = ")
                                .append(bsIncr).toString();
                    }else{
                        headerLine = new StringBuffer()
                                .append(format(space, space, headers[0].length()))
                                .append(format(space, space, headers[1].length()))
                                .append(format(space, space, headers[2].length()))
                                .append(format(space, space, headers[3].length()))
                                .append("Level length: K = ")
                                .append(formatter.format((sumLevelLength))).append("m").toString();
                    }

                    // add the number of settings up
                    output.append(Bold(headerLine, headerLine.length()) );
                    output.append(newline).append(newline);

                    headerLine  = new StringBuffer()
                            .append(format(space, space ,headers[0].length()))
                            .append(format(space, space ,headers[1].length()))
                            .append(format(space, space ,headers[1].length()))
                            .append(format(space, space ,headers[2].length()))
                            .append("Allowable misclosure: ").append(allowable).toString();

                    // add allowable misclosure
                    output.append(Bold(headerLine, headerLine.length()) );
                    output.append(newline).append(newline);

                    headerLine  = new StringBuffer()
                            .append(format(space, space ,headers[0].length()))
                            .append(format(space, space ,headers[1].length()))
                            .append(format(space, space ,headers[2].length()))
                            .append(format(space, space ,headers[3].length()))
                            .append("Actual misclosure: EC = L.RL - FL = ")
                            .append(formatter.format(reducedLevel))
                            .append(" - ")
                            .append(FBM)
                            .append(" = " )
                            .append(formatter.format(accumulatedCorrection)).append("m").toString();

                    // print the actual misclosure
                    output.append(Bold(headerLine, headerLine.length()) );
                    output.append(newline).append(newline);

                    if(Math.abs(accumulatedCorrection) < bValue)
                    {
                        headerLine  = new StringBuffer()
                                .append(format("", space ,headers[0].length()))
                                .append(format("", space ,headers[1].length()))
                                .append(format(space, space ,headers[2].length()))
                                .append(format(space, space ,headers[3].length())).append("EC < EA; ")
                                .append(formatter.format(accumulatedCorrection)).append("m < \u00b1")
                                .append(formatter.format(bValue)).append("m ok...").toString();

                        output.append(Bold(headerLine, headerLine.length()) );
                        output.append(newline).append(newline);

                        headerLine  = new StringBuffer()
                                .append(format("", space ,headers[0].length()))
                                .append(format(space, space ,headers[1].length()))
                                .append(format(space, space ,headers[2].length()))
                                .append(format(space, space ,headers[3].length()))
                                .append("The error can be adjusted.").toString();

                        output.append(Bold(headerLine, headerLine.length()) );
                    }
                    else{
                        headerLine  = new StringBuffer()
                                .append(format(space, space ,headers[0].length()))
                                .append(format(space, space ,headers[1].length()))
                                .append(format(space, space ,headers[2].length()))
                                .append(format(space, space ,headers[3].length()))
                                .append("EC >= EA; ")
                                .append(formatter.format(accumulatedCorrection))
                                .append(" >= \u00b1")
                                .append(formatter.format(bValue))
                                .append(" error...").toString();

                        output.append(Bold(headerLine, headerLine.length()) );
                        output.append(newline).append(newline);

                        headerLine  = new StringBuffer()
                                .append(format(space, space ,headers[0].length()))
                                .append(format(space, space ,headers[1].length()))
                                .append(format(space, space ,headers[2].length()))
                                .append(format(space, space ,headers[3].length()))
                                .append("The error can't be adjusted.").toString();

                        output.append(Bold(headerLine, headerLine.length()) );
                    }
                }//end if !result.equals("Error")
            }
            else {
                output.append(newline);
                String checkLine = new StringBuffer()
                        .append(format(space, space ,headers[0].length()))
                        .append(format(space, space ,headers[1].length()))
                        .append(format(space, space ,headers[2].length()))
                        .append(format(space, space ,headers[3].length()))
                        .append(format(formatter.format(backMinusFore), space, headers[4].length()))
                        .append(format(space, space, headers[5].length()))
                        .append(format(con, space, headers[6].length()))
                        .append(format(formatter.format(riseMinusFall), space, headers[7].length()))
                        .append(format(space, space, headers[8].length()))
                        .append(format(con, space, headers[9].length()))
                        .append(format(formatter.format(deltaRise), space, headers[10].length()))
                        .append(result).toString();

                output.append(Bold(checkLine, checkLine.length()) );
                // write the terms of adjustment
                e.row(rowCount + 12);
                e.cell(""+" "+formatter.format(backMinusFore), 4);
                e.cell("                  "+con, 5);
                e.cell(formatter.format(riseMinusFall), 7);
                e.cell("          "+con, 8);
                e.cell(formatter.format(deltaRise), 9);
                e.cell(""+" "+result, 11);
            }

            // WRITE THE OUTPUT TO A FILE
            process_file();

            // END OF TABLE
            output.append(new StringBuffer().append(newline).append(line2).append(newline).append(newline)
                    .append(newline).append(newline).append(newline).append(newline).toString());
        }

        @Override
        protected String doInBackground(String... params)
        {
            Calculate();
            return "";
        }
    }//end class
}
