/*
 * Builds the shared system-face bitmap fonts once, when the class is first used, and exposes them
 * as static fields that other classes read, such as the bold medium font used for album names.
 */
package unnamed;

import javax.microedition.lcdui.Font;

// 字体和样式定义
public final class TextStyles {
    public static final BitmapFont plainSmallFont;    // 小号普通字体
    public static final BitmapFont boldSmallFont;      // 小号粗体
    public static final BitmapFont underlineSmallFont; // 小号下划线字体
    public static final BitmapFont boldMediumFont;     // 中号粗体
    static {
        plainSmallFont = TextFont.create(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        boldSmallFont = TextFont.create(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // The underline font also combines the bold flag with the underline flag.
        underlineSmallFont = TextFont.create(Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
        boldMediumFont = TextFont.create(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        
        // 以下两个字体只创建，不保存引用
        TextFont.create(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        TextFont.create(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    }
}
