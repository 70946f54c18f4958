/*
 * Builds a device identifier from the telephony device id, the SIM serial and the secure
 * ANDROID_ID setting. Each value is hashed and the hashes are packed into a UUID string. A
 * SecurityException on a telephony read leaves that part as an empty string instead of failing.
 */
package com.garteno.utilities.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * 고유 아이디를 생성
 */
public class UniqueId {

   /**
    * 고유 아이디를 생성 한다.
    *
    * @param context 컨텍스트
    * @return 고유 아이디
    */
   //고유 아이디 만들기
   public static String getUniqueId(Context context)
   {
      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

      String tmDevice, tmSerial, androidId;
      tmDevice = "";
      tmSerial = "";

      try
      {
         // Concatenating with an empty string turns a null result into the text null, so the
         // hashCode calls never see null.
         tmDevice = "" + tm.getDeviceId();
      }
      catch (SecurityException e){
         e.printStackTrace();
      }

      try
      {
         tmSerial = "" + tm.getSimSerialNumber();
      }
      catch (SecurityException e){
         e.printStackTrace();
      }

      androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

      // ANDROID_ID's hash fills the high 64 bits; the device id hash shifted up 32 bits, ORed with
      // the serial hash, fills the low 64.
      UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
      return deviceUuid.toString();
   }




}
