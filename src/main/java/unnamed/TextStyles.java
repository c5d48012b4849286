package unnamed;

// 字体和样式定义
public final class TextStyles {
    public static final BitmapFont plainSmallFont;    // 小号普通字体
    public static final BitmapFont boldSmallFont;      // 小号粗体
    public static final BitmapFont underlineSmallFont; // 小号下划线字体
    public static final BitmapFont boldMediumFont;     // 中号粗体
    static {
        plainSmallFont = TextFont.create(0, 0, 8);     // (0,0,8)
        boldSmallFont = TextFont.create(0, 1, 8);      // (0,1,8)
        underlineSmallFont = TextFont.create(0, 5, 8); // (0,5,8)
        boldMediumFont = TextFont.create(0, 1, 0);      // (0,1,0)
        
        // 以下两个字体只创建，不保存引用
        TextFont.create(0, 0, 16);
        TextFont.create(0, 1, 16);
    }
}
