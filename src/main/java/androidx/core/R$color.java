/*
 * Static integer identifiers for color resources, grouped in one class that serves only as a
 * holder for them.
 */
package androidx.core;

public final class R$color {
    public static final int notification_action_color_filter = 0x7f04003c;
    public static final int notification_icon_bg_color = 0x7f04003d;
    public static final int ripple_material_light = 0x7f040047;
    public static final int secondary_text_default_material_light = 0x7f040049;

    /**
     * Private, so no instance can be created.
     */
    private R$color() {}
}
