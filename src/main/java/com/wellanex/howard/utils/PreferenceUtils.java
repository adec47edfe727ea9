/*
 * Wraps one SharedPreferences file, either the app's default file or one the caller names, and
 * stores booleans, strings and serializable objects in it. Objects go through Java serialization
 * and are kept as uppercase hex text. saveObject encodes with bytesToHexString, and readObject
 * decodes with StringToBytes and then deserializes. Every write uses commit, which blocks until
 * the value is written.
 */
package com.wellanex.howard.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.wellanex.howard.base.Constant;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class PreferenceUtils {

	/**
	 * All reads and writes use this file; getSharedPreferences can point it at another file at any
	 * time.
	 */
	private SharedPreferences mShare;

	public PreferenceUtils(Context context) {
		mShare = context.getSharedPreferences(
				Constant.ShareConstant.APP_DEFAULT_INFO, Context.MODE_PRIVATE);
	}

	public PreferenceUtils(Context context, String spName) {
		mShare = context
				.getSharedPreferences(spName, Context.MODE_PRIVATE);
	}

	/**
	 * 可以设置名称
	 * @param context
	 * @param spName
	 */
	public void getSharedPreferences(Context context, String spName)
	{
		mShare = context
				.getSharedPreferences(spName, Context.MODE_PRIVATE);
	}

	public void write(String key, boolean value) {
		mShare.edit().putBoolean(key, value).commit();
	}

	public boolean readBoolean(String key, boolean def) {
		return mShare.getBoolean(key, def);
	}

	public void write(String key, String value) {
		mShare.edit().putString(key, value).commit();
	}

	public String readString(String key) {
		return mShare.getString(key, null);
	}

	public String readString(String key, String def) {
		return mShare.getString(key, def);
	}

	/**
	 * 保存实体类到本地
	 * @param key  存储的键值
	 * @param paramenObj
	 */
	public void saveObject(String key, Object paramenObj) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(out);
			// An object that is not serializable throws an IOException here, so nothing is stored
			// and the key keeps its old value.
			objectOutputStream.writeObject(paramenObj);
			String objectVal = bytesToHexString(out.toByteArray());
			// A null object is still serialized above, but an empty string is stored instead, and
			// readObject turns that back into null.
			if (paramenObj == null) {
				mShare.edit().putString(key, "").commit();
			} else {
				mShare.edit().putString(key, objectVal).commit();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("","保存obj失败");
		}
	}

	public static String bytesToHexString(byte[] src) {
		if (src == null)
			return null;
		if (src.length == 0) {
			return "";
		}
		StringBuffer stringBuffer = new StringBuffer(src.length);
		String hv;
		for (int i = 0; i < src.length; i++) {
			// Masking with 0xFF turns a negative byte into 0–255 first. Byte -1 gives "ff",
			// written as "FF"; byte 10 gives "a", padded to "0A".
			hv = Integer.toHexString(src[i] & 0XFF);
			if (hv.length() < 2) {
				stringBuffer.append(0);
			}
			stringBuffer.append(hv.toUpperCase());
		}
		return stringBuffer.toString();
	}

	/**
	 * 获取本地的实体类
	 * @param key 传入保存的键值
	 * @return
	 */
	public Object readObject(String key) {
		try
		{
			// A missing key, an empty stored string and any caught read failure all yield null, so
			// callers can't tell them apart.
			if(mShare.contains(key))
			{
				String objectVal = mShare.getString(key, "");
				if (TextUtils.isEmpty(objectVal)) {
					return null;
				}
				byte[] buffer = StringToBytes(objectVal);
				ByteArrayInputStream in = new ByteArrayInputStream(buffer);
				ObjectInputStream objecInputStream = new ObjectInputStream(in);
				Object readObject = objecInputStream.readObject();
				return readObject;
			}

		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static byte[] StringToBytes(String text) {
		String str = text.toUpperCase().trim();
		// Each byte needs two hex digits, so an odd length returns null. Any character outside 0–9
		// and A–F after upper-casing also returns null.
		if (str.length() % 2 != 0)
			return null;
		byte[] returnByte = new byte[str.length() / 2];
		for (int i = 0; i < str.length();) {
			int i1 = str.charAt(i++);
			if (i1 >= 0x30 && i1 <= 0x39)
				i1 = (i1 - 0x30) * 0x10;
			else if (i1 >= 0x41 && i1 <= 0x46)
				i1 = (i1 - 0x41 + 0x0A) * 0x10;
			else
				return null;
			int i2 = str.charAt(i++);
			if (i2 >= 0x30 && i2 <= 0x39)
				i1 += (i2 - 0x30);
			else if (i2 >= 0x41 && i2 <= 0x46)
				i1 += (i2 - 0x41 + 0x0A);
			else
				return null;
			// i has moved on by two for each pair, so i / 2 - 1 is the pair's index. "0AFF" puts
			// 10 at index 0 and 255, cast to -1, at index 1.
			returnByte[i / 2 - 1] = (byte) i1;
		}
		return returnByte;

	}

}
