package app.ui;

/**
 * The colours of one theme, as ARGB ints, in constructor order, plus whether the theme is light.
 * ProxyUtils.pickTheme builds the palettes; views keep a default one until a theme is applied.
 */
public final class ThemePalette {
    public final int background;
    public final int surface;
    // A slightly raised surface: button fills, gradient tops, small tiles.
    public final int surfaceVariant;
    // Fill of inputs and chips.
    public final int inputBackground;
    public final int border;
    public final int textPrimary;
    public final int textSecondary;
    public final int accent;
    // Text and icons drawn on an accent fill.
    public final int onAccent;
    public final int success;
    public final int warning;
    // Pings of 300 ms and more (LockScreen.latencyColor).
    public final int latencyBad;
    public final int danger;
    // Translucent accent.
    public final int glow;
    public final boolean isLight;

    public ThemePalette(int background, int surface, int surfaceVariant, int inputBackground, int border,
                        int textPrimary, int textSecondary, int accent, int onAccent, int success,
                        int warning, int latencyBad, int danger, int glow, boolean isLight) {
        this.background = background;
        this.surface = surface;
        this.surfaceVariant = surfaceVariant;
        this.inputBackground = inputBackground;
        this.border = border;
        this.textPrimary = textPrimary;
        this.textSecondary = textSecondary;
        this.accent = accent;
        this.onAccent = onAccent;
        this.success = success;
        this.warning = warning;
        this.latencyBad = latencyBad;
        this.danger = danger;
        this.glow = glow;
        this.isLight = isLight;
    }
}
