/*
 * Stand-in for the outside emoji library's text converter (com.emoji.FaceConversionUtil).
 * Written from the app's callers: getInstace() (spelled so) hands out one shared instance,
 * getFileText(Context) loads the emoji table from the asset "emoji", and
 * getExpressionString(Context, String, int px) returns the text as a SpannableString in which
 * every known emoji code carries an ImageSpan of its image scaled to px; the text itself keeps
 * the codes.
 *
 * The table (src/main/assets/emoji) has one line per emoji: its code, a comma, and the name of
 * its drawable, e.g. "[微笑],emoji_1". Codes are a Chinese word in square brackets.
 */
package com.emoji;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

public class FaceConversionUtil {

	static final Pattern CODE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

	private static FaceConversionUtil instance;

	/** Emoji codes in table order. */
	private List<String> codes;
	/** Emoji code to drawable resource id. */
	private Map<String, Integer> ids;

	private FaceConversionUtil() {
	}

	public static synchronized FaceConversionUtil getInstace() {
		if (instance == null) {
			instance = new FaceConversionUtil();
		}
		return instance;
	}

	/** Reads the emoji table from the assets once; later calls keep the loaded table. */
	public synchronized void getFileText(Context context) {
		if (codes != null)
			return;
		List<String> newCodes = new ArrayList<String>();
		Map<String, Integer> newIds = new HashMap<String, Integer>();
		String packageName = context.getPackageName();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("emoji"),
					"UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				int comma = line.lastIndexOf(',');
				if (comma <= 0)
					continue;
				String code = line.substring(0, comma).trim();
				String name = line.substring(comma + 1).trim();
				int id = context.getResources().getIdentifier(name, "drawable", packageName);
				if (id != 0) {
					newCodes.add(code);
					newIds.put(code, id);
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ids = newIds;
		codes = newCodes;
	}

	/** The text with an image span, px by px, on each known emoji code. */
	public SpannableString getExpressionString(Context context, String text, int px) {
		getFileText(context);
		SpannableString spannable = new SpannableString(text);
		Matcher matcher = CODE_PATTERN.matcher(text);
		while (matcher.find()) {
			Integer id = ids.get(matcher.group());
			if (id == null)
				continue;
			Drawable drawable = context.getResources().getDrawable(id);
			drawable.setBounds(0, 0, px, px);
			spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

	/** Codes in table order, for the emoji panel. */
	List<String> getCodes(Context context) {
		getFileText(context);
		return codes;
	}

	/** Drawable id of a code from the table, for the emoji panel. */
	int getDrawableId(Context context, String code) {
		getFileText(context);
		return ids.get(code);
	}
}
