/*
 * Parses sample METAR and TAF strings and checks both the decoded fields and the caption|text
 * items built from them. The groups covered are wind, visibility, cloud and weather, temperature
 * and pressure, runway groups, trends, TAF periods, flight rules and summer time. Two checks
 * change shared preferences through setting, flight rules to ICAO and local time for TAFs, and
 * read the effect on the next parse.
 */
package nl.belnotro.aeroweather.parsing.metar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import nl.belnotro.aeroweather.entity.Metar;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.entity.Taf;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;

/** Decoding rules that the station list and the details rest on, grouped by kind of group. */
@RunWith(RobolectricTestRunner.class)
public class WeatherDecodingRulesTest {

    private static Metar metar(String raw) {
        // A fresh Metar that parseMetarString fills in place; the helper hands back that same
        // object.
        Metar metar = new Metar();
        new MetarParser().parseMetarString(metar, raw, true);
        return metar;
    }

    /** The decoded items as "caption|text", spaces trimmed. */
    private static List<String> items(List<? extends MetarItem> items) {
        List<String> result = new ArrayList<>();
        // In the text, runs of spaces collapse to one and both ends are trimmed, so padded output
        // compares by its words alone.
        for (MetarItem item : items) result.add(item.caption.trim() + "|" + item.text.replaceAll(" +", " ").trim());
        return result;
    }

    private static Taf taf(String raw) {
        Taf taf = new Taf();
        taf.rawString = raw;
        // The station is looked up from the first four characters, such as SBGR, so its time
        // offset can apply when local time is on.
        taf.parseTafString(new Station().getStationBasedOnId(raw.substring(0, 4)));
        return taf;
    }

    private static void setting(String key, Object value) {
        android.content.SharedPreferences.Editor editor =
                RuntimeEnvironment.getApplication().getSharedPreferences(PreferenceLoader.SHARED_PREF_NAME, 0).edit();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value); else editor.putString(key, (String) value);
        // commit writes at once, so the next parse in the same test already reads the new setting.
        editor.commit();
    }

    @Test
    public void wind() {
        Metar gusts = metar("EGLL 121220Z 19016G28KT 160V220 6000 -RA BKN012 11/09 Q1013");
        // &#176; is the HTML entity for the degree sign and stays in the text. The variable range
        // 160V220 becomes its own item right after the wind.
        assertEquals(Arrays.asList("Wind:|190&#176; 16 kts, gusts 28 kts", "|160&#176; - 220&#176;"), items(gusts.MetarItems).subList(0, 2));
        // The direction is a long, gusts carry their unit, and the range ends stay plain strings.
        assertEquals(Arrays.asList(190L, "28 kts", "160", "220"), Arrays.asList(gusts.WindDirection, gusts.WindGusts, gusts.WindVar1, gusts.WindVar2));
        Metar calm = metar("KLAX 121153Z 00000KT 6SM HZ FEW008 14/11 A3002");
        // 00000KT gives direction -1 and the word Calm.
        assertEquals(Arrays.asList(-1L, "Calm"), Arrays.asList(calm.WindDirection, calm.WindDirectionString));
        Metar variable = metar("KSFO 121156Z VRB03KT 10SM OVC004 12/11 A3001");
        // VRB keeps no direction number and shows as var.
        assertEquals(Arrays.asList("var", "3 kts"), Arrays.asList(variable.WindDirectionString, variable.WindSpeed));
        // metres per second are shown in knots
        assertEquals("10 kts", metar("UUEE 121200Z 33005MPS 9999 OVC005 03/01 Q1018").WindSpeed);
    }

    @Test
    public void visibility() {
        Metar far = metar("EGPH 121220Z 29018KT 9999 FEW015 06/01 Q1005");
        // 9999 is stored as 10000 metres and shown as 10 km or more.
        assertEquals(Arrays.asList(10000L, "10 km or more"), Arrays.asList(far.Visibility, far.VisibilityString));
        // Four-digit metres keep their leading zero in the text.
        assertEquals("0400 meter", metar("EHAM 121225Z 03004KT 0400 FG VV001 06/05 Q1028").VisibilityString);
        assertEquals("Ceiling and visibility OK", metar("EDDM 121220Z 07008KT CAVOK 05/M04 Q1031").VisibilityString);
        // statute miles, whole and with a fraction, P6SM; kilometres go through whole miles
        assertEquals("6437.38 m", metar("KJFK 121151Z 05014KT 4SM -RA BKN012 09/07 A2999").VisibilityString);
        // Miles are multiplied by 1609.344 and shown with two decimals: 1.5 SM gives 2414.016,
        // shown as 2414.02 m, and 4 SM above gives 6437.38 m.
        assertEquals("2414.02 m", metar("KSFO 121156Z VRB03KT 1 1/2SM BR OVC004 12/11 A3001").VisibilityString);
        Metar sixOrMore = metar("KJFK 121151Z 05014KT P6SM FEW250 09/07 A2999");
        assertTrue(items(sixOrMore.MetarItems).contains("Visibility:|10 km or more"));
        // P6SM counts as the top value, like 9999.
        assertEquals("10 km or more", sixOrMore.VisibilityString.trim());
        // 10KM is about 6.2 miles, taken as 6 whole miles: 6 × 1609.344 = 9656.06, shown as 9656
        // meter.
        assertEquals("9656 meter", metar("UUEE 121200Z 33005MPS 10KM OVC005 03/01 Q1018").VisibilityString.trim());
        // a lowest visibility with its direction
        assertTrue(items(metar("EDDB 121220Z 12004KT 6000 1500SW BCFG FEW003 M01/M02 Q1030").MetarItems)
                .contains("Visibility:|1500 m, towards SW"));
    }

    @Test
    public void cloudAndWeather() {
        Metar m = metar("EGPH 121220Z 29018G32KT 9999 VCSH FEW015CB SCT030 BKN100TCU 06/01 Q1005 RESHRA");
        // Heights are in hundreds of feet, so 015 becomes 1500 feet, and CB or TCU after a layer
        // adds the cloud type.
        assertEquals(Arrays.asList("few at 1500 feet cumulonimbus", "scattered at 3000 feet", "broken at 10000 feet towering cumulus"),
                Arrays.asList(m.Clouds.get(0).trim(), m.Clouds.get(1).trim(), m.Clouds.get(2).trim()));
        // VC becomes "in the vicinity", and RESHRA is reported as recent weather.
        assertEquals("in the vicinity showers", m.Weather2);
        assertEquals("Recent weather recent showers", m.Recent.trim());
        // VV001 replaces the cloud list with a vertical visibility of 100 feet.
        assertEquals(Arrays.asList("Vertical visibility 100 feet"), metar("EHAM 121225Z 03004KT 0400 FG VV001 06/05 Q1028").Clouds);
        assertEquals(Arrays.asList("No significant cloud"), metar("EDDF 121220Z 04007KT 9999 NSC 08/01 Q1029").Clouds);
        assertTrue(items(metar("UUEE 121200Z 33005MPS 3000 +TSRA FZFG OVC005 03/01 Q1018").MetarItems)
                .contains("Weather|heavy thunderstorm rain , freezing fog"));
        // Several weather groups join into one item with " , " between them.
        assertTrue(items(metar("LFPG 121230Z 19008KT 5000 -DZ BR OVC006 09/08 Q1020").MetarItems).contains("Weather|light drizzle , mist"));
    }

    @Test
    public void temperatureAndPressure() {
        Metar m = metar("EHAM 121225Z 24012G22KT 9999 FEW025 SCT040 12/07 Q1013 NOSIG");
        // Only the leading digits are checked, so any unit after them is left open.
        assertTrue(m.Temperature + "/" + m.Dewpoint, m.Temperature.startsWith("12") && m.Dewpoint.startsWith("7"));
        assertEquals(1013.0, m.Pressure, 0.001);
        // Q1013 gives 1013.0 as a number; the text only has to start with it.
        assertTrue(m.PressureString, m.PressureString.startsWith("1013"));
    }

    @Test
    public void runwayVisualRangeAndRunwayState() {
        List<String> rvr = items(metar("EHAM 121225Z 03004KT 0300 R06/0600U R18C/0500V0800D R27/P2000N R22/M0050 R09/0600 FG VV001 06/05 Q1028").MetarItems);
        // Items 0 and 1 come first, so the five RVR items are 2 to 6, in report order. U is
        // increasing, V a range, D decreasing, P more than, N no change, M less than, and no
        // letter means no trend.
        assertEquals(Arrays.asList(
                "Runway visual range|Runway 06: 600 meter increasing",
                "Runway visual range|Runway 18C: 500 to 800 meter decreasing",
                "Runway visual range|Runway 27: more than 2000 meter no change",
                "Runway visual range|Runway 22: less than 50 meter",
                "Runway visual range|Runway 09: 600 meter"), rvr.subList(2, 7));
        // The R-form runway state for 25L reads frost, 51-100%, 1 mm, good braking.
        assertTrue(items(metar("EDDB 121220Z 12004KT 6000 FEW003 M01/M02 Q1030 R25L/390195").MetarItems)
                .contains("Runway report|Runway 25 Left frost 51-100% 1mm, good braking action"));
        // The eight-digit form without R starts with the runway number, 14; depth 00 is read as
        // less than 1 mm.
        assertTrue(items(metar("LSZH 121220Z 06006KT 5000 BR BKN007 03/02 Q1031 14190095").MetarItems)
                .contains("Runway report|Runway 14 damp 51-100% less than 1 mm, good braking action"));
    }

    @Test
    public void trendsOfAMetarLeaveTheObservationAsItIs() {
        Metar m = metar("EHKD 121225Z 20008KT 8000 BKN017 08/06 Q1027 TEMPO 4000 BR BKN008 BECMG 20015KT");
        // TEMPO and BECMG start new items from index 5 on, each followed by the groups it changes.
        assertEquals(Arrays.asList("|Temporary", "Visibility:|4000 meter", "Weather|mist", "Clouds|broken at 800 feet", "|Becoming", "Wind:|200&#176; 15 kts"),
                items(m.MetarItems).subList(5, 11));
        // The observation fields keep the main values, 8000 m, 8 kts and clouds at 1700 feet, not
        // the trend's.
        assertEquals(Arrays.asList("8000 meter", "8 kts", "broken at 1700 feet"), Arrays.asList(m.VisibilityString, m.WindSpeed, m.Clouds.get(0).trim()));
        // NOSIG becomes a Trend item at index 4.
        assertEquals("Trend|No significant changes expected within 2 hours", items(metar("EDDM 121220Z 07008KT CAVOK 05/M04 Q1031 NOSIG").MetarItems).get(4));
    }

    @Test
    public void tafPeriods() {
        List<String> t = items(taf("SBGR 121000Z 1212/1312 14005KT 9999 BKN010 TX27/1218Z TN17/1309Z\n"
                + "     BECMG 1218/1220 32008KT\n     PROB30 1220/1224 5000 TSRA\n     PROB40 TEMPO 1302/1306 3000 BR\n     FM130800 VRB03KT").tafItems);
        // 1212/1312 reads as day 12 12:00 to day 13 12:00, and TX27/1218Z as 27 °C at 18:00 on the
        // 12th. PROB40 TEMPO gives a probability item, then a separate temporary item with the
        // times, and FM130800 reads from 08:00 on the 13th.
        assertEquals(Arrays.asList(
                "Forecast|12:00(12.) to 12:00 UTC (13.)",
                "Temperature|Maximum temperature 27 °C at 18:00 UTC (12.)",
                "Temperature|Minimum temperature 17 °C at 09:00 UTC (13.)",
                "|Becoming 18:00(12.) to 20:00 UTC (12.)",
                "|Probability 30% 20:00(12.) to 24:00 UTC (12.)",
                "|Probability 40%",
                "|Temporary 02:00(13.) to 06:00 UTC (13.)",
                "|from 08:00 UTC (13.):"),
                Arrays.asList(t.get(0), t.get(4), t.get(5), t.get(6), t.get(8), t.get(11), t.get(12), t.get(15)));
        // in local time (Sao Paulo, UTC -3, no summer time)
        setting(PreferenceLoader.SHOW_LOCAL_TIME_PREF_KEY, true);
        // With local time on, each UTC hour moves back 3: 12:00 becomes 09:00, and 1220/1224
        // becomes 17:00 to 21:00 on the 12th, marked LT.
        t = items(taf("SBGR 121000Z 1212/1312 14005KT 9999 BKN010\n     PROB30 1220/1224 5000 TSRA").tafItems);
        assertEquals(Arrays.asList("Forecast|09:00 (12.) to 09:00 (13.) LT", "|Probability 30% 17:00 (12.) to 21:00 (12.) LT"),
                Arrays.asList(t.get(0), t.get(4)));
    }

    @Test
    public void flightRules() {
        // Each case holds a METAR, the rule expected under the default setting and the rule
        // expected under the ICAO setting.
        String[][] cases = {
                {"EDDM 121220Z 07008KT CAVOK 05/M04 Q1031", "VFR", "VMC"},
                {"KLAX 121153Z 00000KT 6SM HZ FEW008 SCT150 14/11 A3002", "VFR", "VMC"},
                {"EGLL 121220Z 19016KT 9999 BKN012 OVC020 11/09 Q1013", "MVFR", "IMC"},
                {"KJFK 121151Z 05014KT 4SM -RA SCT050 09/07 A2999", "MVFR", "VMC"},
                {"UUEE 121200Z 33005MPS 5000 SCT050 03/01 Q1018", "MVFR", "VMC"},
                {"LSZH 121220Z 06006KT 5000 BR BKN007 03/02 Q1031", "IFR", "IMC"},
                {"EGKK 121220Z 20014KT 2500 -RA SCT040 11/09 Q1014", "IFR", "IMC"},
                {"KSFO 121156Z VRB03KT 1 1/2SM BR OVC004 12/11 A3001", "LIFR", "IMC"},
                {"EHAM 121225Z 03004KT 0400 FG VV001 06/05 Q1028 BECMG 9999 NSW", "LIFR", "IMC"},
        };
        // The METAR text is the failure message, naming the case that failed.
        for (String[] c : cases) assertEquals(c[0], c[1], metar(c[0]).FlightRule);
        // From here on the flight rules preference is ICAO, so the same strings give VMC or IMC.
        setting(PreferenceLoader.FLIGHT_RULES_PREF_KEY, "ICAO");
        for (String[] c : cases) assertEquals(c[0], c[2], metar(c[0]).FlightRule);
    }

    @Test
    public void summerTime() throws Exception {
        int year = LocalDate.now().getYear();
        // EU summer time runs from the last Sunday of March to the last Sunday of October.
        LocalDate euStart = LocalDate.of(year, 3, 1).with(TemporalAdjusters.lastInMonth(DayOfWeek.SUNDAY));
        LocalDate euEnd = LocalDate.of(year, 10, 1).with(TemporalAdjusters.lastInMonth(DayOfWeek.SUNDAY));
        // US summer time runs from the second Sunday of March to the first Sunday of November.
        LocalDate usStart = LocalDate.of(year, 3, 1).with(TemporalAdjusters.dayOfWeekInMonth(2, DayOfWeek.SUNDAY));
        LocalDate usEnd = LocalDate.of(year, 11, 1).with(TemporalAdjusters.firstInMonth(DayOfWeek.SUNDAY));
        // Type 1 is checked against the EU dates, 3 against the US dates, and 0 gives no summer
        // time. After the dates, the text says whether the rule is in force now.
        assertTrue(((String) TimeHelper.adjustSummertime(Calendar.getInstance(), true, 1)).startsWith(dmy(euStart) + " - " + dmy(euEnd) + ",<br>currently "));
        assertTrue(((String) TimeHelper.adjustSummertime(Calendar.getInstance(), true, 3)).startsWith(dmy(usStart) + " - " + dmy(usEnd) + ",<br>currently "));
        assertEquals("no Summertime", TimeHelper.adjustSummertime(Calendar.getInstance(), true, 0));

        // the summer hour counts in local times and days: Europe's rule in its summer, south-east Australia's otherwise
        int observed = ((String) TimeHelper.adjustSummertime(Calendar.getInstance(), true, 1)).endsWith("currently observed") ? 1 : 8;
        Metar m = new Metar();
        m.Station = new Station();
        m.Station.TimeDifferenceInHours = 10;
        m.Station.SummerTimeType = 0;
        // At UTC+10 with type 0, 13:00 becomes 23:00 and day 12 stays 12.
        assertEquals(Arrays.asList("23:00", 12), Arrays.asList(TimeHelper.convertUTCtoLocalTime("13:00", m), TimeHelper.adjustLocalTimeDay(12, 13, m)));
        m.Station.SummerTimeType = observed;
        // With the summer hour, 13:00 + 11 h passes midnight, giving 00:00 on day 13.
        assertEquals(Arrays.asList("00:00", 13), Arrays.asList(TimeHelper.convertUTCtoLocalTime("13:00", m), TimeHelper.adjustLocalTimeDay(12, 13, m)));
    }

    private static String dmy(LocalDate date) {
        // Day, month and year without leading zeros, joined by dots, the form adjustSummertime's
        // text is expected to start with.
        return date.getDayOfMonth() + "." + date.getMonthValue() + "." + date.getYear();
    }
}
