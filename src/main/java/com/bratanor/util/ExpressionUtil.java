/*
 * Scans text for bracketed tokens and replaces each token found in the app's face map with an
 * ImageSpan of its drawable, every face drawn at the same width and height. Tokens with no entry
 * stay as text. The short overload uses a square of 20 dp.
 */
package com.bratanor.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.bratanor.edusun.base.EduSunApp;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情: turns each face key of the text, e.g. "[微笑]", into an image span of its drawable.
 * Spans already on the text (colours from Html.fromHtml) are kept.
 */
public class ExpressionUtil {

	/**
	 * Matches '[', one or more characters other than brackets, then ']'; in "[[微笑]" only "[微笑]"
	 * matches, and nested brackets never form one token.
	 */
	private static final Pattern FACE = Pattern.compile("\\[[^\\[\\]]+\\]");

	/** 默认表情大小20dp */
	private static final int DEFAULT_DP = 20;

	public static SpannableString convertNormalStringToSpannableString(Context context, CharSequence text) {
		// The size is converted here once, so dip false stops the other overload from converting
		// it again.
		int size = WindowInfo.dip2px(context, DEFAULT_DP);
		return convertNormalStringToSpannableString(context, text, size, size, false);
	}

	/**
	 * width and height are pixels, or dp when dip is true.
	 */
	public static SpannableString convertNormalStringToSpannableString(Context context, CharSequence text,
			int width, int height, boolean dip) {
		// Null text becomes an empty spannable rather than throwing.
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		if (dip) {
			width = WindowInfo.dip2px(context, width);
			height = WindowInfo.dip2px(context, height);
		}
		Map<String, Integer> faceMap = EduSunApp.getInstance().getFaceMap();
		Matcher matcher = FACE.matcher(spannable);
		while (matcher.find()) {
			Integer resId = faceMap.get(matcher.group());
			// Bracketed text that is not a known face stays plain, and matching resumes after it.
			if (resId == null) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(resId);
			// ImageSpan draws the drawable within its bounds, so bounds must be set before use;
			// this is what gives every face the same size.
			drawable.setBounds(0, 0, width, height);
			// EXCLUSIVE_EXCLUSIVE keeps text later inserted right beside the face out of the span.
			spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
