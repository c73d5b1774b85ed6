/*
 * Converts a longitude and latitude in degrees into UTM easting, northing, zone number and
 * latitude band letter, returned as four strings in that order. The same `results` array is filled
 * and returned on every call, so an earlier result is overwritten by the next call.
 */
package pelraro.survey.survey_soft;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DegUtm {

	private static final double pi = 3.141592653589793;
	private static final double k0 = 0.9996;
	private static final double E0 = 500000;
	private static final double a1 = 0.005054622556;
	private static final double a2 = 4.258201531e-05;
	private static final double a3 = 1.674057895e-07;

	double Easting, Northing;
	int Zone;
	char Letter;
	DecimalFormat df = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
	/**
	 * Reused across calls rather than built fresh, so callers must copy it if they need to keep a
	 * result.
	 */
	String[] results = { "", "", "", "" };

	public String[] get(double lon, double lat) {
		// Zones are 6 degrees wide, counted from longitude -180: longitude 3 gives floor(31.5) =
		// 31, and longitude -75 gives floor(18.5) = 18.
		Zone = (int) Math.floor(lon / 6 + 31);

		if (lat < -72)
			Letter = 'C';
		else if (lat < -64)
			Letter = 'D';
		else if (lat < -56)
			Letter = 'E';
		else if (lat < -48)
			Letter = 'F';
		else if (lat < -40)
			Letter = 'G';
		else if (lat < -32)
			Letter = 'H';
		else if (lat < -24)
			Letter = 'J';
		else if (lat < -16)
			Letter = 'K';
		else if (lat < -8)
			Letter = 'L';
		else if (lat < 0)
			Letter = 'M';
		else if (lat < 8)
			Letter = 'N';
		else if (lat < 16)
			Letter = 'P';
		else if (lat < 24)
			Letter = 'Q';
		else if (lat < 32)
			Letter = 'R';
		else if (lat < 40)
			Letter = 'S';
		else if (lat < 48)
			Letter = 'T';
		else if (lat < 56)
			Letter = 'U';
		else if (lat < 64)
			Letter = 'V';
		else if (lat < 72)
			Letter = 'W';
		else
			Letter = 'X';

		// The zone's central meridian is 6*Zone-183 degrees, so zone 31 is centred on 3 degrees.
		// The easting comes from 0.5*ln((1+B)/(1-B)) with B = cos(lat)*sin(lon - meridian), scaled
		// and corrected for latitude, plus the 500000 false easting.
		Easting = 0.5 * Math.log((1 + Math.cos(lat * pi / 180) * Math.sin(lon * pi / 180 - (6 * Zone - 183) * pi / 180)) / (1 - Math.cos(lat * pi / 180) * Math.sin(lon * pi / 180 - (6 * Zone - 183) * pi / 180))) * k0 * 6.39959362E06 / Math.pow(1 + Math.pow(0.0820944379, 2) * Math.pow(Math.cos(lat * pi / 180), 2), 0.5) * (1 + Math.pow(0.0820944379, 2) / 2 * Math.pow(0.5 * Math.log((1 + Math.cos(lat * pi / 180) * Math.sin(lon * pi / 180 - (6 * Zone - 183) * pi / 180)) / (1 - Math.cos(lat * pi / 180) * Math.sin(lon * pi / 180 - (6 * Zone - 183) * pi / 180))), 2) * Math.pow(Math.cos(lat * pi / 180), 2) / 3) + E0;
		// Rounded to two decimals before being formatted to three.
		Easting = Math.round(Easting * 100) * 0.01;
		// Made of two parts: an offset term built from atan(tan(lat)/cos(lon - meridian)) - lat,
		// plus a series in latitude that uses the a1 to a3 coefficients, with all angles in
		// radians.
		Northing = (Math.atan(Math.tan(lat * pi / 180) / Math.cos(lon * pi / 180 - (6 * Zone - 183) * pi / 180)) - lat * pi / 180) * k0 * 6.399593625E06 / Math.sqrt(1 + 0.006739496742 * Math.pow(Math.cos(lat * pi / 180), 2)) * (1 + 0.003369748371 * Math.pow(0.5 * Math.log((1 + Math.cos(lat * pi / 180) * Math.sin(lon * pi / 180 - (6 * Zone - 183) * pi / 180)) / (1 - Math.cos(lat * pi / 180) * Math.sin(lon * pi / 180 - (6 * Zone - 183) * pi / 180))), 2) * Math.pow(Math.cos(lat * pi / 180), 2)) + 6.3970337875500005E06 * (lat * pi / 180 - a1 * (lat * pi / 180 + Math.sin(2 * lat * pi / 180) / 2) + a2 * (3 * (lat * pi / 180 + Math.sin(2 * lat * pi / 180) / 2) + Math.sin(2 * lat * pi / 180) * Math.pow(Math.cos(lat * pi / 180), 2)) / 4 - a3 * (5 * (3 * (lat * pi / 180 + Math.sin(2 * lat * pi / 180) / 2) + Math.sin(2 * lat * pi / 180) * Math.pow(Math.cos(lat * pi / 180), 2)) / 4 + Math.sin(2 * lat * pi / 180) * Math.pow(Math.cos(lat * pi / 180), 2) * Math.pow(Math.cos(lat * pi / 180), 2)) / 3);
		// southern hemisphere bands (C..M) get the false northing
		if (Letter <= 'M') {
			Northing += 10000000;
			// Rounding to two decimals happens only in this southern branch, so northern values
			// keep full precision until formatting.
			Northing = Math.round(Northing * 100) * 0.01;
		}

		// Both values are formatted with US symbols, so the decimal separator is a dot whatever
		// the device locale, e.g. 448251.8 becomes "448251.800".
		results[0] = df.format(Easting);
		results[1] = df.format(Northing);
		results[2] = "" + Zone;
		results[3] = "" + Letter;
		return results;
	}

		
	/**
	 * Needs no setup because every field is filled in by `get`.
	 */
	public DegUtm() {

	}
}
