/*
 * Answers whether the theme should be applied, without changing any state.
 */
package cn.belrotor.theme.manager.helper;

import android.content.Context;

import cn.belrotor.icontheme.AppWidgetGate;

/** Decides whether the configured theme is put in force. */
public class ThemeApplier {
    /** Applied when the options allow a theme and the gate supports the theme package. */
    public static boolean apply(Context context, AppWidgetGate gate, int options) {
        // Options of 0 short-circuit, so the gate is not asked.
        return options != 0 && gate.isThemeSupported();
    }
}
