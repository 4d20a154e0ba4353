/*
 * Turns a NOTAM XML stream into a list of Notam objects using a pull parser. A notam-rec start tag
 * begins a new record. Text right after a notam_id, notam_text or notam_report start tag fills
 * that field, and the notam-rec end tag appends the record. The name of the last start tag is kept
 * between events and cleared after each text event. A parse or read error ends the loop, and the
 * records collected so far are returned.
 */
package nl.belnotro.aeroweather.utils;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import nl.belnotro.aeroweather.entity.Notam;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class NotamParser {

	private static String LOG_TAG = "NotamParser : ";

	public String output;
	public String Val;

	public String plaintext;
	public String imglink;
	public String question;
	public String podTitles;
	public int flag = 1;

	protected XmlPullParser xmlpullparser;
	/**
	 * The record being filled, shared across events until its end tag adds it to the list.
	 */
	Notam notam;
	public int summarycount = 0;

	public ArrayList<Notam> parseNotams(InputStream inoutstream) {
		ArrayList<Notam> notams = new ArrayList<Notam>();

		XmlPullParserFactory parserFactory = null;
		try {
			parserFactory = XmlPullParserFactory.newInstance();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
		// With namespace awareness on, getName returns local names, so prefixed tags still match
		// these plain names.
		parserFactory.setNamespaceAware(true);
		try {
			xmlpullparser = parserFactory.newPullParser();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
		try {
			xmlpullparser.setInput(inoutstream, "UTF-8");
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		int event = 0;
		try {
			event = xmlpullparser.getEventType();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		String value = "";
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				Log.v(LOG_TAG, " start " + xmlpullparser.getName());
				value = xmlpullparser.getName();
				if (value.equals("notam-rec")) {
					notam = new Notam();

				}
				break;

			case XmlPullParser.END_TAG:
				Log.v(LOG_TAG, " end " + xmlpullparser.getName());
				if (xmlpullparser.getName().equals("notam-rec"))
					notams.add(notam);
				break;
			case XmlPullParser.TEXT:
				Log.v(LOG_TAG, " " + xmlpullparser.getText());
				if (value.equals("notam_id"))
					notam.notamId = xmlpullparser.getText();
				else if (value.equals("notam_text"))
					notam.text = xmlpullparser.getText();
				else if (value.equals("notam_report"))
					notam.report = xmlpullparser.getText();
				// Cleared so only the first text event after a matching start tag is stored in the
				// field.
				value = "";
				break;
			}
			try {
				event = xmlpullparser.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				event = XmlPullParser.END_DOCUMENT;
			} catch (IOException e) {
				e.printStackTrace();
				event = XmlPullParser.END_DOCUMENT;
			}
		}
		return notams;
	}

	/**
	 * Logs the shared parser's current event and returns the Val field unchanged.
	 */
	String parseTag(int eventType) {
		switch (eventType) {
		case XmlPullParser.START_TAG:
			Log.v(LOG_TAG, " start " + xmlpullparser.getName());
			break;

		case XmlPullParser.END_TAG:
			Log.v(LOG_TAG, " end " + xmlpullparser.getName());
			break;
		case XmlPullParser.TEXT:
			Log.v(LOG_TAG, " " + xmlpullparser.getText());
			break;
		}
		return Val;
	}

}
