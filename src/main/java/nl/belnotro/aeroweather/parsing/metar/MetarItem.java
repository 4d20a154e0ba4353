/*
 * Display entry of caption, text and sequence number. Equality and hash use only the caption, so
 * items with the same caption but different text or sequence count as duplicates in sets and list
 * lookups.
 */
package nl.belnotro.aeroweather.parsing.metar;

public class MetarItem {
	public String caption, text;
	public int sequenceNumber;
	
	MetarItem (int seq, String ca, String te)
	{
		caption = ca;
		text = te;
		sequenceNumber = seq;
	}
	
	@Override
	public boolean equals (Object other)
	{
		if ((other instanceof MetarItem))
		{
			MetarItem metarItem = (MetarItem)other;
			if (caption.equals(metarItem.caption)) return true;
		}
		return false;
	}
	
	@Override
	public int hashCode ()
	{
		return caption == null ? 0 : caption.hashCode();
	}
	
	@Override
	public String toString ()
	{
		// Caption and text are joined with no separator.
		return caption + text;
	}
}
