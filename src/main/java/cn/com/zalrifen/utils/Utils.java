/*
 * Holds shared state for parsing the province/city/district XML, plus image-cache helpers.
 * pullParse builds a province→city→district-list map from Root, Province, City and District tags.
 * getPicFromNet2Location maps each server URL to an MD5-named png in a per-type folder under the
 * app's files directory. Cached files are reported to the listener at once, and missing ones are
 * fetched by GetPic on a pool thread. isExists resolves the same folders. complete shortens a
 * timestamp relative to a second one, and isEmpty treats the text "null" as empty.
 */
package cn.com.zalrifen.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @description: 用于保存成员变量数据，以及提供常用的接口
 * @Goal:是为了项目的可转型架构
 *
 */
@SuppressLint("DefaultLocale")
public class Utils {
	/**
	 * These static fields hold the parse in progress. mapOfProvince and listOfCity point at the
	 * most recently opened Province and City, so each City or District tag attaches to the latest
	 * one above it.
	 */
	private static  Map<String, ArrayList<String>> mapOfProvince;//这里如果要刷新就不能用final
	private static ArrayList<String> listOfCity;
	private static Map<String, Map<String, ArrayList<String>>> mapOfArea;
	/**
	 * @enum TYPE_PIC 这里把图片按照不用的种类用枚举加以区别,在xml布局里面,不用记文件具体的路径名称
	 */
	public enum TYPE_PIC {
		IMAGE_LOG, IMAGE_HEAD, IMAGE_SMALL, IMAGE_BIG
	}

	/**
	 * Passed to every GetPic and called directly for cached files. It must be set before
	 * getPicFromNet2Location for any result to be delivered.
	 */
	private GetImageCompleteListener getImageComplete;

	
		
	/**
	 * pull解析XML得到省市区
	 * @param inputStream
	 * @return Map<String,Map<String, ArrayList<String>>>
	 */
	public static Map<String, Map<String, ArrayList<String>>> pullParse(
			InputStream inputStream) {
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inputStream, "UTF-8");
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
		
		int eventType= 0;
		try {
			eventType = parser.getEventType();
		} catch (XmlPullParserException e1) {
		
			e1.printStackTrace();
		}
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
			
			
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
				
			case XmlPullParser.START_TAG:
				
				// Each Root start tag replaces mapOfArea, so every parse rebuilds the whole tree.
				if("Root".equals(parser.getName())){
					mapOfArea = new HashMap<String,Map<String, ArrayList<String>>>();
				}
				else if("Province".equals(parser.getName())){
					mapOfProvince = new HashMap<String, ArrayList<String>>();
					// Attribute 0 is taken as the id, so the key must be each tag's first
					// attribute. A repeated province or city id replaces the earlier entry, while
					// district ids are appended even when repeated. For example, Province "P1" >
					// City "C1" > District "D1" yields {P1={C1=[D1]}}.
					String provinceId = parser.getAttributeValue(0);
					mapOfArea.put(provinceId, mapOfProvince);
				}
				else if("City".equals(parser.getName())){
					listOfCity = new ArrayList<String>();
					String cityId = parser.getAttributeValue(0);
					mapOfProvince.put(cityId, listOfCity);
				}
				else if("District".equals(parser.getName())){
					String districtId = parser.getAttributeValue(0);
					listOfCity.add(districtId);
				}
				break;
				
			case XmlPullParser.END_TAG:
				if ("City".equals(parser.getName())) {
				}
				
				else if ("Province".equals(parser.getName())) {
				}
				
				else if ("Root".equals(parser.getName())) {
					try {
						// This is the only place the input stream is closed.
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return  mapOfArea;
				}
				break;
			}
			
			
			// A document that can't be read on ends the parse with null, as one without </Root> does.
			try {
				eventType = parser.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}


	/**
	 * @param context
	 * @param path
	 * @param pic
	 * @return
	 * @throws NoSuchAlgorithmException
	 *             <T>为了不编写多个重复方法
	 * @description 返回图片路径　(服务器路径 ,在本地APK的固定文件夹下生存一个文件，然后放在同一个文件夹下面)
	 */
	public <T> String getPicFromNet2Location(Context context, String path,
			TYPE_PIC pic) throws NoSuchAlgorithmException {
		// Wraps the single path in a one-element vector. The result is that file's cached path, or
		// null while it is still downloading.
		Vector<String> serverPaths = new Vector<String>();
		serverPaths.add(path);
		return getPicFromNet2Location(context, serverPaths, pic);
	}

	/**
	 * @param context
	 * @param pic_ServerPath
	 * @param pic
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @description 返回图片路径　(服务器路径 ,在本地APK的固定文件夹下生存一个文件，然后放在同一个文件夹下面)
	 */
	@SuppressLint("NewApi")
	public String getPicFromNet2Location(Context context,
			Vector<String> pic_ServerPath, TYPE_PIC pic)
			throws NoSuchAlgorithmException {
		String path = context.getFilesDir().getAbsolutePath(); // 这里应该是根据不用文件的枚举事例来获得数据
		String result = null;
		// Each type picks its own subfolder. isExists repeats the same mapping, so the two
		// switches must change together.
		switch (pic) {
		case IMAGE_LOG:
			path += "/image_log/";
			break;
		case IMAGE_HEAD:
			path += "/image_head/";
			break;
		case IMAGE_SMALL:
			path += "/image_small/";
			break;
		case IMAGE_BIG:
			path += "/image_big/";
			break;
		}

		// 从APK中拿到图片的路径.直接在本地中获取这些图片路径
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		// Entries are handled in order, and result keeps the value from the last non-null entry.
		// For a list, that is the last cached path, or null if that entry is being downloaded.
		for (int i = 0; i < pic_ServerPath.size(); i++) {
			if (pic_ServerPath.get(i) != null) {
				// The MD5 of the URL becomes the file name, so one URL maps to one png and is
				// fetched again only if that file is absent.
				String name = MD5.getMD5(pic_ServerPath.get(i));
				result = isExists(context, name, pic);
				//result为空的情况下就去服务器获取图片
				if(result==null){
					// 用网络操作拿到图片
					GetPic getPic = new GetPic(pic_ServerPath.get(i), path, name, pic,getImageComplete, i);
					// The download runs off this thread, and its listener call arrives later from
					// the worker with index i, so this method's return value never reflects it.
					UtilsTheadPool.runThead(getPic);
					}
				else if (getImageComplete != null) {
				// For a cached file, the listener is called synchronously on the calling thread,
				// before this method returns.
				getImageComplete.getImgaeComplete(pic, result,i);
				} else {
					try {
						throw new IllegalAccessException("没有设置GetImageComplete接口  监听图片接受完成");
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// 把获得图片的路径返回
		return result;
	}

	/**
	 * @param getImageComplete
	 * @description 获得一个接口事例,外函数通过接口获得到接收到图片之后的操作
	 */
	public void setGetImageComplete(GetImageCompleteListener getImageComplete) {
		this.getImageComplete = getImageComplete;
	}
	/**
	 * @param context
	 * @param name
	 * @param pic
	 * @return
	 * @description 判断该文件是否已经存在，不存在就返回空
	 */
	public static String isExists(Context context, String name, TYPE_PIC pic) {
		String path = context.getFilesDir().getAbsolutePath(); // 这里应该是根据不用文件的枚举事例来获得数据
		String result = null;
		switch (pic) {
		case IMAGE_LOG:
			path += "/image_log/";
			break;
		case IMAGE_HEAD:
			path += "/image_head/";
			break;
		case IMAGE_SMALL:
			path += "/image_small/";
			break;
		case IMAGE_BIG:
			path += "/image_big/";
			break;
		}
		// The name must be given without the extension; ".png" is added here, as GetPic does when
		// writing.
		File file = new File(path, name + ".png");
		// 保持所要保存的位置
		if (!file.exists()) {
			result = null;
		} else{
			result = file.getAbsolutePath();
		}
		return result;
	}
	/**
	 * @param str
	 * @param strPre 去除多余的时间比较的
	 * 2016.01.01.01:01:01
	 * 2015.01.01.01:01:01
	 * @return
	 */
	public static String complete(String str,String strPre){
		// Both strings are read as yyyy.MM.dd.HH:mm:ss, using substring ranges 5-7 for the month,
		// 8-10 for the day and 11-16 for HH:mm. With strPre "2016.01.06.09:00:00", a str of
		// "2016.01.05.08:30:00" gives "昨天   08:30", the same day gives "08:30", another month
		// gives "01.05.08:30", and another year returns str unchanged.
		if(str!=null&&strPre!=null){
			final String year = str.substring(0, 4);//前截取四个
			String preYear=strPre.substring(0, 4);
			if(year.equals(preYear)){//判断年份
				final String month = str.substring(5, 7);//截取到月份
				String preMonth= strPre.substring(5, 7);
				if(!month.equals(preMonth)){//判断月份
					str = str.substring(5, 16);
				}
				else{
					final String day = str.substring(8, 10);//截取到天
					String preDay = strPre.substring(8, 10);//如果昨天与今天在同样的月份内
					if(day.equals(preDay)){
						str = str.substring(11, 16);//相等直接统一返回时间
					}
					else{
						int dayOfMonth = Integer.parseInt(day);
						int preDayOfMonth = Integer.parseInt(preDay);
						// Only a difference of exactly 1 or 2 days gets a word; a str later than
						// strPre gives a negative difference and falls to the month/day form.
						if(preDayOfMonth-dayOfMonth ==1){
							String time = str.substring(11, 16);
							str = "昨天   "+time;
						}
							else if(preDayOfMonth-dayOfMonth ==2){
							String time = str.substring(11, 16);
									str = "前天   "+time;
									}
						else{//其余情况显示 月/日 时:分
							str = str.substring(5, 16);
						}
					}
				}
		}}
		else {
			// A null in either argument gives "00:00".
			str="00:00";
		}
		return str;
	}
	
	public static boolean isEmpty(String text){
		// TextUtils.isEmpty covers null and "", and the literal text "null" also counts as empty.
		return TextUtils.isEmpty(text)||text.equals("null");
	}

	
	
	
}
