package com.baidu.speech.speakerrecognition.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.speech.speakerrecognition.publicutility.SpeechLogger;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

public class CommonUtils
{

  public static String generateSerialNumber()
  {
    return UUID.randomUUID().toString();
  }

  /**
   * The fields are joined with '&', as in "Android&<model>&<release>&<sdk int>".
   */
  public static String generatePlatformString()
  {

    StringBuilder platformDescription = new StringBuilder("Android");

    platformDescription.append('&');
    try
    {
      // URL-encoding escapes any '&' in the value, so it cannot split a field.
      String machineName = URLEncoder.encode(android.os.Build.MODEL, SpeechConstants.UTF8);
      platformDescription.append(machineName);
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }

    platformDescription.append('&');
    try
    {
      String machineName = URLEncoder.encode(android.os.Build.VERSION.RELEASE, SpeechConstants.UTF8);
      platformDescription.append(machineName);
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }

    platformDescription.append('&').append(android.os.Build.VERSION.SDK_INT);

    return platformDescription.toString();
  }

  public static boolean isUsingWifi(Context context)
  {

    ConnectivityManager conn =
      (ConnectivityManager) context.getApplicationContext().getSystemService(
      Context.CONNECTIVITY_SERVICE);

    // This is null when there is no active network, and that case reports false.
    NetworkInfo netInfo = conn.getActiveNetworkInfo();

    if (netInfo != null)
    {
      SpeechLogger.logD("network type: " + netInfo.getTypeName().toLowerCase(Locale.US));

      // Locale.US keeps the lowercasing independent of the device's default locale.
      if ("wifi".equals(netInfo.getTypeName().toLowerCase(Locale.US)))
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns null if compression fails.
   */
  public static byte[] gZip(byte[] data)
  {
    byte[] b = null;
    try
    {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      GZIPOutputStream gzip = new GZIPOutputStream(bos);
      gzip.write(data);
      gzip.finish();
      gzip.close();
      b = bos.toByteArray();
      bos.close();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    return b;
  }

  /**
   * <p>
   * Increase the index.
   * </p>
   */
  public static int increaseIndex(int index)
  {
    return ++index;
  }

  /**
   * <p>
   * Decrease the index.
   * </p>
   */
  public static int decreaseIndex(int index)
  {
    return --index;
  }

  /**
   * <p>
   * Gets a subarray of the given array, from the start index up to the end index.
   * </p>
   * 
   * @param array
   *          the array
   * @param startIndexInclusive
   *          start index
   * @param endIndexExclusive
   *          end index
   */
  public static byte[] subarray(byte[] array, int startIndexInclusive, int endIndexExclusive)
  {

    if (array == null)
    {
      return null;
    }

    if (startIndexInclusive < 0)
    {
      startIndexInclusive = 0;
    }

    if (endIndexExclusive > array.length)
    {
      endIndexExclusive = array.length;
    }

    int newSize = endIndexExclusive - startIndexInclusive;
    if (newSize <= 0)
    {
      return new byte[] {};
    }

    byte[] subarray = new byte[newSize];
    System.arraycopy(array, startIndexInclusive, subarray, 0, newSize);

    return subarray;
  }

  /**
   * <p>
   * Adds all the elements of the given arrays into a new array.
   * </p>
   * 
   * @param array1
   *          the first array whose elements are added to the new array
   * @param array2
   *          the second array whose elements are added to new array
   */
  public static byte[] addAll(byte[] array1, byte... array2)
  {
    byte[] joinedArray;

    if (array1 == null)
    {
      joinedArray = clone(array2);
    }
    else if (array2 == null)
    {
      joinedArray = clone(array1);
    }
    else
    {
      joinedArray = new byte[array1.length + array2.length];
      System.arraycopy(array1, 0, joinedArray, 0, array1.length);
      System.arraycopy(array2, 0, joinedArray, array1.length, array2.length);

    }
    return joinedArray;
  }

  /**
   * <p>
   * Returns a copy of the array, or null if the array is null.
   * </p>
   * 
   * @param array
   *          the array
   */
  public static byte[] clone(byte[] array)
  {
    if (array == null)
    {
      return null;
    }
    return array.clone();
  }
  
  
  /**
   * Bytes are read in native order. An odd trailing byte is dropped, so 5 bytes give 2 shorts.
   */
  public static short[] byteArrayToShortArray(byte[] buff) {
      ShortBuffer shortBuffer;
      ByteBuffer byteBuffer = ByteBuffer.allocate(buff.length);
      byteBuffer.order(ByteOrder.nativeOrder());
      byteBuffer.put(buff);
      ((Buffer) byteBuffer).clear();
      short[] shortArray = new short[buff.length / 2];
      // The clear() above resets the position to 0, so the view starts at the first byte.
      shortBuffer = byteBuffer.asShortBuffer();
      shortBuffer.get(shortArray);
      return shortArray;
  }

  
}
