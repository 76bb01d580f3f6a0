/*
 * Static helpers over primitive and string arrays: binary searches that return either the hit
 * index or the bitwise complement of the insertion point, linear contains checks, element-wise
 * equality, bounded copies, a byte-pattern search, hex formatting, little-endian int writing and a
 * field-wise byte reversal of a Guid's bytes. The methods keep no state besides the shared empty
 * array. Only join, toHexString and binarySearchAll call other members here, delegating to
 * hasElements, toHexRange and binarySearchStrings.
 */
package app.core;

import app.layout.Guid;

/**
 * 一组用于基元数组常见操作的静态方法，如查找、比较和复制。
 */
public class ArrayOps {

    /**
     * 空字节数组
     */
    public static byte[] EMPTY_BYTES = new byte[0];

    /**
     * 对排序数组进行二分查找，并返回匹配元素的索引；找不到时返回负数。
     */
    public static int binarySearchInts(int[] array, int offset, int extent, int target) {
        // Searches array[offset .. offset+extent-1], which must be sorted ascending. With extent
        // 0, high starts below low, the loop never runs and the result is ~offset.
        int low = offset, high = offset + extent - 1;
        while (low <= high) {
            int mid = (low + high) >> 1;
            int midVal = array[mid];
            if (midVal == target) {
                return mid; // found
            } else if (midVal < target) {
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        // low is now the insertion point, and ~low = -(low+1) is always negative, so callers
        // detect a miss by sign and recover the slot with ~result. Example: searching 6 in {2, 5,
        // 9} ends with low 2 and returns -3.
        return ~low; // not found
    }

    /**
     * 如果字节数组不为null且长度大于0，则返回true
     */
    public static boolean isNotEmpty(byte[] b) {
        return b != null && b.length > 0;
    }

    /**
     * 将字节数组转换为十六进制字符串
     */
    public static String toHexString(byte[] array) {
        if (array == null) {
            // A null array yields the literal text "Null" instead of throwing.
            return "Null";
        }

        return toHexRange(array, 0, array.length);
    }

    /**
     * Private constructor: the class only holds static methods and is never instantiated.
     */
    private ArrayOps() {
    }

    /**
     * 合并数组中的所有字符串。
     */
    public static String join(String[] collection) {
        // A null or zero-length array gives an empty string without calling concat.
        if (hasElements(collection)) {
            return StringUtils2.concat(collection);
        }
        return "";
    }

    /**
     * 检查给定字符串数组中是否存在指定的字符串。
     */
    public static boolean containsString(String[] a, String value) {
        // A null value matches only a null element. A non-null value is compared through
        // StringUtils2.equalsMode, so what counts as a match is decided by that mode.
        if (value == null) {
            for (String s : a) {
                if (s == null) {
                    return true;
                }
            }
        } else {
            for (String s : a) {
                if (StringUtils2.equalsMode(value, s, SequenceConstants.FIVE)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 复制原始字节数组
     */
    public static byte[] copyOf(byte[] original, int newLength) {
        byte[] copy = new byte[newLength];
        // Copies the shorter of the two lengths. A larger newLength leaves a zero tail, and a
        // smaller one truncates. Example: original length 3 with newLength 5 gives the 3 bytes
        // followed by two zeros.
        System.arraycopy(original, 0, copy, 0, newLength > original.length ? original.length : newLength);
        return copy;
    }

    /**
     * 将给定范围内的数据复制到字节数组中。
     * 位置无效时不复制任何内容。
     */
    public static int copyRange(byte[] src, int pos, int len, byte[] target, int off) {
        //不复制任何内容，如果什么都没有，则返回
        if (len <= 0) {
            return 0;
        }
        //检查源和目标位置是否有效
        boolean validSrc = pos >= 0 && pos < src.length;
        // Both starting positions must lie inside their arrays. Otherwise nothing is written and 0
        // is returned instead of an exception.
        boolean validDst = off >= 0 && off < target.length;
        //如果位置无效，则不复制任何内容
        if (!validSrc || !validDst) {
            return 0;
        }
        //根据传入的大小设置复制范围
        int size = Math.min(Math.min(len, src.length - pos), target.length - off);
        //处理复制并添至目标之中
        for (int i = 0; i < size; i++) {
            target[off + i] = src[pos + i];
        }
        //返回复制的字节数
        return size;
    }

    /**
     * 返回目标字节数组中给定字节数组第一次出现的索引。
     * 下限和上限继续在目标数组中搜索。
     * 
     * @param target 目标数组
     * @param pattern 要搜索的值
     * @param startPos 开始搜索的索引（包括）
     * @param endPos 停止搜索的索引
     * @return the index where first occurrence has happened, <code>-1</code> otherwise
     */
    public static int indexOfBytes(byte[] target, byte[] pattern, int startPos, int endPos) {
        int startLoc = startPos;
        // The last start worth trying is target.length - pattern.length, because the pattern must
        // fit entirely; endPos is exclusive. Example: target length 10 and pattern length 3 try
        // starts below min(8, endPos).
        int endLoc = Math.min(target.length - pattern.length + 1, endPos);

        while (startLoc < endLoc) {
            // Checks the first byte before scanning the rest of the pattern, so most positions
            // cost one comparison.
            if (target[startLoc] == pattern[0]) {
                boolean partialMatch = true;
                for (int j = 1; j < pattern.length; j++) {
                    if (target[startLoc + j] != pattern[j]) {
                        partialMatch = false;
                        break;
                    }
                }

                if (partialMatch) {
                    return startLoc;
                }
            }
            startLoc++;
        }

        return -1;
    }

    /**
     * 返回给定元素在排序数组中的索引，如果找不到指定的值，则返回负数。
     * 
     * @param sortedArray 排序数组
     * @param sortedArrayExtent 数组中排序子集的范围
     * @param target 搜索值
     */
    public static int binarySearchChars(char[] sortedArray, int sortedArrayExtent, char target) {
        // Searches from index 0 over the first sortedArrayExtent chars. A miss returns
        // ~insertionPoint, the same convention as binarySearchInts.
        int view = 0 + 0, low = 0, high = view + sortedArrayExtent - 1;
        while (low <= high) {
            int mid = (low + high) >> 1;
            char midVal = sortedArray[mid];
            if (midVal == target) {
                return mid; // found
            } else if (midVal < target) {
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        return ~low; // not found
    }

    /**
     * 返回指定元素在升序数组中的最低索引
     * 
     * @param array 要搜索的数组
     * @param arrayOffset 搜索范围的上界（不含）
     * @return 指定单元的索引，或负 （~index） 指示
     * 该元素将按排序顺序存在
     */
    public static int lowerBound(int[] array, int arrayOffset, int element) {
        // Half-open search over [0, arrayOffset). The loop converges on the first index whose
        // value is not below element, so with duplicates the lowest index wins. Example: {1, 3, 3,
        // 7}, arrayOffset 4, element 3 returns 1.
        int lb = 0, ub = arrayOffset;

        while (lb < ub) {
            int mid = (lb + ub) >> 1;
            if (array[mid] < element) {
                lb = mid + 1;
            } else {
                ub = mid;
            }
        }

        // When lb has reached array.length, the length check stops the read before the comparison.
        // A miss returns ~lb, the insertion point.
        if (lb < array.length && array[lb] == element) {
            return lb;
        } else {
            return ~lb;
        }
    }

    /**
     * 返回给定元素在排序数组中的索引，如果找不到指定的值，则返回负数。
     * 
     * @param sortedArray 要搜索的排序数组
     * @param sortedArrayOffset 数组中排序子集的偏移
     * @param sortedArrayExtent 数组中排序子集的范围
     * @param target 搜索值
     */
    public static int binarySearchStrings(String[] sortedArray, int sortedArrayOffset,
                                          int sortedArrayExtent, String target) {
        // The order is the one defined by StringUtils3.compareNatural, so the array must be sorted
        // by that comparison, not by String.compareTo.
        int low = sortedArrayOffset, high = sortedArrayOffset + sortedArrayExtent - 1;
        while (low <= high) {
            int mid = (low + high) / 2;
            int midVal = StringUtils3.compareNatural(sortedArray[mid], target);
            if (midVal == 0) {
                return mid; // found
            } else if (midVal < 0) {
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        return ~low; // not found
    }

    /**
     * 在整个排序数组中搜索给定字符串。
     * 
     * @param names 用于搜索的字符串数组
     * @param name 要搜索的值
     * @return 数组中匹配字符串的索引
     */
    public static int binarySearchAll(String[] names, String name) {
        // Covers the whole array, so an empty array returns ~0, which is -1.
        return binarySearchStrings(names, 0, names.length, name);
    }

    /**
     * 返回给定元素在排序数组中的索引，如果找不到指定的值，则返回负数。
     * 
     * @param sortedArray 要搜索的排序数组
     * @param sortedArrayExtent 数组中排序子集的范围
     * @param target 搜索值
     */
    public static int binarySearchShorts(short[] sortedArray, int sortedArrayExtent, short target) {
        // Same scheme as binarySearchChars, applied to shorts starting at index 0.
        int view = 0 + 0, low = 0, high = view + sortedArrayExtent - 1;
        while (low <= high) {
            int mid = (low + high) >> 1;
            short midVal = sortedArray[mid];
            if (midVal == target) {
                return mid; // found
            } else if (midVal < target) {
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        return ~low; // not found
    }

    /**
     * 将给定范围的字节数组转换为十六进制字符串
     */
    public static String toHexRange(byte[] bytes, int offset, int count) {
        if (bytes == null) {
            return "Null";
        }

        StringBuilder s = new StringBuilder();
        // Formats count bytes starting at offset; the caller must keep offset+count within the
        // array.
        for (int i = offset; i < offset + count; i++) {
            int b = bytes[i];
            // b & 0xFF gives the formatter the unsigned value 0..255 instead of a negative int for
            // bytes such as -1.
            StringBuilders.appendFormatted(s, "{0:X2} ", b & 0xFF);
        }

        return s.toString();
    }

    /**
     * 将4字节整数以小端形式写入
     * 给定字节数组，从给定偏移开始。
     * 
     * @param value 写入的值
     * @param bytes 目标字节数组
     * @param offset 目标写入启动处的偏移量
     */
    public static void writeIntLe(int value, byte[] bytes, int offset) {
        int val = value;
        for (int i = 0; i < 4; i++) {
            // The cast keeps the low 8 bits on each round and the shift moves the next byte down,
            // so 0x12345678 is stored as 78 56 34 12 at offset..offset+3.
            bytes[offset + i] = (byte)val;
            val >>= 8;
        }
    }

    /**
     * 检查字节数组是否包含目标字节
     */
    public static boolean containsByte(byte[] bytes, byte target) {
        for (byte b : bytes) {
            if (target == b) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查所提供的字节数组与我们提供的字节数组是否具有相同的成员。
     * 
     * @param b0 左侧的操作数
     * @param b1 右侧的操作数
     * @return <code>true</code> 如果成员相同，否则<code>false</code>
     */
    public static boolean equalBytes(byte[] b0, byte[] b1) {
        // The same reference, including both null, counts as equal. Exactly one null does not.
        if (b0 == b1) {
            return true;
        }

        if (b0 == null || b1 == null) {
            return false;
        }

        if (b0.length != b1.length) {
            return false;
        }

        for (int i = 0; i < b0.length; ++i) {
            if (b0[i] != b1[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * 检查给定的第一个数组是否包含与
     * 从给定的第二个数组索引 0：prefixLength
     */
    public static boolean prefixEquals(byte[] a0, byte[] a1, int length) {
        // Returns false if either array is shorter than length. Length 0 gives true for any two
        // non-null arrays.
        if (a0.length < length || a1.length < length) {
            return false;
        }

        for (int i = 0; i < length; i++) {
            if (a0[i] != a1[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * 检查字符数组是否包含给定字符
     */
    public static boolean containsChar(char[] a, char value) {
        for (char item : a) {
            if (value == item) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查所提供的浮点数组是否和我们提供的浮点数组成员相同。
     * 
     * @param f0 数组中左侧的操作数
     * @param f1 数组中右侧的操作数
     * @return <code>true</code> 如果数组中的成员相同，否则<code>false</code>
     */
    public static boolean equalFloats(float[] f0, float[] f1) {
        if (f0 == f1) {
            return true;
        }

        if (f0 == null || f1 == null) {
            return false;
        }

        if (f0.length != f1.length) {
            return false;
        }

        for (int i = 0; i < f0.length; ++i) {
            // Uses primitive !=, so NaN never equals itself and 0.0f equals -0.0f, unlike
            // Arrays.equals for float arrays.
            if (f0[i] != f1[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * 检查给定整数的数组是否包含目标整数。
     */
    public static boolean containsInt(int[] iarray, int searchKey) {
        for (int nextInt : iarray) {
            if (searchKey == nextInt) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same rules as equalBytes: the same reference is true, one null or differing lengths is
     * false, and otherwise elements are compared pairwise.
     */
    public static boolean equalInts(int[] ia0, int[] ia1) {
        if (ia0 == ia1) {
            return true;
        }

        if (ia0 == null || ia1 == null) {
            return false;
        }

        if (ia0.length != ia1.length) {
            return false;
        }

        for (int i = 0; i < ia0.length; ++i) {
            if (ia0[i] != ia1[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * 检查字符串数组不为null且长度大于0
     */
    public static boolean hasElements(String[] stringArray) {
        return stringArray != null && stringArray.length > 0;
    }

    /**
     * 获取给定对象的字节，并反转前三个字段（4、2、2字节）的字节序。
     */
    public static byte[] readHeader(Guid reader) {
        byte[] directory = reader.toByteArray();
        // Each call reverses one field in place: bytes 0-3, then 4-5, then 6-7, and the remaining
        // bytes keep their order. Example: leading bytes a b c d become d c b a.
        ArrayUtils.reverseBytesRange(directory, 0, 4);
        ArrayUtils.reverseBytesRange(directory, 4, 2);
        ArrayUtils.reverseBytesRange(directory, 6, 2);
        return directory;
    }
}
