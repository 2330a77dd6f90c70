/*
 * A plain holder of shaping settings. IconProcessor reads only masked, framed and shadowed, not
 * style or mode.
 */
package cn.belrotor.lib;

/**
 * How an icon is shaped: style, mode and whether it is masked, framed or shadowed.
 */
public class IconRule {

    /**
     * Not assigned anywhere in this class.
     */
    private static IconRule current;

    public int style;
    public int mode;
    public boolean masked;
    public boolean framed;
    public boolean shadowed;

    /** The rule new icons get, or null for none. */
    public static IconRule getCurrent() {
        return current;
    }
}
