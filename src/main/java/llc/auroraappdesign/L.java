/*
 * Static logging helpers that wrap android.util.Log at the verbose, debug, info, warning and error
 * levels. Each call takes its tag from the simple class name of the given context. It prefixes the
 * message with the calling method's name, read from the stack trace of a throwaway Exception.
 * Overloads that take a value append " = value", and boolean values are uppercased.
 */
package llc.auroraappdesign;

import android.content.Context;
import android.util.Log;

public class L {

  /**
   * Any context: an Activity, a Service, a receiver's or the application's. Keeps the text after
   * the last dot, so "a.b.MainActivity" becomes "MainActivity".
   */
  private static String getTag(Context context) {
    // The dot is regex-escaped, so a name without dots gives one chunk, the whole name; a nested
    // class keeps its "Outer$Inner" form.
    String[] chunks = context.getClass().getName().split("\\.");
    return chunks[chunks.length-1];  
  }
  
  // Index 1 of the stack trace is the caller of the logging method.
  private static String getMethodName(Exception e) {
    // The trace is filled when the Exception is built inside the public logging method, so index 0
    // is that method and getMethodName never appears. Building the Exception in another helper
    // would shift the caller to a later index.
    return e.getStackTrace()[1].getMethodName()+": ";
  }
  
  public static void v(Context context, String msg) {
    Log.v(getTag(context), getMethodName(new Exception())+msg);
  }

  public static void d(Context context, String msg) {
    Log.d(getTag(context), getMethodName(new Exception())+msg);
  }

  public static void d(Context context) {
    Log.d(getTag(context), getMethodName(new Exception()));
  }

  public static void d(Context context, String msg, boolean flag) {
    // String.valueOf(false).toUpperCase() gives "FALSE", so a call from onCreate with ("ready",
    // false) logs "onCreate: ready = FALSE".
    Log.d(getTag(context), getMethodName(new Exception())+msg+" = "+String.valueOf(flag).toUpperCase());
  }

  public static void d(Context context, String msg, int value) {
    Log.d(getTag(context), getMethodName(new Exception())+msg+" = "+value);
  }

  public static void d(Context context, String msg, String value) {
    Log.d(getTag(context), getMethodName(new Exception())+msg+" = "+value);
  }

  public static void i(Context context, String msg) {
    Log.i(getTag(context), getMethodName(new Exception())+msg);
  }

  public static void i(Context context) {
    Log.i(getTag(context), getMethodName(new Exception()));
  }

  public static void i(Context context, String msg, int value) {
    Log.i(getTag(context), getMethodName(new Exception())+msg+" = "+value);
  }

  public static void i(Context context, String msg, String value) {
    Log.i(getTag(context), getMethodName(new Exception())+msg+" = "+value);
  }

  public static void w(Context context, String msg) {
    Log.w(getTag(context), getMethodName(new Exception())+msg);
  }

  public static void w(Context context, String msg, int value) {
    Log.w(getTag(context), getMethodName(new Exception())+msg+" = "+value);
  }

  public static void w(Context context, String msg, String value) {
    Log.w(getTag(context), getMethodName(new Exception())+msg+" = "+value);
  }

  public static void e(Context context, String msg) {
    Log.e(getTag(context), getMethodName(new Exception())+msg);
  }

  public static void e(Context context) {
    Log.e(getTag(context), getMethodName(new Exception()));
  }

  public static void e(Context context, String msg, boolean flag) {
    Log.e(getTag(context), getMethodName(new Exception())+msg+" = "+String.valueOf(flag).toUpperCase());
  }

  public static void e(Context context, String msg, int value) {
    Log.e(getTag(context), getMethodName(new Exception())+msg+" = "+value);
  }

  public static void e(Context context, String msg, String value) {
    Log.e(getTag(context), getMethodName(new Exception())+msg+" = "+value);
  }
}
