/*
 * Turns smiley codes in text into inline images. The singleton is built once from the application
 * context: it reads smiley_array, looks up a drawable for each code and compiles one alternation
 * pattern over all codes. strToSmiley then scans text with that pattern and attaches an ImageSpan
 * to each match.
 */
package cn.com.zalrifen.decoration.server;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import cn.com.zalrifen.decoration.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情解析：smiley_array中的每个表情码（如[t1]）换成同名表情图片
 */
public class SmileyParser {
	private static SmileyParser sInstance;
	private final Context mContext;
	private final String[] mSmileyTexts;
	private final int[] mSmileyResIds;
	private final HashMap<String, Integer> mSmileyToRes = new HashMap<String, Integer>();
	private final Pattern mPattern;

	public static synchronized SmileyParser getInstance(Context context) {
		if (sInstance == null) {
			// The application context is held, so the singleton never keeps the caller's Activity
			// alive.
			sInstance = new SmileyParser(context.getApplicationContext());
		}
		return sInstance;
	}

	private SmileyParser(Context context) {
		mContext = context;
		mSmileyTexts = context.getResources().getStringArray(R.array.smiley_array);
		mSmileyResIds = new int[mSmileyTexts.length];
		StringBuilder patternString = new StringBuilder("(");
		for (int i = 0; i < mSmileyTexts.length; i++) {
			// Each code needs at least two characters, one on each side to strip; a shorter entry
			// makes substring throw while the parser is being built.
			String text = mSmileyTexts[i];
			// 表情码去掉方括号就是图片名
			mSmileyResIds[i] = context.getResources().getIdentifier(
					text.substring(1, text.length() - 1), "drawable", context.getPackageName());
			// getIdentifier returns 0 when no drawable has that name; the 0 is stored anyway and
			// then skipped in strToSmiley.
			mSmileyToRes.put(text, mSmileyResIds[i]);
			// Pattern.quote makes the brackets literal, so the codes [t1] and [t2] build a group
			// that matches either exact code.
			patternString.append(i == 0 ? "" : "|").append(Pattern.quote(text));
		}
		mPattern = Pattern.compile(patternString.append(")").toString());
	}

	/** 表情码，按smiley_array的顺序 */
	public String[] getSmileyTexts() {
		return mSmileyTexts;
	}

	/** 第position个表情的图片 */
	public int getSmileyResId(int position) {
		return mSmileyResIds[position];
	}

	/**
	 * Returns null for null input; otherwise it returns a new builder and leaves the caller's text
	 * unmodified.
	 */
	public CharSequence strToSmiley(CharSequence text) {
		if (text == null) {
			return null;
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			int resId = mSmileyToRes.get(matcher.group());
			if (resId != 0) {
				// Each span covers only the matched code's characters, so the text itself is
				// unchanged and only its display differs.
				builder.setSpan(new ImageSpan(mContext, resId), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return builder;
	}
}
