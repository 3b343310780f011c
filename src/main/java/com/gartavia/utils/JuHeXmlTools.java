package com.gartavia.utils;

import android.app.Activity;
import android.util.Log;

import org.w3c.dom.NodeList;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class JuHeXmlTools {

    /** The text of element key in the asset file, "" when the file or the element is absent. */
    public static String readXmlMsg(Activity activity, String file, String key) {
        try (InputStream in = activity.getAssets().open(file)) {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName(key);
            return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
        } catch (Exception e) {
            Log.d("JuHeXmlTools", "read " + file + " failed: " + e);
            return "";
        }
    }
}
