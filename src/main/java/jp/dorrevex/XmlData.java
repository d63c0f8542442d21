package jp.dorrevex;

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

/**
 * XMLを扱うためのクラスです。
 */
public class XmlData {

	private HashMap<String, String> attribute;
	private String name;
	private String text;
	private HashMap<String, ArrayList<XmlData>> childs;
	
	/**
	 * Instances come only from getInstance. Each node holds its attributes, its last text and its
	 * children, grouped by tag name in document order.
	 */
	private XmlData(String name){
		attribute = new HashMap<String, String>();
		childs = new HashMap<String, ArrayList<XmlData>>();
		this.name = name;
	}
	
	/**
	 * 指定したXML文字列からデータ構造を取得します。
	 * @param xmlText XML文字列
	 * @return データ構造の頭(rootアンカー)
	 */
	public static XmlData getInstance(String xmlText){
		
		// Stays null on a parser error or when the input has no start tag.
		XmlData ret = null;
		
		try{
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xmlText));
			ret = XmlData.createData(parser);
			
		} catch (XmlPullParserException e) {
			Log.d("xmlData", e.toString());
		}
		
		return ret;
	}
	
	/**
	 * 指定したXMLのURLからデータ構造を取得します。
	 * @param url XMLのURL
	 * @param moji_encode XMLのエンコード
	 * @return データ構造の頭(rootアンカー)
	 */
	public static XmlData getInstance(String url, String moji_encode){

		try {
			String xmlStr = Util.readHttpString(url, moji_encode);
			return XmlData.getInstance(xmlStr);

		} catch (MalformedURLException e) {
			Log.d("xmlData", e.toString());
		} catch (Resources.NotFoundException e) {
			Log.d("xmlData", e.toString());
		} catch (IOException e) {
			Log.d("xmlData", e.toString());
		}
		// Returned on URL or network errors; the cause is only logged.
		return null;
	}
	
	private static XmlData createData(XmlPullParser parser){
		
		// Skips declarations, comments and whitespace until the root start tag.
		while(true){
			try {
				int type = parser.next();
				if(type == XmlPullParser.START_TAG){
					return XmlData.createTag(parser);
				}
				if(type == XmlPullParser.END_DOCUMENT){
					return null;
				}
			} catch (XmlPullParserException e) {
				// A parse error here or in an element ends the parse with null.
				Log.d("xmlData", e.toString());
				return null;
			} catch (IOException e){
				Log.d("xmlData", e.toString());
				return null;
			}
		}
	}
	
	private static XmlData createTag(XmlPullParser parser) throws XmlPullParserException, IOException{
		
		XmlData ret = new XmlData(parser.getName());
		
		for(int i = 0;i < parser.getAttributeCount();i++){
			
			String name = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			
			ret.attribute.put(name, value);
		}

		while(true){
			try {
				int type = parser.next();
				if(type == XmlPullParser.START_TAG){
					// The recursion consumes the whole child, including nested tags of the same
					// name, so the END_TAG test below sees only this element's own end.
					ret.addChild(XmlData.createTag(parser));
				}
				if(type == XmlPullParser.TEXT){
					// Only the last text event is kept. For an element with children, this can be
					// the whitespace after the last child.
					ret.text = parser.getText();
				}

				if((type == XmlPullParser.END_TAG && parser.getName() != null && parser.getName().equals(ret.name)) 
					|| type == XmlPullParser.END_DOCUMENT){
					return ret;
				}
			} catch (XmlPullParserException e) {
				Log.d("xmlData", e.toString());
				throw e;
			} catch (IOException e){
				Log.d("xmlData", e.toString());
				throw e;
			}
		}
	}
	
	/**
	 * タグ名を取得します。
	 * @return タグ名
	 */
	public String getName(){
		return this.name;
	}

	/**
	 * テキストを取得します。
	 * @return テキスト
	 */
	public String getText(){
		return this.text;
	}

	/**
	 * 属性値を取得します。
	 * @param name　属性名
	 * @return　属性値
	 */
	public String getAttribute(String name){
		return this.attribute.get(name);
	}

	/**
	 * 属性値を取得します。
	 * @param name　属性名
	 * @param defValue　未指定やnullの場合に返す値
	 * @return　属性値
	 */
	public String getAttribute(String name, String defValue){
		String ret = this.attribute.get(name);
		return ret != null ? ret : defValue;
	}
	
	/**
	 * 子の数を取得します。
	 * @param name　識別名
	 * @return　子の数
	 */
	public int getChildrenCount(String name){
		// 0 when no child has this name.
		return this.childs.get(name) == null ? 0 : this.childs.get(name).size();
	}
	
	/**
	 * 子の構造を取得します。
	 * @param name　識別名
	 * @return　子の構造リスト
	 */
	public ArrayList<XmlData> getChildren(String name){
		// Returns the live list, or null when no child has this name.
		ArrayList<XmlData> ret = this.childs.get(name);
		return ret;
	}
	
	/**
	 * 子の構造を取得します。
	 * @param name　識別名
	 * @return　リスト内の最初の子の構造
	 */
	public XmlData getChildFirst(String name){
		return getChild(name, 0);
	}
	
	/**
	 * 子の構造を取得します。
	 * @param listName　識別名
	 * @param index　リストのIndex
	 * @return　リスト内の(index + 1)番目の子の構造
	 */
	public XmlData getChild(String listName, int index){
		// Returns null for an unknown name. An out-of-range index throws.
		return (this.childs.get(listName) == null) ? null : this.childs.get(listName).get(index);
	}
	
	/**
	 * 子の構造を設定します。
	 * @param child　設定先の子の構造
	 */
	private void addChild(XmlData child){
		ArrayList<XmlData> list = this.childs.get(child.name);
		if(list == null){
			list = new ArrayList<XmlData>();
			this.childs.put(child.name, list);
		}
		list.add(child);
	}
}
