/*
 * Stand-in for JChineseConvertor (not served by a Maven registry): hands traditional to
 * simplified conversion on to opencc4j.
 */
package taobe.tec.jcc;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

import java.io.IOException;

public final class JChineseConvertor {
    private static JChineseConvertor instance;

    public static synchronized JChineseConvertor getInstance() throws IOException {
        if (instance == null) {
            instance = new JChineseConvertor();
        }
        return instance;
    }

    public String t2s(String text) {
        return ZhConverterUtil.toSimple(text);
    }
}
