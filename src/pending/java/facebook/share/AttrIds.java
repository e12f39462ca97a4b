package facebook.share;

public final class AttrIds {
    public static final int primaryAttr = 2130772059;
    public static final int secondaryAttr = 2130772060;
    public static final int tertiaryAttr = 2130772061;
}
