package nl.belnotro.aeroweather.parsing.metar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.belnotro.aeroweather.entity.Metar;

/** Decoding rules of the METAR parser that the station list and details rest on. */
@RunWith(RobolectricTestRunner.class)
public class MetarDecodingTest {

    private Metar decode(String raw) {
        Metar metar = new Metar();
        new MetarParser().parseMetarString(metar, raw, true);
        return metar;
    }

    @Test
    public void decodesAMetarIntoItsFields() {
        Metar m = decode("EHAM 121225Z 24012G22KT 9999 FEW025 SCT040 12/07 Q1013 NOSIG");
        assertEquals(240, m.WindDirection);
        assertEquals("240&#176;", m.WindDirectionString);
        assertEquals("12 kts", m.WindSpeed);
        assertEquals("22 kts", m.WindGusts);
        assertEquals(10000, m.Visibility);
        assertEquals(2, m.Clouds.size());
        assertTrue(m.Temperature, m.Temperature.startsWith("12"));
        assertTrue(m.Dewpoint, m.Dewpoint.startsWith("7"));
        assertEquals(1013.0, m.Pressure, 0.001);
        assertTrue(m.PressureString, m.PressureString.startsWith("1013"));
    }
}
