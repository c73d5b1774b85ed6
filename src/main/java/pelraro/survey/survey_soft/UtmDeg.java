/*
 * Converts a UTM position given as text into latitude and longitude in decimal degrees, both
 * returned as strings. get parses zone, band letter, easting and northing, removes the southern
 * false northing for bands up to M, and evaluates one closed-form expression for latitude and
 * another for longitude. It then rounds both to nine decimals and formats them. The results also
 * stay in the latitude and longitude fields, which each call overwrites, so the object holds only
 * the last conversion.
 */
package pelraro.survey.survey_soft;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class UtmDeg {

    /**
     * Written only after a successful parse and never cleared, so after get throws on bad input
     * they still hold the previous conversion.
     */
    double latitude, longitude;
    /**
     * Scale for rounding to nine decimals: 12.3456789012 × 1e9 = 12345678901.2, Math.round gives
     * 12345678901, and dividing back gives 12.345678901.
     */
    double Rnd = 1000000000;

    /**
     * Expects four space-separated fields (zone, band, easting, northing), as in "33 N 500000 0".
     * Fewer fields throw ArrayIndexOutOfBoundsException and a non-numeric number field throws
     * NumberFormatException, both passed to the caller. Returns latitude at index 0 and longitude
     * at index 1.
     */
    public String[] get(String utm) {

        // Splits on a single space, so doubled spaces produce an empty field; an empty band field
        // makes charAt(0) throw and shifts the numbers out of place.
        String[] utmN = utm.split(" ");


        // z is used only in the final longitude offset and is not range-checked: zone 61 would
        // give a central meridian of 61·6 − 183 = 183.
        int z = Integer.parseInt(utmN[0]);
        // Only the first character of the band field counts, uppercased with a fixed locale so the
        // comparison with 'M' does not depend on the device language.
        char l = (utmN[1].toUpperCase(Locale.ENGLISH)).charAt(0);
        double x = Double.parseDouble(utmN[2]);
        double y = Double.parseDouble(utmN[3]);
        // Bands C to M lie south of the equator, where the northing carries the 10000000 m false
        // northing; it is taken off before the conversion.
        double hemisphere = (l > 'M') ? 78 : 83;
        // Any character up to 'M', including digits and the letters A and B, counts as southern.
        // Example: "33 C 500000 10000000" leaves y = 0 here, the same northing as "33 N 500000 0",
        // so both yield the same result.
        if (hemisphere == 83) {
            y = y - 10000000;
        }
        {


            // Closed-form series for latitude, where 0.9996 is the UTM scale factor and x − 500000
            // removes the false easting. The repeated ratio y / 6.366197724E06 / 0.9996 serves as
            // a starting angle A in radians. The value has the form (A + f·(B − A)) · 180/π, where
            // B is an atan built from the hyperbolic-sine form (e^u − e^−u)/2 of the scaled
            // easting u, and f is 1 plus terms in cos²A and sinA·cosA·(B − A). Worked case: x =
            // 500000 and y = 0 make u and A both 0, so B = 0 and the latitude is exactly 0.
            latitude = (y / 6.366197724E06 / 0.9996 + (1
                    + 0.006739496742 * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2) - 0.006739496742
                    * Math.sin(y / 6.366197724E06 / 0.9996)
                    * Math.cos(y / 6.366197724E06 / 0.9996)
                    * (Math.atan(Math.cos(Math.atan((Math.exp((x - 500000) / (6.3970337875500005E06
                    / Math.sqrt(1 + 0.006739496742 * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2)))
                    * (1 - 0.006739496742 * Math.pow((x - 500000) / (6.3970337875500005E06
                    / Math.sqrt(1 + 0.006739496742 * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2))), 2)
                    / 2 * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2) / 3)) - Math.exp(-(x
                    - 500000) / (6.3970337875500005E06
                    / Math.sqrt(1 + 0.006739496742 * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2)))
                    * (1 - 0.006739496742 * Math.pow((x - 500000) / (6.3970337875500005E06
                    / Math.sqrt(1 + 0.006739496742 * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2))), 2)
                    / 2 * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2) / 3))) / 2
                    / Math.cos((y - 6.3970337875500005E06 * (y / 6.366197724E06 / 0.9996
                    - 0.0050546225565 * (y / 6.366197724E06 / 0.9996
                    + Math.sin(2 * y / 6.366197724E06 / 0.9996) / 2) + Math.pow(0.0050546225565, 2) * 5 / 3
                    * (3 * (y / 6.366197724E06 / 0.9996
                    + Math.sin(2 * y / 6.366197724E06 / 0.9996) / 2) + Math.sin(2 * y
                    / 6.366197724E06 / 0.9996) * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2)) / 4
                    - Math.pow(0.0050546225565, 3) * 35 / 27 * (5 * (3 * (y / 6.366197724E06 / 0.9996
                    + Math.sin(2 * y / 6.366197724E06 / 0.9996) / 2) + Math.sin(2 * y
                    / 6.366197724E06 / 0.9996) * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2)) / 4
                    + Math.sin(2 * y / 6.366197724E06 / 0.9996)
                    * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2)
                    * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2)) / 3)) / (6.3970337875500005E06
                    / Math.sqrt(1 + 0.006739496742 * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2)))
                    * (1 - 0.006739496742 * Math.pow((x - 500000) / (6.3970337875500005E06
                    / Math.sqrt(1 + 0.006739496742 * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2))), 2)
                    / 2 * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2))
                    + y / 6.366197724E06 / 0.9996))) * Math.tan((y - 6.3970337875500005E06
                    * (y / 6.366197724E06 / 0.9996 - 0.0050546225565 * (y / 6.366197724E06
                    / 0.9996 + Math.sin(2 * y / 6.366197724E06 / 0.9996) / 2) + Math.pow(0.0050546225565, 2)
                    * 5 / 3 * (3 * (y / 6.366197724E06 / 0.9996
                    + Math.sin(2 * y / 6.366197724E06 / 0.9996) / 2) + Math.sin(2 * y
                    / 6.366197724E06 / 0.9996) * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2)) / 4
                    - Math.pow(0.0050546225565, 3) * 35 / 27 * (5 * (3 * (y / 6.366197724E06 / 0.9996
                    + Math.sin(2 * y / 6.366197724E06 / 0.9996) / 2) + Math.sin(2 * y
                    / 6.366197724E06 / 0.9996) * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2)) / 4
                    + Math.sin(2 * y / 6.366197724E06 / 0.9996)
                    * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2)
                    * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2)) / 3)) / (6.3970337875500005E06
                    / Math.sqrt(1 + 0.006739496742 * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2)))
                    * (1 - 0.006739496742 * Math.pow((x - 500000) / (6.3970337875500005E06
                    / Math.sqrt(1 + 0.006739496742 * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2))), 2)
                    / 2 * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2))
                    + y / 6.366197724E06 / 0.9996)) - y / 6.366197724E06 / 0.9996) * 3 / 2)
                    * (Math.atan(Math.cos(Math.atan((Math.exp((x - 500000) / (6.3970337875500005E06
                    / Math.sqrt(1 + 0.006739496742 * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2)))
                    * (1 - 0.006739496742 * Math.pow((x - 500000) / (6.3970337875500005E06
                    / Math.sqrt(1 + 0.006739496742 * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2))), 2)
                    / 2 * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2) / 3)) - Math.exp(-(x
                    - 500000) / (6.3970337875500005E06
                    / Math.sqrt(1 + 0.006739496742 * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2)))
                    * (1 - 0.006739496742 * Math.pow((x - 500000) / (6.3970337875500005E06
                    / Math.sqrt(1 + 0.006739496742 * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2))), 2)
                    / 2 * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2) / 3))) / 2
                    / Math.cos((y - 6.3970337875500005E06 * (y / 6.366197724E06 / 0.9996
                    - 0.0050546225565 * (y / 6.366197724E06 / 0.9996
                    + Math.sin(2 * y / 6.366197724E06 / 0.9996) / 2) + Math.pow(0.0050546225565, 2) * 5 / 3
                    * (3 * (y / 6.366197724E06 / 0.9996
                    + Math.sin(2 * y / 6.366197724E06 / 0.9996) / 2) + Math.sin(2 * y
                    / 6.366197724E06 / 0.9996) * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2)) / 4
                    - Math.pow(0.0050546225565, 3) * 35 / 27 * (5 * (3 * (y / 6.366197724E06 / 0.9996
                    + Math.sin(2 * y / 6.366197724E06 / 0.9996) / 2) + Math.sin(2 * y
                    / 6.366197724E06 / 0.9996) * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2)) / 4
                    + Math.sin(2 * y / 6.366197724E06 / 0.9996)
                    * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2)
                    * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2)) / 3)) / (6.3970337875500005E06
                    / Math.sqrt(1 + 0.006739496742 * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2)))
                    * (1 - 0.006739496742 * Math.pow((x - 500000) / (6.3970337875500005E06
                    / Math.sqrt(1 + 0.006739496742 * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2))), 2)
                    / 2 * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2))
                    + y / 6.366197724E06 / 0.9996))) * Math.tan((y - 6.3970337875500005E06
                    * (y / 6.366197724E06 / 0.9996 - 0.0050546225565 * (y / 6.366197724E06
                    / 0.9996 + Math.sin(2 * y / 6.366197724E06 / 0.9996) / 2) + Math.pow(0.0050546225565, 2)
                    * 5 / 3 * (3 * (y / 6.366197724E06 / 0.9996
                    + Math.sin(2 * y / 6.366197724E06 / 0.9996) / 2) + Math.sin(2 * y
                    / 6.366197724E06 / 0.9996) * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2)) / 4
                    - Math.pow(0.0050546225565, 3) * 35 / 27 * (5 * (3 * (y / 6.366197724E06 / 0.9996
                    + Math.sin(2 * y / 6.366197724E06 / 0.9996) / 2) + Math.sin(2 * y
                    / 6.366197724E06 / 0.9996) * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2)) / 4
                    + Math.sin(2 * y / 6.366197724E06 / 0.9996)
                    * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2)
                    * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2)) / 3)) / (6.3970337875500005E06
                    / Math.sqrt(1 + 0.006739496742 * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2)))
                    * (1 - 0.006739496742 * Math.pow((x - 500000) / (6.3970337875500005E06
                    / Math.sqrt(1 + 0.006739496742 * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2))), 2)
                    / 2 * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2))
                    + y / 6.366197724E06 / 0.9996)) - y / 6.366197724E06 / 0.9996)) * 180
                    / 3.141592653589793;
            // Rounds to nine decimals through Rnd; Math.round returns a long and sends exact
            // halves toward positive infinity.
            latitude = Math.round(latitude * Rnd);
            latitude = latitude / Rnd;
            // Longitude is the atan of the hyperbolic-sine term divided by the cosine of the
            // corrected angle, converted from radians to degrees and offset by z·6 − 183, the
            // central meridian of zone z. Example: "33 N 500000 0" gives atan(0) = 0 plus 33·6 −
            // 183 = 15, so the longitude is 15.000000000. Every subexpression is written out again
            // rather than shared with the latitude expression, so changing a constant means
            // changing each copy in both.
            longitude = Math.atan((Math.exp((x - 500000) / (6.3970337875500005E06
                    / Math.sqrt(1 + 0.006739496742 * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2)))
                    * (1 - 0.006739496742 * Math.pow((x - 500000) / (6.3970337875500005E06
                    / Math.sqrt(1 + 0.006739496742 * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2))), 2)
                    / 2 * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2) / 3)) - Math.exp(-(x
                    - 500000) / (6.3970337875500005E06
                    / Math.sqrt(1 + 0.006739496742 * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2)))
                    * (1 - 0.006739496742 * Math.pow((x - 500000) / (6.3970337875500005E06
                    / Math.sqrt(1 + 0.006739496742 * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2))), 2)
                    / 2 * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2) / 3))) / 2
                    / Math.cos((y - 6.3970337875500005E06 * (y / 6.366197724E06 / 0.9996
                    - 0.0050546225565 * (y / 6.366197724E06 / 0.9996
                    + Math.sin(2 * y / 6.366197724E06 / 0.9996) / 2) + Math.pow(0.0050546225565, 2) * 5 / 3
                    * (3 * (y / 6.366197724E06 / 0.9996
                    + Math.sin(2 * y / 6.366197724E06 / 0.9996) / 2) + Math.sin(2 * y
                    / 6.366197724E06 / 0.9996) * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2)) / 4
                    - Math.pow(0.0050546225565, 3) * 35 / 27 * (5 * (3 * (y / 6.366197724E06 / 0.9996
                    + Math.sin(2 * y / 6.366197724E06 / 0.9996) / 2) + Math.sin(2 * y
                    / 6.366197724E06 / 0.9996) * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2)) / 4
                    + Math.sin(2 * y / 6.366197724E06 / 0.9996)
                    * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2)
                    * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2)) / 3)) / (6.3970337875500005E06
                    / Math.sqrt(1 + 0.006739496742 * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2)))
                    * (1 - 0.006739496742 * Math.pow((x - 500000) / (6.3970337875500005E06
                    / Math.sqrt(1 + 0.006739496742 * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2))), 2)
                    / 2 * Math.pow(Math.cos(y / 6.366197724E06 / 0.9996), 2))
                    + y / 6.366197724E06 / 0.9996)) * 180 / 3.141592653589793 + z * 6 - 183;
            // Same nine-decimal rounding as the latitude, so the formatted strings match the
            // values kept in the fields.
            longitude = Math.round(longitude * Rnd);
            longitude = longitude / Rnd;
        }

        // Always prints nine decimals, padding with zeros (42.0 becomes "42.000000000").
        DecimalFormat df = new DecimalFormat("0.000000000", new DecimalFormatSymbols(Locale.US));
        // The Locale.US symbols fix the decimal mark as '.', so the strings read the same on any
        // device locale; index 0 holds latitude and index 1 longitude.
        String[] GPS = new String[2];
        GPS[0] = df.format(latitude);
        GPS[1] = df.format(longitude);
        return GPS;
    }

}
