/*
 * Reads a webcam XML feed from a stream with a namespace-aware pull parser, all inside the
 * constructor, and leaves the results in the public webcamList and imageList. Each pull event goes
 * to parseTag. It stores the latest start-tag name in Val, and on the following text event it
 * copies that text into the matching field of the current WebCam. A new WebCam is created on each
 * webcamid text, so the fields of one webcam are expected to follow its id.
 */
package nl.belnotro.aeroweather.parsing;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import nl.belnotro.aeroweather.entity.WebCam;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlPullParsing {
	private static String LOG_TAG = "XmlPullParsing : ";
	protected XmlPullParser xmlpullparser;
	public String TAG = "XmlPullParsing";
	public String output;
	/**
	 * Name of the last start tag. It is cleared to an empty string after each text event, so
	 * whitespace text between a closing tag and the next start tag matches no field.
	 */
	public String Val;
	public String MetatagAttribute;
	public int flag = 1;
	public ArrayList<String> imageList = new ArrayList<String>();
	private WebCam webcam;
	public ArrayList<WebCam> webcamList= new ArrayList<WebCam>();


	public XmlPullParsing(InputStream xmlstring, String str1) {
		XmlPullParserFactory factory  = null;
		try {
			factory = XmlPullParserFactory.newInstance();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
		factory.setNamespaceAware(true);
		try {
			xmlpullparser = factory.newPullParser();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
		webcam = new WebCam();
		try {
			xmlpullparser.setInput(xmlstring, "UTF-8");
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
		int i = 0;
		try {
			i = xmlpullparser.getEventType();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
		// Every pull event, including the first one, goes through parseTag until the end of the
		// document is reached or the feed can no longer be read.
		while (i != XmlPullParser.END_DOCUMENT) {
			parseTag(i);
			try {
				i = xmlpullparser.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				// A parse or read error ends the loop as if the document had ended; webcams added
				// before the error stay in webcamList.
				i = XmlPullParser.END_DOCUMENT;
			} catch (IOException e) {
				e.printStackTrace();
				i = XmlPullParser.END_DOCUMENT;
			}
		}
		for (String img : imageList) {
			Log.v(LOG_TAG, "webcam image "+img);

		}
	}


	String parseTag(int _code) {
		switch (_code) {
		case XmlPullParser.START_TAG:
			if (xmlpullparser.getName().equals("metadata")) {
				// Keeps the value of the first attribute of a metadata element, whatever that
				// attribute is called.
				MetatagAttribute = xmlpullparser.getAttributeValue(0);
			}
			Val = xmlpullparser.getName();
			break;			 
		case XmlPullParser.TEXT:
			output = xmlpullparser.getText();
			Val = Val.trim();
			if (Val.equals("webcamid") && xmlpullparser.getText().trim()!= null) {
				webcam = null;
				webcam= new WebCam();
				webcam.webcamId = output;
				Log.d("demoTest", "parseTag: "+output);
			} else if (Val.equals("thumbnail_url") && xmlpullparser.getText().trim() != null) {
				
				imageList.add(xmlpullparser.getText());
				webcam.webcamthumbimageurl=xmlpullparser.getText();
			} else if (Val.equals("title") && xmlpullparser.getText().trim() != null) {
				webcam.title=xmlpullparser.getText();
				
			} else if (Val.equals("city") && xmlpullparser.getText().trim() != null) {
				webcam.description=xmlpullparser.getText();
				// The object is added by reference, so fields read after city, such as last_update
				// or the coordinates, still update the entry already in the list. A webcam with no
				// city text is never added.
				webcamList.add(webcam);	
				
			} else if (Val.equals("last_update") && xmlpullparser.getText().trim() != null) {
				webcam.lastupdate=xmlpullparser.getText();
				Calendar now=Calendar.getInstance();
				try {
					// The text is read as seconds since the epoch, and ageOfImage is whole minutes
					// before now; for example, a value 600 seconds in the past gives 10. Text that
					// is not a whole number gives -1.
					long aoi=Long.parseLong(xmlpullparser.getText())*1000;
					now.setTimeInMillis(aoi);
					int ageOfImage = (int)((new Date().getTime()-aoi)/1000/60);
					webcam.ageOfImage=ageOfImage;
				} catch (Exception e) {
					webcam.ageOfImage=-1;
				}
			} else if (Val.equals("timezone") && xmlpullparser.getText().trim() != null) {
			} else if (Val.equals("timezone_offset") && xmlpullparser.getText().trim() != null) {
			} else if (Val.equals("latitude") && xmlpullparser.getText().trim() != null) {
				try {
					// A latitude that does not parse leaves the field as it was and is only
					// logged.
					webcam.latitude = Double.parseDouble(output);
				} catch (Exception e) {
					Log.v(LOG_TAG + "parsing" , "latitude exception");

				}
			} else if (Val.equals("longitude") && xmlpullparser.getText().trim() != null) {
				try {
					webcam.longitude = Double.parseDouble(output);
				} catch (Exception e) {
					Log.v(LOG_TAG + "parsing", "latitude exception");
				}
			} 
			Val="";
			break;
		default:
			break;
		}
		return Val;
	}
}
