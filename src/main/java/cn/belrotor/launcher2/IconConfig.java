package cn.belrotor.launcher2;

import cn.belrotor.lib.IconRule;

/**
 * An item's icon settings: the themed icon path and the rule it is shaped with.
 */
public class IconConfig {

    public String iconPath;
    public int style;
    public int mode;
    public boolean masked;
    public boolean framed;
    public boolean shadowed;

    public static void toRule(IconConfig config, IconRule rule) {
        rule.style = config.style;
        rule.mode = config.mode;
        rule.masked = config.masked;
        rule.framed = config.framed;
        rule.shadowed = config.shadowed;
    }

    public static void fromRule(IconRule rule, IconConfig config) {
        config.style = rule.style;
        config.mode = rule.mode;
        config.masked = rule.masked;
        config.framed = rule.framed;
        config.shadowed = rule.shadowed;
    }
}
