/*
 * Builds a tree of elements from XML text, either given directly or read by Util.readHttpString
 * with the given encoding. The text factory sets up a pull parser, createData skips to the first
 * start tag, and createTag consumes one element recursively: its attributes go into a map, its
 * text is stored, and its child elements are grouped by tag name in document order. A parse error
 * is logged and the factory returns null.
 */
package jp.dorrevex.icon;

import android.content.res.Resources;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlData {
	private String name;
	private HashMap<String, String> attribute=new HashMap<String, String>();
	/**
	 * Each TEXT event overwrites this value, so only the last piece survives: for <a>x<b/>y</a>
	 * the text of a is "y".
	 */
	private String text;
	/**
	 * Maps a tag name to every child with that name, each list kept in document order.
	 */
	private HashMap<String, ArrayList<XmlData>> childs=new HashMap<String, ArrayList<XmlData>>();

	private XmlData(String name){
		this.name=name;
	}
	public static XmlData getInstance(String data){
		XmlData ret = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(data));

			ret = createData(parser);

		} catch (XmlPullParserException e) {
			Log.d("xmlData",e.toString());
		}
		return ret;
	}
	public static XmlData getInstance(String path,String encode){
		try {
			String data = Util.readHttpString(path,encode);
			return getInstance(data);
		} catch (MalformedURLException e) {
			Log.d("xmlData",e.toString());
		} catch (Resources.NotFoundException e) {
			Log.d("xmlData",e.toString());
		} catch (IOException e) {
			Log.d("xmlData",e.toString());
		}
		return null;
	}
	private static XmlData createData(XmlPullParser parser){
		// A parse error is logged and ends the parse with null.
		while (true) {
			try {
				int type = parser.next();

				if (type == XmlPullParser.START_TAG) {

					return createTag(parser);
				} else if (type == XmlPullParser.END_DOCUMENT) {
					break;
				}
			} catch (XmlPullParserException e) {
				Log.d("xmlData",e.toString());
				break;
			} catch (IOException e) {
				Log.d("xmlData",e.toString());
				break;
			}
		}
		return null;
	}
	/**
	 * Expects the parser on a START_TAG. Returns once the END_TAG with the same name is read, or
	 * at end of document. A nested element with the same name is consumed by the recursive call
	 * first, so its end tag cannot close this one.
	 */
	private static XmlData createTag(XmlPullParser parser) throws XmlPullParserException, IOException{
		XmlData ret=new XmlData(parser.getName());
		for (int i = 0; i < parser.getAttributeCount(); i++) {
	        String name  = parser.getAttributeName(i);
	        String value = parser.getAttributeValue(i);
	        ret.attribute.put(name, value);
	    }
		// A parse error is logged and handed to createData.
		while (true) {
			try {
				int type = parser.next();
				if (type == XmlPullParser.START_TAG) {
					// The recursive call returns with the parser on the child's end tag, so the
					// next event belongs to this element again.
					ret.addChild(createTag(parser));
				}
				if (type == XmlPullParser.TEXT) {
					ret.text=parser.getText();
				}
				if (type == XmlPullParser.END_TAG&& parser.getName() != null
						&& parser.getName().equals(ret.name)) {
					break;
				}else if (type == XmlPullParser.END_DOCUMENT) {
					break;
				}
			} catch (XmlPullParserException e) {
				Log.d("xmlData",e.toString());
				throw e;
			} catch (IOException e) {
				Log.d("xmlData",e.toString());
				throw e;
			}
		}
		return ret;
	}
	private void addChild(XmlData data){
		ArrayList<XmlData> list =childs.get(data.name);
		if(list==null){
			list=new ArrayList<XmlData>();
			childs.put(data.name, list);
		}
		list.add(data);
	}
	public String getName(){
		return name;
	}
	public String getText(){
		return text;
	}
	public String getAttribute(String key){
		return attribute.get(key);
	}
	public String getAttribute(String key, String defaultString) {
		String ret = attribute.get(key);
		if (ret == null) {
			return defaultString;
		}
		return ret;
	}
	public int getChildrenCount(String key){
		// An unknown tag name counts as 0 children.
		return (childs.get(key) == null) ? 0 : childs.get(key).size();
	}
	/**
	 * Returns null, not an empty list, for an unknown name. Otherwise it returns the stored list
	 * itself.
	 */
	public ArrayList<XmlData> getChildren(String key){
		ArrayList<XmlData> ret=childs.get(key);
		return ret;
	}
	public XmlData getChildFirst(String key){
		return getChild(key,0);
	}
	public XmlData getChild(String key,int index){
		// Returns null for an unknown name. An index outside the list throws
		// IndexOutOfBoundsException.
		return (childs.get(key) == null) ? null : childs.get(key).get(index);
	}
}
