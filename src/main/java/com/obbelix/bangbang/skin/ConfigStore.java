/*
 * getSkinAttrs asks SkinManager for the skin's XML named skin_ plus the lower-cased name and
 * collects every attr element into a SkinAttr list. When a root view is given, it applies each
 * entry to the view whose id resource matches the entry's name. A color goes to a TextView's text
 * or to another view's background color; any other type is loaded as a drawable for an ImageView's
 * image or another view's background. The four other public methods only forward to getSkinAttrs.
 */
package com.obbelix.bangbang.skin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelix.comm.BBLog;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The skin attributes of a page or view, read from the skin's res/xml/skin_&lt;name in lower
 * case&gt;.xml:
 * <pre>&lt;skin&gt;&lt;attr name="selectedTextColor" type="color" value="te_text_nav"/&gt;&lt;/skin&gt;</pre>
 * name is the attribute the caller asks for, value the resource entry in the skin, type its
 * resource type. An attribute named after a view id in the root view is also applied to that view.
 */
public class ConfigStore {

    /**
     * An immutable triple from one attr element. The constructor copies each main field into its
     * aliases, so the aliases always match name, value and type.
     */
    public static class SkinAttr {
        public final String name;
        public final String value;
        public final String type;
        // Other names that callers give the same fields.
        public final String key;
        public final String attrName;
        public final String entryName;
        public final String attrValue;
        public final String refId;
        public final String entryType;

        public SkinAttr(String name, String value, String type) {
            this.name = key = attrName = name;
            this.value = entryName = attrValue = refId = value;
            this.type = entryType = type;
        }
    }

    /** Reads the attributes of name and applies those that name a view under root. */
    public static ArrayList<SkinAttr> getSkinAttrs(Context context, String name, View root) {
        ArrayList<SkinAttr> attrs = new ArrayList<SkinAttr>();
        SkinManager skinManager = SkinManager.getInstance(context);
        XmlResourceParser parser = skinManager.getXml("skin_" + name.toLowerCase(Locale.US));
        // If the skin has no such XML, the result is an empty list and nothing is applied.
        if (parser == null) {
            return attrs;
        }
        try {
            // Steps through the parser's events until the end of the document and picks out start
            // tags named attr; other tags, such as skin, are passed over.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                 event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "attr".equals(parser.getName())) {
                    // getAttributeValue returns null for an attribute that is missing, so a
                    // SkinAttr's fields can be null.
                    attrs.add(new SkinAttr(parser.getAttributeValue(null, "name"),
                            parser.getAttributeValue(null, "value"),
                            parser.getAttributeValue(null, "type")));
                }
            }
        } catch (Exception e) {
            // A parse error ends the loop but keeps the attributes read so far, which are still
            // returned and applied.
            BBLog.w("skin", e);
        } finally {
            // The parser is closed in every case, including after an error.
            parser.close();
        }
        if (root != null) {
            for (SkinAttr attr : attrs) {
                apply(context, skinManager, root, attr);
            }
        }
        return attrs;
    }

    private static void apply(Context context, SkinManager skinManager, View root, SkinAttr attr) {
        // The name is looked up as an id resource in the app's own package. A result of 0 means
        // there is no such id, and the attribute is then returned but not applied.
        int id = context.getResources().getIdentifier(attr.name, "id", context.getPackageName());
        View view = id != 0 ? root.findViewById(id) : null;
        if (view == null) {
            return;
        }
        if ("color".equals(attr.type)) {
            // The color state list comes from the skin by its value entry; a missing entry leaves
            // the view unchanged.
            ColorStateList colors = skinManager.getColorStateList(attr.value);
            if (colors == null) {
                return;
            }
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(colors);
            } else {
                // A non-text view takes only one background color, so the list's default color is
                // used.
                view.setBackgroundColor(colors.getDefaultColor());
            }
        } else {
            // Any type other than color, including a null type, is treated as a drawable.
            Drawable drawable = skinManager.getDrawable(attr.value);
            if (drawable == null) {
                return;
            }
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(drawable);
            } else {
                view.setBackgroundDrawable(drawable);
            }
        }
    }

    public static ArrayList<SkinAttr> getAttrs(Context context, String name, View root) {
        return getSkinAttrs(context, name, root);
    }

    public static ArrayList<SkinAttr> collectSkinAttrs(Context context, String name, View root) {
        return getSkinAttrs(context, name, root);
    }

    public static ArrayList<SkinAttr> register(Context context, String name, View root) {
        return getSkinAttrs(context, name, root);
    }

    public static ArrayList<SkinAttr> applySkin(Context context, String name, View root) {
        return getSkinAttrs(context, name, root);
    }
}
