/*
 * A MetarItem that also flags whether the entry is a header; equality still compares only the
 * caption.
 */
package nl.belnotro.aeroweather.parsing.metar;

public class TAFItem extends MetarItem {
	public boolean isHeader;
	TAFItem(boolean isHead, int seq, String ca, String te) {
		super(seq, ca, te);
		isHeader = isHead;
	}
}
