// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which Maven Central does not serve:
// the edge of a title's content that a badge is placed against.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge;

public enum BadgeAnchor {
    CONTENT_RIGHT,
    CONTENT_TOP
}
