/*
 * Orders files by the integer that follows the first prefixLength characters of each name, largest
 * first. A suffix that cannot be parsed counts as 0.
 */
package app.search;

import java.io.File;
import java.util.Comparator;

/**
 * 对files排序
 * 按文件名去掉前缀后的数字倒序排序, 不是数字的按0处理
 */
public final class NumericSuffixComparator implements Comparator {

    @SuppressWarnings("unchecked")
    @Override
    public int compare(Object object1, Object object2) {
        final File file1 = ((File) object1);
        final File file2 = ((File) object2);
        String name1 = file1.getName();
        String name2 = file2.getName();
        int n1 = 0;
        int n2 = 0;
        try {
            // A name shorter than prefixLength throws here and also counts as 0.
            n1 = Integer.parseInt(name1.substring(prefixLength));
        } catch (Exception ignored) {
        }
        try {
            n2 = Integer.parseInt(name2.substring(prefixLength));
        } catch (Exception ignored) {
        }
        // The result is descending. For example, with prefixLength 2, "db10" and "db3" give 3 - 10
        // = -7, so "db10" sorts first.
        return n2 - n1;
    }

    private final int prefixLength;

    public NumericSuffixComparator(int prefixLength) {
        this.prefixLength = prefixLength;
    }
}
