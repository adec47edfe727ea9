/*
 * Loads the bundled asset newshop.plist, which must hold a property-list array of dictionaries,
 * and turns each dictionary into a ShopInfo whose nested Detail comes from the entry's "content"
 * dictionary. Results are built up in list order, and the stream is closed in the finally block
 * whatever happens. Any exception during parsing makes the method print the stack trace and return
 * null, so callers see either every entry or none.
 */
package com.test.vest.utils;

import android.content.Context;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.test.vest.bean.Detail;
import com.test.vest.bean.ShopInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PlistUtils {

	public static List<ShopInfo> getData(Context context) {
		List<ShopInfo> list = new ArrayList<ShopInfo>();
		InputStream fis = null;
		try {
			fis = context.getAssets().open("newshop.plist");

			// The cast needs the root of the plist to be an array; any other root type throws
			// ClassCastException, and the method then returns null.
			NSArray array = (NSArray) PropertyListParser.parse(fis);

			for (int i = 0; i < array.count(); i++) {
				NSDictionary contentDict = (NSDictionary) array.objectAtIndex(i);
				ShopInfo entity = new ShopInfo();
				// The keys type, title, subtitle and imageUrl are required: a missing key makes
				// objectForKey return null, the toJavaObject call then throws, and the whole
				// result becomes null.
				entity.setType(contentDict.objectForKey("type").toJavaObject().toString());
				entity.setTitle(contentDict.objectForKey("title").toJavaObject().toString());
				entity.setSubtitle(contentDict.objectForKey("subtitle").toJavaObject().toString());
				entity.setImageUrl(contentDict.objectForKey("imageUrl").toJavaObject().toString());

				NSDictionary contentModel = (NSDictionary) contentDict.objectForKey("content");
				Detail detail = new Detail();
				// The text fields inside content are optional; an absent key leaves that Detail
				// field unset.
				NSObject imageHeight = contentModel.objectForKey("imageHeight");
				if (imageHeight != null) {
					detail.setImageHeight(imageHeight.toJavaObject().toString());
				}
				NSObject imageWidth = contentModel.objectForKey("imageWidth");
				if (imageWidth != null) {
					detail.setImageWidth(imageWidth.toJavaObject().toString());
				}
				NSObject describe = contentModel.objectForKey("describe");
				if (describe != null) {
					detail.setDescribe(describe.toJavaObject().toString());
				}
				NSObject prompt = contentModel.objectForKey("prompt");
				if (prompt != null) {
					detail.setPrompt(prompt.toJavaObject().toString());
				}
				NSObject instructions = contentModel.objectForKey("instructions");
				if (instructions != null) {
					detail.setInstructions(instructions.toJavaObject().toString());
				}
				// Unlike the text fields, imageArray is not null-checked, so an entry without it
				// makes the whole result null.
				NSArray imageArray = (NSArray) contentModel.objectForKey("imageArray");
				List<String> imageList = new ArrayList<String>();
				for (int j = 0; j < imageArray.count(); j++) {
					imageList.add(imageArray.objectAtIndex(j).toJavaObject().toString());
				}
				detail.setImageArray(imageList);
				entity.setContent(detail);
				list.add(entity);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Entries parsed before the failure are discarded, so callers must treat null as a
			// failure, separate from an empty array, which gives an empty list.
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
}
