/*
 * Lets SDK UI load images and texts packaged in the app's assets instead of Android resources.
 * Callers register asset folders and string files first, then call commit to parse every string
 * file into an in-memory map, which getString only reads. Drawables are not preloaded: getDrawable
 * tries each registered folder in registration order and returns the first image that decodes.
 */
package com.hy.mid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * assets 资源管理: drawables from registered asset folders, strings from registered
 * values-style XML files (<resources><string name="key">text</string></resources>).
 */
public class ResourceManager {

    private Context context;
    private List<String> drawablePaths = new ArrayList<String>();
    private List<String> stringFiles = new ArrayList<String>();
    /**
     * Only commit fills this map; before commit, getString gives "" for every key.
     */
    private Map<String, String> strings = new HashMap<String, String>();

    public ResourceManager(Context context) {
        this.context = context;
    }

    public void addDrawablePath(String folder, String sub) {
        // The path ends with a slash so getDrawable can append the file name directly: ("res",
        // "drawable") plus "icon.png" opens res/drawable/icon.png.
        drawablePaths.add(folder + "/" + sub + "/");
    }

    public void addStringPath(String folder, String sub, String file) {
        stringFiles.add(folder + "/" + sub + "/" + file);
    }

    /**
     * Loads the registered string files; a key found in a later file replaces an earlier one.
     */
    public void commit() {
        // Files are read in registration order, which is why later files win on duplicate keys. A
        // second commit re-reads every file into the same map.
        for (String file : stringFiles) {
            InputStream in = null;
            // A missing or malformed file is logged and skipped. Strings already read from it stay
            // in the map.
            try {
                in = context.getAssets().open(file);
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                int type = parser.getEventType();
                while (type != XmlPullParser.END_DOCUMENT) {
                    if (type == XmlPullParser.START_TAG && "string".equals(parser.getName())) {
                        // A string element without a name attribute stores its text under a null
                        // key.
                        String key = parser.getAttributeValue(null, "name");
                        // nextText moves the parser to the closing tag, so the following next()
                        // continues after this element.
                        strings.put(key, parser.nextText());
                    }
                    type = parser.next();
                }
            } catch (Exception e) {
                MidLog.dumpR("ResourceManager: " + file + " " + e.getMessage());
            } finally {
                close(in);
            }
        }
    }

    public Drawable getDrawable(String name) {
        // The first folder holding a decodable image wins. A file that exists but fails to decode
        // falls through to the next folder.
        for (String path : drawablePaths) {
            InputStream in = null;
            try {
                in = context.getAssets().open(path + name);
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // decodeStream returns null for data it cannot decode.
                if (bitmap != null) {
                    return new BitmapDrawable(context.getResources(), bitmap);
                }
            } catch (IOException e) {
                // not in this folder
            } finally {
                close(in);
            }
        }
        MidLog.dumpD("ResourceManager: no drawable " + name);
        // Returns null when no folder has the image, so callers must check the result.
        return null;
    }

    public String getString(String key) {
        String value = strings.get(key);
        // Unknown keys give "" rather than null.
        return value == null ? "" : value;
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
