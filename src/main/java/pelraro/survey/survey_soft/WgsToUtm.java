/*
 * Converts a longitude and latitude in decimal degrees into a UTM-style zone number, latitude band
 * letter, easting and northing, returned as four strings. get() first derives the zone from
 * longitude and the band letter from latitude. It then evaluates closed-form series for easting
 * and northing about the zone's central meridian. Results are kept in instance fields and in one
 * result array that get() reuses.
 */
package pelraro.survey.survey_soft;

import java.text.DecimalFormat;

public class WgsToUtm {
    int Zone;
    double Easting;
    double Northing;
    char Letter;
    DecimalFormat df = new DecimalFormat("0.000");

    /**
     * get() returns this same array on every call, so a caller holding an earlier result sees it
     * overwritten by the next call.
     */
    String result[] = {"", "", "", ""};

    public String[] get(double longval, double latval) {
        // Zones are 6° wide: longitude 3.5 gives floor(0.583 + 31) = 31, and -0.1 gives
        // floor(30.98) = 30. The central meridian used below is 6*Zone-183 degrees, which is 3°
        // for zone 31.
        Zone = (int)Math.floor(longval / 6 + 31);
        if (latval < -72) {
            Letter = 'C';
        }
        else if (latval < -64) {
            Letter = 'D';
        }
        else if (latval < -56) {
            Letter = 'E';
        }
        else if (latval < -48) {
            Letter = 'F';
        }
        else if (latval < -40) {
            Letter = 'G';
        }
        else if (latval < -32) {
            Letter = 'H';
        }
        else if (latval < -24) {
            Letter = 'J';
        }
        else if (latval < -16) {
            Letter = 'K';
        }
        else if (latval < -8) {
            Letter = 'L';
        }
        else if (latval < 0) {
            Letter = 'M';
        }
        else if (latval < 8) {
            Letter = 'N';
        }
        else if (latval < 16) {
            Letter = 'P';
        }
        else if (latval < 24) {
            Letter = 'Q';
        }
        else if (latval < 32) {
            Letter = 'R';
        }
        else if (latval < 40) {
            Letter = 'S';
        }
        else if (latval < 48) {
            Letter = 'T';
        }
        else if (latval < 56) {
            Letter = 'U';
        }
        else if (latval < 64) {
            Letter = 'V';
        }
        else if (latval < 72) {
            Letter = 'W';
        }
        else {
            Letter = 'X';
        }

        // Scales 0.5*ln((1+cosφ·sinΔλ)/(1−cosφ·sinΔλ)), with Δλ the offset from the central
        // meridian, and adds 500000; on the central meridian the log is ln(1)=0, so Easting is
        // exactly 500000.
        Easting = .5 * Math.log((1 + Math.cos(latval*Math.PI / 180) * Math.sin(longval*Math.PI / 180 - (6 * Zone -183) * Math.PI / 180)) / (1 - Math.cos(latval*Math.PI / 180) * Math.sin(longval*Math.PI / 180 - (6 * Zone -183) * Math.PI / 180))) * 0.9996 * 6399593.62 / Math.pow((1 + Math.pow(0.0820944379, 2) * Math.pow(Math.cos(latval*Math.PI / 180), 2)), 0.5) * (1 + Math.pow(0.0820944379,2) / 2 * Math.pow((.5 * Math.log((1 + Math.cos(latval*Math.PI / 180) * Math.sin(longval*Math.PI / 180 - (6 * Zone -183) * Math.PI / 180)) / (1 - Math.cos(latval*Math.PI / 180) * Math.sin(longval*Math.PI / 180 - (6 * Zone -183) * Math.PI / 180)))) ,2) * Math.pow(Math.cos(latval*Math.PI / 180),2)/3) + 500000;
        // Centimetre rounding: 500123.456 becomes round(50012345.6)=50012346, then 500123.46.
        Easting = (Math.round(Easting * 100) * 0.01);
        // Adds a Δλ term, zero when Δλ=0 because atan(tan φ)−φ=0, to a series in latitude alone
        // that is zero at φ=0, so the equator on the central meridian gives 0.
        Northing = (Math.atan(Math.tan(latval*Math.PI / 180) / Math.cos(longval*Math.PI / 180 - (6 * Zone -183) * Math.PI / 180)) - latval*Math.PI / 180) * 0.9996 * 6399593.625 / Math.sqrt(1 + 0.006739496742 * Math.pow(Math.cos(latval*Math.PI / 180),2)) * (1 + 0.006739496742 / 2 * Math.pow(.5 * Math.log((1 + Math.cos(latval*Math.PI / 180) * Math.sin(longval*Math.PI / 180 - (6 * Zone -183) * Math.PI / 180)) / (1 - Math.cos(latval*Math.PI / 180) * Math.sin(longval*Math.PI / 180 - (6 * Zone -183) * Math.PI / 180))),2) * Math.pow(Math.cos(latval*Math.PI / 180),2)) + 0.9996 * 6399593.625 * (latval*Math.PI / 180 - 0.005054622556 * (latval*Math.PI / 180 + Math.sin(2 * latval*Math.PI / 180) / 2) + 4.258201531e-05 * (3 * (latval*Math.PI / 180 + Math.sin(2 * latval*Math.PI / 180) / 2) + Math.sin(2 * latval*Math.PI / 180) * Math.pow(Math.cos(latval*Math.PI / 180),2))/4 - 1.674057895e-07 * (5 * (3 * (latval*Math.PI / 180 + Math.sin(2 * latval*Math.PI / 180) / 2) + Math.sin(2 * latval*Math.PI / 180) * Math.pow(Math.cos(latval*Math.PI / 180),2))/4 + Math.sin(2 * latval*Math.PI / 180) * Math.pow(Math.cos(latval*Math.PI / 180),2) * Math.pow(Math.cos(latval*Math.PI / 180),2))/3);

        // Southern bands C to M get the 10,000,000 offset and the centimetre rounding. Other bands
        // reach df unrounded, and df shows three decimals either way.
        if (Letter <= 'M') {
            // Latitude -0.0001 falls in M and gets this offset, while latitude 0 falls in N and
            // keeps its raw value.
            Northing = Northing + 10000000;
            Northing = (Math.round(Northing * 100) * .01);
        }

        result[0] = df.format(Easting);
        result[1] = df.format(Northing);
        result[2] = "" + Zone;
        result[3] = "" + Letter;

        return result;
    }

}
