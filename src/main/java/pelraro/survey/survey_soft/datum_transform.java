/*
 * Transforms one point between two coordinate reference systems built by name with proj4j. The
 * result is read back by parsing the ProjCoordinate's string form, then rounded and formatted. The
 * iswgs flag chooses the axis order fed to the transform, and also whether the output has 3 or 9
 * decimals.
 */
package pelraro.survey.survey_soft;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import junit.framework.TestCase;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

public class datum_transform extends TestCase {

    /**
     * Locale.US fixes '.' as the decimal separator whatever the device locale; start() replaces
     * this format on each call.
     */
    DecimalFormat df = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
    Context context;

    /**
     * des and result are CRS names passed to createFromName; an unknown name fails there before
     * any transform. Returns the formatted x and y in data[0] and data[1].
     */
    public String[] start(double y,double x,String des,String result,boolean iswgs){

        String []data;

        if (!iswgs){
            df = new DecimalFormat("0.000000000", new DecimalFormatSymbols(Locale.US));
        } else {
            df = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
        }
        CoordinateTransformFactory ctFactory = new CoordinateTransformFactory();
        CRSFactory csFactory = new CRSFactory();


        CoordinateReferenceSystem source = csFactory.createFromName(des) ;
        CoordinateReferenceSystem target = csFactory.createFromName(result) ;

        CoordinateTransform transform = ctFactory.createTransform(source, target);



        if (iswgs) {

            ProjCoordinate p1 = new ProjCoordinate();
            ProjCoordinate result1 = new ProjCoordinate();

            // In this branch y goes into x and x into y, the reverse of the other branch.
            p1.x = y;
            p1.y = x;
            transform.transform(p1,result1);

            String data1 = ""+result1;

            // Takes the text after the first '[' and splits it on single spaces, using the first
            // two pieces as x and y; without a '[' indexOf gives -1, so the whole string is split.
            int index = data1.indexOf("[")+1;

            String dat = data1.substring(index);

            data= dat.split(" ");

            Double new1 = new Double(data[0]);
            Double new2 = new Double(data[1]);

            // Half-up rounding to thousandths before df formats: 123.45678 becomes
            // round(123456.78)=123457, then 123.457.
            double val1 = Math.round(new1*1000);
            double val2 = Math.round(new2*1000);

            data[0] = df.format(val1/1000);
            data[1] = df.format(val2/1000);
        }
        else {
            // for WGS84
            ProjCoordinate p1 = new ProjCoordinate();
            ProjCoordinate result1 = new ProjCoordinate();

            p1.x = x;
            p1.y = y;
            transform.transform(p1,result1);

            String data1 = ""+result1;
            data1.trim();

            int index = data1.indexOf("[")+1;
            String dat  = data1.substring(index);

            int index1 = dat.lastIndexOf(" ");
            String dat1 = dat.substring(index1);

            data = dat.split(" ");

            Double new1 = new Double(data[0]);
            Double new2 = new Double(data[1]);

            // Same rounding at nine decimals: 1.0000000004 becomes round(1000000000.4)=1000000000,
            // then 1.000000000.
            double val1 = Math.round(new1*1000000000);
            double val2 = Math.round(new2*1000000000);

            data[0] = df.format(val1/1000000000);
            data[1] = df.format(val2/1000000000);
        }




        return data;
    }
}
