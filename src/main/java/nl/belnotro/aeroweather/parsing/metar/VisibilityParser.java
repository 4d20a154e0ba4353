/*
 * Turns METAR visibility groups into display text in the unit chosen in PreferenceLoader, and can
 * also write that text to a Metar. There are three static entry points, one for each group shape:
 * a bare four-digit metre group (parseVisibilty), a group that holds CAVOK, KM or SM
 * (parseVisibilty2), and a metre group with a direction suffix (parseVisibilty3). The preferences
 * are read again on every call, so a changed unit applies from the next parse. Labels come from
 * CommonFunctions string resources and unit names from DistanceConverter, and the seperator field
 * is put in front of several results.
 */
package nl.belnotro.aeroweather.parsing.metar;

import java.text.DecimalFormat;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.entity.Metar;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;
import nl.belnotro.aeroweather.parsing.converters.DistanceConverter;
import nl.belnotro.aeroweather.utils.CommonFunctions;

public class VisibilityParser {
	
	/**
	 * Put in front of several returned strings; each parser class in this package keeps its own
	 * copy.
	 */
	static String seperator = "";
	
	/**
	 * Used only by the KM branch, after kilometres have been turned into whole miles.
	 */
	private static String getFormattedVisibility(long visibility) {
    	return DistanceConverter.getCurrentMetricVisibility(visibility);
    }
	
	/**
	 * Handles a four-digit metre group. 9999 means 10 km or more. The Metar is updated only when
	 * it is non-null, saveToMetar is set and this is not a trend group.
	 */
	public static String parseVisibilty(String block, Metar metar, boolean saveToMetar, boolean trend){
		
		String visibility = "";
		
		// This is a substring search, so any block that contains 9999 anywhere takes this branch.
		if(block.indexOf("9999")>=0) {
			
			// The "meter" and "km" units give the 10 km text, and every other unit value gives the
			// 6 miles text.
			visibility = 
				(PreferenceLoader.getInstance().getVisibilityUnit().equals("meter") || 
				PreferenceLoader.getInstance().getVisibilityUnit().equals("km")) ? 
					"10 " +CommonFunctions.getStringResource(R.string.km_or_more) :
					"6 " +CommonFunctions.getStringResource(R.string.metar_visibility_or_more_miles_message);
			
			
			if(metar!=null && saveToMetar && !trend) { metar.VisibilityString = visibility; }
			// The numeric Visibility is set only here; the digit branch below updates only
			// VisibilityString.
			if(metar!=null && saveToMetar && !trend) { metar.Visibility = 10000; }
        }
        else {
        	
			// The digits are shown as given, leading zeros included, so 0800 stays "0800".
			if(PreferenceLoader.getInstance().getVisibilityUnit().equals("meter")) {
			    visibility  = block + " " + DistanceConverter.getCurrentMetricVisibilityUnit();
				
			}
			else{
				
			
				// parseInt throws NumberFormatException when the block is not made only of digits.
				double visNum = Integer.parseInt(block, 10);
				DecimalFormat df = new DecimalFormat("0.0");
				// For block 4500: km gives 4500 / 1000 = "4.5", and other units give 4500 ×
				// 0.000621371 = 2.796, so "2.8".
				String f =
					PreferenceLoader.getInstance().getVisibilityUnit().equals("km") ?
							df.format((visNum / 1000.0)) :
								df.format((visNum * 0.000621371));
				visibility  = f + " " + DistanceConverter.getCurrentMetricVisibilityUnit();
				
			}
			
			
			if(metar!=null && saveToMetar && !trend) { metar.VisibilityString = visibility; }
        }
    	
    	return visibility;
	}
	
	/**
	 * withInteger adds the parsed integer as whole miles to an SM value, so integer "1" with block
	 * "1/2SM" gives 1.5. The three group kinds are each parsed if present, and the last-matching
	 * rule below picks which text is returned.
	 */
	public static String parseVisibilty2(String block, Metar metar, boolean withInteger, String integer) {
		
		String visibility = "";
		
		String cavok = "";
		if (block.indexOf("CAVOK") >= 0) {
            cavok = seperator + " " +CommonFunctions.getStringResource(R.string.metar_visibility_ceiling_and_visibility_ok);
            
            // The Metar text is set here, but a later KM or SM part overwrites it.
            if(metar!=null){ metar.VisibilityString = CommonFunctions.getStringResource(R.string.metar_visibility_ceiling_and_visibility_ok); }
        }

        String km = "";
		String direction = "";
        if (block.indexOf("KM") >= 0) {
            // num is the text before KM and next is KM plus any suffix: "5KMN" gives next "KMN"
            // (length 3, direction N), and "5KMNE" gives "KMNE" (length 4, direction NE).
            String num = block.substring(0, block.indexOf("KM"));
            String next = block.substring(block.indexOf("KM"), block.length());
            if (next.length() == 3) {
                direction = ", " +CommonFunctions.getStringResource(R.string.metar_visibility_direction)+" " + next.charAt(2);
            }
            else if (next.length() == 4) {
                direction = ", " +CommonFunctions.getStringResource(R.string.metar_visibility_direction)+ " " + next.substring(2, 4);
            }
            else if (next.indexOf("NDV", 2) >= 0) {
                direction = ", " + CommonFunctions.getStringResource(R.string.metar_visibility_no_directional_variation);
            }
            

            // Kilometres to statute miles: 5 gives 3.10685595, rounded to 3.
            km = getFormattedVisibility(Math.round(Integer.parseInt(num, 10) * 0.62137119)) + direction + " ";
            
            if(metar!=null) {
            	
            	metar.VisibilityString = km;
            	
            }
            
        }

        String miles = "";
		if (block.indexOf("SM") >= 0) {
            String num;
            // For a P group only the single character after P is kept, so "P6SM" gives "6";
            // withInteger is not applied on this path.
            if (block.charAt(0) == 'P') {
                num = block.substring(1, 2);
            }
            else {
                int idx = block.indexOf("/");
                double decimal;
                // A fraction is read as one digit on each side of the slash: "3/4SM" gives 3 / 4 =
                // 0.75. The float cast makes this a floating-point division.
                if (idx > 0) {
                    decimal = (float)Integer.parseInt(block.substring(idx - 1, idx), 10) / Integer.parseInt(block.substring(idx + 1, idx + 2), 10);
                }
                else {
                    // A whole-mile group such as "10SM" gives 10.0.
                    decimal = Integer.parseInt(block.substring(0, block.indexOf("SM")), 10);
                }
                // String.valueOf on a double keeps the decimal part, so "6SM" gives "6.0". The
                // num.equals("6") checks below therefore match only a num taken from a P group.
                num = String.valueOf( withInteger ? decimal + Integer.parseInt(integer, 10) : decimal);
            }
            // An exact 1 mile gets its own formatting, which ends in a trailing space in every
            // unit.
            if (Float.parseFloat(num) == 1f) {
                if (!PreferenceLoader.getInstance().showOriginalStationUnits() && PreferenceLoader.getInstance().getVisibilityUnit().equals("meter")) {
                    DecimalFormat df = new DecimalFormat("0.00");
                    // 1 / 0.00062137119 = 1609.34, so one mile is shown as "1609.34" in the metric
                    // unit.
                    num = df.format(Float.parseFloat(num)/0.00062137119);
                    miles = seperator + " " + num + " " + DistanceConverter.getCurrentMetricVisibilityUnit() + " ";
                }
                else if (PreferenceLoader.getInstance().showOriginalStationUnits()) {
                    miles = seperator + " " + num + " " + CommonFunctions.getStringResource(R.string.unit_mile_string) + " ";
                }
                else if (PreferenceLoader.getInstance().getVisibilityUnit().equals("km")) {
                    DecimalFormat df = new DecimalFormat("0.00");
                    // 1 / 0.62137119 = 1.609, which is formatted as "1.61" km.
                    num = df.format(Float.parseFloat(num) / 0.62137119);
                    miles = seperator + " " + num + " " + CommonFunctions.getStringResource(R.string.unit_kilometer_string) + " ";
                }
                else {
                    miles = seperator + " " + num + " " + DistanceConverter.getCurrentMetricVisibilityUnit() + " ";
                }
            }
            else {
                if(PreferenceLoader.getInstance().showOriginalStationUnits()) {
                	if(num.equals("6") ) {
                		miles = seperator + " " + num + " or more miles";
                	} else miles = seperator + " " + num + " " + CommonFunctions.getStringResource(R.string.unit_mile_string) + " ";
                }
                else if (!PreferenceLoader.getInstance().getVisibilityUnit().equals("miles")) {
                	if(num.equals("6") ) {
                		miles = "10 " +CommonFunctions.getStringResource(R.string.km_or_more);
                	}
                	else{ 
                		DecimalFormat df = new DecimalFormat("0.00");
                		if (PreferenceLoader.getInstance().getVisibilityUnit().equals("meter")) {
                			// For 0.75 miles: 0.75 / 0.00062137119 = 1207.01 metres, or 0.75 /
                			// 0.62137119 = 1.21 km on the other branch.
                			num = df.format(Float.parseFloat(num) / 0.00062137119);
                			miles = num + " " + CommonFunctions.getStringResource(R.string.unit_meter_string);
                		}
                		else{
                			num = df.format(Float.parseFloat(num) / 0.62137119);
                			miles = num + " " + CommonFunctions.getStringResource(R.string.unit_kilometer_string);
                		}
                	}
                }
                else if(num.equals("6") ) {
            		miles = seperator + " " + num + " or more miles";
            	}
                else miles = seperator + " " + num + " " + CommonFunctions.getStringResource(R.string.unit_mile_string) + " ";
            }
            
            // num may already hold the converted figure here, so the stored text matches the
            // displayed unit, for example "1207.01" with the metre label.
            if(metar!=null){

            	if(PreferenceLoader.getInstance().showOriginalStationUnits()) {

            		metar.VisibilityString = num + " " + CommonFunctions.getStringResource(R.string.unit_mile_string) + " ";

            	}
            	else if(PreferenceLoader.getInstance().getVisibilityUnit().equals("meter")) {

            		// For P6SM this reuses the "10 km or more" text built above instead of a
            		// number.
            		metar.VisibilityString = num.equals("6") ? miles : num + " " + CommonFunctions.getStringResource(R.string.unit_meter_string);

            	}
            	else if(PreferenceLoader.getInstance().getVisibilityUnit().equals("miles")) {

            		metar.VisibilityString = num + " " + CommonFunctions.getStringResource(R.string.unit_mile_string);

            	}
            	else{

            		metar.VisibilityString = num.equals("6") ? miles : num + " " + CommonFunctions.getStringResource(R.string.unit_kilometer_string);

            	}

            }
            
        }
		
		// The last matching part of the block determines the result
		if (block.indexOf("SM") >= 0) {
			visibility = miles;
		}
		else if (block.indexOf("KM") >= 0) {
			visibility = km;
		}
		else {
			visibility = cavok;
		}
        
        return visibility;
	}
	
	/**
	 * Handles a four-digit metre value followed by a direction. A length of 5 means a one-letter
	 * direction ("2000N"), a length of 6 means two letters ("2000NE"), and otherwise NDV is
	 * searched from index 3. Unlike the methods above, it does not write to the Metar.
	 */
	public static String parseVisibilty3(String blob, Metar metar) {
		
		String direction = "";
		if (blob.length() == 5) {
		    direction = CommonFunctions.getStringResource(R.string.metar_visibility_direction)+ " " + blob.charAt(4);
		}
		else if(blob.length() == 6) {
			direction = CommonFunctions.getStringResource(R.string.metar_visibility_direction) + " " + blob.substring(4, 6);
		}
		else if(blob.indexOf("NDV", 3) >= 0) {
			direction = CommonFunctions.getStringResource(R.string.metar_visibility_no_directional_variation);
		}
		
		String visibility = "";
		
		// The direction comes after a comma, so with no direction the text ends in ", " followed
		// by a space.
		if (blob.indexOf("9999")>=0) {
			
			if(PreferenceLoader.getInstance().showOriginalStationUnits()) {
				
				visibility = "10 " +CommonFunctions.getStringResource(R.string.km_or_more)+", "+ direction+" ";
			}
			else if(PreferenceLoader.getInstance().getVisibilityUnit().equals("miles") ){
				
				visibility =  "6 " +CommonFunctions.getStringResource(R.string.metar_visibility_or_more_miles_message)+", "+ direction+" ";
			}
			else {visibility = "10 " +CommonFunctions.getStringResource(R.string.km_or_more)+", "+ direction+" ";}
			
	    }
		else if(PreferenceLoader.getInstance().showOriginalStationUnits() ||
				 PreferenceLoader.getInstance().getVisibilityUnit().equals("meter") ) {
			
			// parseInt drops leading zeros, so "0800NE" is shown as 800 metres.
			visibility = seperator + " " + Integer.parseInt(blob.substring(0, 4), 10) + " " + CommonFunctions.getStringResource(R.string.unit_meter_string) + ", "+ direction+" ";
		}
		else {
			DecimalFormat df = new DecimalFormat("0.00");
			// For 2000: miles gives 0.000621371 × 2000 = 1.24, and km gives 2000 / 1000 = "2.00".
			visibility = 
				PreferenceLoader.getInstance().getVisibilityUnit().equals("miles") ?  
						seperator + " " + df.format(0.000621371F * Integer.parseInt(blob.substring(0, 4), 10)) + " " + CommonFunctions.getStringResource(R.string.unit_mile_string) + ", "+ direction+" " :
						seperator + " " + df.format(Integer.parseInt(blob.substring(0, 4), 10) / 1000.0F) + " " + CommonFunctions.getStringResource(R.string.unit_kilometer_string) + ", "+ direction+" ";
		}
		
		return visibility;
	}

}
