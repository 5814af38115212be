/*
 * Provides string helpers that build styled text, format byte sizes and dates, and check input
 * such as blank text, digits and email addresses.
 */
package com.common.util;

import android.support.annotation.Nullable;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtils {
    /**
     * Joins the pieces and styles each one's range with colors[i] and sizes[i]; for example,
     * {"ab","cde"} gives ranges 0–2 and 2–5. Either array may be null to skip that style, but an
     * array that is not null needs an entry for each piece.
     */
    public static SpannableStringBuilder buildColoredText(String[] strs, int[] colors, int[] sizes) {
        StringBuilder sb = new StringBuilder();
        for (String str : strs) {
            sb.append(str);
        }
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(sb.toString());
        int offset = 0;
        for (int i = 0; i < strs.length; i++) {
            int length = strs[i].length();
            if (colors != null) {
                ForegroundColorSpan span = new ForegroundColorSpan(colors[i]);
                spannableBuilder.setSpan(span, offset, offset + length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            if (sizes != null) {
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(sizes[i], false);
                spannableBuilder.setSpan(sizeSpan, offset, offset + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            offset += length;
        }
        return spannableBuilder;
    }

    /**
     * Picks the largest unit with a whole count. GB and MB keep up to two decimals, and KB is cut
     * to whole units; for example, 1536 gives "1KB" and 1572864 gives "1.5MB".
     */
    public static String formatSize(long size) {
        if (size / (1024 * 1024 * 1024) > 0) {
            return new DecimalFormat("#.##").format(size / (1024 * 1024 * 1024 * 1.0f)) + "GB";
        } else if (size / (1024 * 1024) > 0) {
            return new DecimalFormat("#.##").format(size / (1024 * 1024 * 1.0f)) + "MB";
        } else if (size / 1024 > 0) {
            return size / 1024 + "KB";
        } else {
            return size + "B";
        }
    }

    /**
     * Returns null if the pattern is invalid. Locale.US keeps month and day names in English.
     */
    public static @Nullable
    String formatDate(long time, @NonNull String format) {
        String formatStr;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
            formatStr = dateFormat.format(new Date(time));
        } catch (Exception e) {
            e.printStackTrace();
            formatStr = null;
        }
        return formatStr;
    }

    public static boolean isEditTextEmpty(EditText editText) {
        return (editText.getText() == null) || (editText.getText().length() == 0) || (editText.getText().toString().trim().replace(" ", "").length() == 0);
    }

    public static boolean isNullOrEmpty(String str) {
        // The literal text "null" also counts as empty.
        return str == null || "null".equals(str) || "".equals(str);
    }


    public static int getByteLength(String str) {
        if (str != null) {
            // Each character outside 0x00–0xff becomes two characters and so counts as 2; for
            // example, "a" plus one CJK character gives 3.
            str = str.replaceAll("[^\\x00-\\xff]", "**");
            return str.length();
        } else {
            return 0;
        }
    }

    /**
     * Also true for a string made only of whitespace.
     */
    public static boolean isBlank(String str) {
        return (str == null) || (str.length() == 0) || (str.trim().replace(" ", "").length() == 0);
    }

    /**
     * The * also matches the empty string, so "" counts as digits.
     */
    public static boolean isDigits(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    public static boolean isEmail(String email) {
        Pattern pattern = Pattern
                .compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
        return pattern.matcher(email).matches();
    }
}
