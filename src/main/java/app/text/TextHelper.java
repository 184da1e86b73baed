/*
 * Static helpers that build strings for messages, logs, SQL and parser errors, plus a few small
 * view, math and map utilities. None keeps state, so they can be called in any order. Methods
 * taking a StringBuilder append to the caller's builder in place and return or log its whole
 * contents, not just the new part.
 */
package app.text;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import androidx.media3.common.ParserException;
import androidx.media3.common.util.Log;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class TextHelper {

    // 实用串联与转换
    public static String concat(String a, String b) {
        return a + b;
    }

    /**
     * Joins in argument order with the prefix first; Java string concatenation turns a null
     * argument into the text "null" instead of throwing.
     */
    public static String concat3(String prefix, String a, String b) {
        return prefix + a + b;
    }

    public static String concatInt(String prefix, int value) {
        return prefix + value;
    }

    public static String concatLong(String prefix, long value) {
        return prefix + value;
    }

    public static String concatUri(String prefix, Uri uri) {
        return prefix + uri;
    }

    public static String concatFragment(String prefix, Fragment fragment, String suffix) {
        return prefix + fragment + suffix;
    }

    public static StringBuilder newBuilder(String prefix) {
        return new StringBuilder().append(prefix);
    }

    public static StringBuilder buildWithInt(String prefix, int value, String suffix) {
        return new StringBuilder().append(prefix).append(value).append(suffix);
    }

    public static StringBuilder buildPair(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }

    public static StringBuilder buildTriple(String first, String second, String third) {
        return new StringBuilder().append(first).append(second).append(third);
    }

    /**
     * Whatever the builder already held stays at the front of the returned text, and the builder
     * keeps the added text afterwards.
     */
    public static String appendBoth(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    /**
     * Adds a leading space, then the view's string form followed by the labelled adapter, layout
     * manager and context.
     */
    public static String appendRecyclerText(RecyclerView view, StringBuilder builder) {
        return builder.append(" ").append(view).append(", adapter:").append(view.getAdapter()).append(", layout:").append(view.getLayoutManager()).append(", context:").append(view.getContext()).toString();
    }

    public static String appendPositionDescription(XmlPullParser parser, StringBuilder builder, String suffix) {
        return builder.append(parser.getPositionDescription()).append(suffix).toString();
    }

    /**
     * Logs at warning level; the builder is changed by the append as a side effect.
     */
    public static void appendAndLog(StringBuilder builder, String text, String tag) {
        Log.w(tag, builder.append(text).toString());
    }

    // 统一错误与日志包装
    public static void logConcat(String prefix, String message, String tag) {
        Log.w(tag, prefix + message);
    }

    public static void logWithInt(String message, int value, String tag) {
        Log.w(tag, message + value);
    }

    /**
     * Builds the exception but does not throw it, so callers must throw the returned value. The
     * number is appended with no separator: ("size ", 8) gives "size 8".
     */
    public static ParserException wrapErrorWithInt(String message, int value, Throwable error) {
        return ParserException.createForMalformedContainer(message + value, error);
    }

    public static ParserException wrapErrorWithLong(String prefix, long value, String suffix, Throwable error) {
        return ParserException.createForMalformedContainer(prefix + value + suffix, error);
    }

    // 视图相关串联
    public static View inflateView(ViewGroup parent, int layoutId, ViewGroup attachRoot, boolean attach) {
        // The inflater uses parent's context, but attachment goes to attachRoot; with attach true
        // and a non-null root, LayoutInflater returns the root rather than the inflated view.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(layoutId, attachRoot, attach);
    }

    public static float scaleAndOffset(float value, float minX, float scale, float minY) {
        // Maps minX to minY, then scales linearly: value 5, minX 2, scale 3, minY 1 gives
        // (5-2)*3+1 = 10.
        return (value - minX) * scale + minY;
    }

    // 数据库与映射辅助
    public static void execConcatSql(String first, String second, String third, SQLiteDatabase db) {
        db.execSQL(concat3(first, second, third));
    }

    public static String putAndReadColumn(java.util.Map map, String key, String value, Cursor cursor, String column) {
        map.put(key, value);
        return cursor.getString(cursor.getColumnIndex(column));
    }

    public static void putIntEntries(int firstValue, HashMap map, String firstKey, int secondValue, String secondKey,
                                     int thirdValue, String thirdKey, int fourthValue, String fourthKey) {
        // Values are boxed to Integer; if two keys are equal, the later put replaces the earlier
        // value.
        map.put(firstKey, firstValue);
        map.put(secondKey, secondValue);
        map.put(thirdKey, thirdValue);
        map.put(fourthKey, fourthValue);
    }
}
