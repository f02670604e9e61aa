/*
 * Checks under Robolectric that the app's generated R constants agree with its packaged resources.
 * Each test looks at one aspect: ids resolve to the package, type and entry their fields name;
 * values have the right kind; paired arrays line up; the ColorPreference styleable reads its
 * attributes; layouts inflate with their ids; and XML files open on the expected root tag. All
 * tests read the same application Resources, share no other state and need no call order.
 */
package com.welmetix.wallpawng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();

    @Test
    public void everyFieldNamesItsOwnResource() throws Exception {
        for (Class<?> type : R.class.getClasses()) {
            // R.styleable is handled separately below because its fields are not resource ids.
            // They are the ColorPreference int[] and int indexes into it.
            if (type == R.styleable.class) continue;
            for (Field field : type.getFields()) {
                // R fields are static, so getInt takes a null receiver.
                int id = field.getInt(null);
                String where = type.getSimpleName() + "/" + field.getName();
                assertEquals(where, "com.welmetix.wallpawng", res.getResourcePackageName(id));
                assertEquals(where, type.getSimpleName(), res.getResourceTypeName(id));
                assertEquals(where, field.getName(), res.getResourceEntryName(id));
            }
        }
        for (Field field : R.styleable.class.getFields()) {
            if (field.getType() != int.class) continue;
            // An index field such as ColorPreference_columns becomes "columns", and the array
            // entry at that index must equal R.attr.columns.
            String attr = field.getName().substring("ColorPreference_".length());
            assertEquals(attr, R.attr.class.getField(attr).getInt(null), R.styleable.ColorPreference[field.getInt(null)]);
        }
    }

    @Test
    public void valuesAreOfTheirKind() throws Exception {
        for (Field field : R.string.class.getFields()) {
            String value = res.getString(field.getInt(null));
            assertFalse(field.getName(), value.isEmpty());
            // A string named xKey must hold "x". The $ anchor removes only a trailing Key.
            if (field.getName().endsWith("Key")) {
                assertEquals(field.getName().replaceFirst("Key$", ""), value);
            }
        }
        for (Field field : R.color.class.getFields()) {
            // The unsigned shift moves the alpha byte down without sign extension, so 0xff means
            // every color is fully opaque. A signed shift would give -1 for an opaque color.
            assertEquals(field.getName(), 0xff, res.getColor(field.getInt(null), null) >>> 24);
        }
        // Dividing pixels by density gives back dp, so the swatch must be declared as 64dp
        // whatever the test screen density is. For example, 128px at density 2 gives 64.
        assertEquals(64f, res.getDimension(R.dimen.color_swatch_large) / res.getDisplayMetrics().density, 0f);
        for (Field field : R.dimen.class.getFields()) {
            assertTrue(field.getName(), res.getDimension(field.getInt(null)) > 0);
        }
        for (Field field : R.drawable.class.getFields()) {
            assertNotNull(field.getName(), res.getDrawable(field.getInt(null), null));
        }
        // The icon lives under mipmap, not drawable, so the loop above does not reach it.
        assertNotNull(res.getDrawable(R.mipmap.icon, null));
    }

    @Test
    public void arraysPairOptionsWithValuesAndNameColors() throws Exception {
        int[][] pairs = {
            {R.array.colorThemeListOptions, R.array.colorThemeListValues},
            {R.array.rotationListOptions, R.array.rotationListValues},
            {R.array.touchInputListOptions, R.array.touchInputListValues},
            {R.array.refreshRateListOptions, R.array.refreshRateListValues},
        };
        for (int[] pair : pairs) {
            String[] options = res.getStringArray(pair[0]);
            // Each list needs more than one option to offer a choice. Equal lengths keep the i-th
            // label paired with the i-th stored value.
            assertTrue(options.length > 1);
            assertEquals(options.length, res.getStringArray(pair[1]).length);
        }
        // Inserting an entry before index 16 in only one of the two arrays shifts that array and
        // breaks this label-to-value pairing.
        assertEquals("Red vs Blue", res.getStringArray(R.array.colorThemeListOptions)[16]);
        assertEquals("redvblue", res.getStringArray(R.array.colorThemeListValues)[16]);
        assertEquals(4, res.getStringArray(R.array.devMessages).length);

        // Collecting every declared color id lets each palette item be checked as a reference to a
        // declared color.
        Set<Integer> colors = new HashSet<>();
        for (Field field : R.color.class.getFields()) {
            colors.add(field.getInt(null));
        }
        for (int array : new int[] {R.array.basic_colors, R.array.material_colors, R.array.full_material_colors}) {
            TypedArray items = res.obtainTypedArray(array);
            for (int i = 0; i < items.length(); i++) {
                // getResourceId falls back to 0 for an item that is not a reference, and 0 is not
                // in the set, so a literal color fails here.
                assertTrue(colors.contains(items.getResourceId(i, 0)));
            }
            assertEquals(items.length(), res.getIntArray(array).length);
            // Once recycled, the TypedArray goes back to the framework and must not be read again.
            items.recycle();
        }
        // The material palette must start with red_500's resolved value, which fixes both its
        // order and its resolution.
        assertEquals(res.getColor(R.color.red_500, null), res.getIntArray(R.array.material_colors)[0]);
    }

    @Test
    public void colorPreferenceReadsItsAttributes() {
        // The attributes are given as they would be written in layout XML, and the @type/name
        // strings are resolved through the app's resources.
        AttributeSet set = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.dialogTitle, "@string/color_picker_default_title")
                .addAttribute(R.attr.colors, "@array/material_colors")
                .addAttribute(R.attr.columns, "5")
                .addAttribute(R.attr.material, "true")
                .addAttribute(R.attr.backwardsOrder, "true")
                .addAttribute(R.attr.strokeWidth, "2px")
                .addAttribute(R.attr.strokeColor, "@color/white")
                .build();
        TypedArray a = context.obtainStyledAttributes(set, R.styleable.ColorPreference);
        assertEquals(res.getString(R.string.color_picker_default_title), a.getString(R.styleable.ColorPreference_dialogTitle));
        assertEquals(R.array.material_colors, a.getResourceId(R.styleable.ColorPreference_colors, 0));
        assertEquals(5, a.getInt(R.styleable.ColorPreference_columns, 0));
        assertTrue(a.getBoolean(R.styleable.ColorPreference_material, false));
        assertTrue(a.getBoolean(R.styleable.ColorPreference_backwardsOrder, false));
        // A px value is not scaled by density, so getDimension returns exactly 2.
        assertEquals(2f, a.getDimension(R.styleable.ColorPreference_strokeWidth, 0), 0f);
        assertEquals(0xffffffff, a.getColor(R.styleable.ColorPreference_strokeColor, 0));
        a.recycle();
    }

    @Test
    public void layoutsInflateWithTheirIds() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a null parent, the root gets no layout params, but its child views and their ids
        // are still created.
        View dialog = inflater.inflate(R.layout.color_picker_dialog, null);
        assertNotNull(dialog.findViewById(R.id.progress));
        assertNotNull(dialog.findViewById(R.id.color_picker));
        View swatch = inflater.inflate(R.layout.color_picker_swatch, null);
        assertNotNull(swatch.findViewById(R.id.color_picker_swatch));
        assertNotNull(swatch.findViewById(R.id.color_picker_checkmark));
        assertNotNull(inflater.inflate(R.layout.main, null).findViewById(R.id.preferences));
    }

    @Test
    public void xmlFilesOpenOnTheirRoot() throws Exception {
        assertEquals("PreferenceScreen", rootOf(R.xml.preferences).getName());
        assertEquals("PreferenceScreen", rootOf(R.xml.menu).getName());
        assertEquals("PreferenceScreen", rootOf(R.xml.theme).getName());
        assertEquals("PreferenceScreen", rootOf(R.xml.preference_theme).getName());
        assertEquals("preference-headers", rootOf(R.xml.headers_preference).getName());
        XmlResourceParser wallpaper = rootOf(R.xml.resource);
        assertEquals("wallpaper", wallpaper.getName());
        // The description attribute in the android namespace must reference the description
        // string. The 0 default is returned when the attribute is not a resource reference.
        assertEquals(R.string.description,
                wallpaper.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "description", 0));
    }

    /**
     * Advances past the document start and any text events to the first start tag, leaving the
     * parser on the root element so that getName and attribute lookups read from it.
     */
    private XmlResourceParser rootOf(int xml) throws Exception {
        XmlResourceParser parser = res.getXml(xml);
        while (parser.next() != XmlPullParser.START_TAG) { }
        return parser;
    }
}
