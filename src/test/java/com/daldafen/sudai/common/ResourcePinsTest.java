/*
 * Compares, by reflection, each public field of the AppResources nested classes with the field of
 * the same name in the generated R class, and counts the int matches. The total must exceed 80, so
 * the check cannot pass by matching almost nothing. The two styleable arrays, which are not ints,
 * are compared whole.
 */
package com.daldafen.sudai.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.daldafen.sudai.R;

import org.junit.Test;

import java.lang.reflect.Field;

/** The screens use AppResources' numbers: each one whose resource the app has must be that resource's id. */
public class ResourcePinsTest {

    @Test
    public void appResourcesNumbersAreTheGeneratedIds() throws Exception {
        int pinned = 0;
        pinned += compare(AppResources.Id.class, R.id.class);
        pinned += compare(AppResources.Drawable.class, R.drawable.class);
        pinned += compare(AppResources.Layout.class, R.layout.class);
        pinned += compare(AppResources.Strings.class, R.string.class);
        pinned += compare(AppResources.ArrayRes.class, R.array.class);
        pinned += compare(AppResources.Style.class, R.style.class);
        pinned += compare(AppResources.Styleable.class, R.styleable.class);
        assertTrue(pinned > 80);
        assertArrayEquals(R.styleable.WheelView, AppResources.Styleable.WheelView);
        assertArrayEquals(R.styleable.CameraSurfaceView, AppResources.Styleable.CameraSurfaceView);
    }

    private static int compare(Class<?> pins, Class<?> generated) throws Exception {
        int count = 0;
        // getFields lists public fields only; fields that are not int, such as styleable arrays,
        // fail the type check below and are not counted.
        for (Field pin : pins.getFields()) {
            Field field;
            try {
                field = generated.getField(pin.getName());
            } catch (NoSuchFieldException unused) {
                continue; // no resource: the constant is unused
            }
            if (pin.getType() == int.class) {
                // The message names the pin as Class.field, so a failure shows which constant
                // differs.
                assertEquals(pins.getSimpleName() + "." + pin.getName(), field.getInt(null), pin.getInt(null));
                count++;
            }
        }
        return count;
    }
}
